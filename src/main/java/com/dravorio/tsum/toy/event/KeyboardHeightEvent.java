/*
 * An immutable pair of a keyboard height and an orientation, carried as one event.
 */
package com.dravorio.tsum.toy.event;

public class KeyboardHeightEvent {
    public final int height;
    public final int orientation;

    public KeyboardHeightEvent(int height, int orientation) {
        this.height = height;
        this.orientation = orientation;
    }
}
