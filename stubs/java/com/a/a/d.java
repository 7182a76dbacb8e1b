package com.a.a;

/**
 * Stand-in for the HTTP string-request library's retry policy, under its renamed short name: the
 * first attempt's time-out, how many times a failed request is tried again, and how much the
 * time-out grows with each new try.
 */
public class d {
    public final int timeoutMs;
    public final int maxRetries;
    public final float backoffMultiplier;

    public d(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
