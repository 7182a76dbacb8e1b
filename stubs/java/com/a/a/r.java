package com.a.a;

/**
 * Stand-in for the HTTP string-request library's error, under its renamed short name: why a
 * request failed (no connection, time-out, or a status other than 2xx).
 */
public class r extends Exception {

    public r(String message, Throwable cause) {
        super(message, cause);
    }
}
