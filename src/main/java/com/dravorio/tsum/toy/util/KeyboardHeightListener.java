/*
 * Receives each keyboard height change in pixels, with the Configuration orientation.
 */
package com.dravorio.tsum.toy.util;

public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
