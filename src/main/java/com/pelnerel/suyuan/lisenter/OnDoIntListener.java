/*
 * Callback contract that hands an int position to the implementer's action.
 */
package com.pelnerel.suyuan.lisenter;

public interface OnDoIntListener {
    void doSomething(int position);
}
