/*
 * Single-method listener that receives a current and a maximum progress value as two ints.
 */
package com.inter;

public interface OnProgressBarListener {



    void onProgressChange(int curProgress,int maxProgress);



}
