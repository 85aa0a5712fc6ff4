package com.pritanex;

/**
 * Unchecked, so getService can refuse a call on the main thread without declaring it.
 */
public class MainThreadException extends RuntimeException {
    public MainThreadException() {
        super("The pritanex service must not be called on the main thread");
    }
}
