/*
 * Callback pair notified when a window is shown and when it is dismissed.
 */
package com.pelnerel.suyuan.lisenter;

public interface WindowLisenter {
    void onShow();
    void onDismiss();
}
