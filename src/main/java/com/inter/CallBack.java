/*
 * Single-method callback that hands one string to whoever implements it.
 */
package com.inter;

public interface CallBack {
    void call(String parmaters);
}
