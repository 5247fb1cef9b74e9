/*
 * Gives the ads package a callback type that callers implement to receive one result.
 */
package com.welvolia.inhouseads2;

/**
 * Single-method callback; the result arrives as an untyped Object.
 */
public interface AmaResponse {
    void onSuccess(Object object);
}
