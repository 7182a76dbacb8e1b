package com.a.a.a;

import com.a.a.d;
import com.a.a.m;

/**
 * Stand-in for the HTTP string-request library's GET request for a String body, under its renamed
 * short name. A queue (j) sends it.
 */
public class i {
    final String url;
    final m.b<String> listener;
    final m.a errorListener;
    d retryPolicy = new d(2500, 1, 1f);

    public i(String url, m.b<String> listener, m.a errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Sets the retry policy. */
    public void a(d retryPolicy) {
        this.retryPolicy = retryPolicy;
    }
}
