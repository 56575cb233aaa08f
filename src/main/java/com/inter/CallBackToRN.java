/*
 * Single-method callback that hands a string key and an int to its implementer.
 */
package com.inter;

public interface CallBackToRN{
    void call(String key, int number);
}
