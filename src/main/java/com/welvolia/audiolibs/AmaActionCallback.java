package com.welvolia.audiolibs;

/**
 * Single-method callback; the result arrives as an untyped Object.
 */
public interface AmaActionCallback {
    void onSuccess(Object object);
}
