package com.a.a;

/**
 * Stand-in for the HTTP string-request library's response callbacks, under their renamed short
 * names. Both are called on the main thread.
 */
public class m {

    /** Gets the body of a request that succeeded. */
    public interface b<T> {
        void a(T response);
    }

    /** Gets the failure of a request. */
    public interface a {
        void a(r error);
    }
}
