/*
 * Carries a mutable key code from RemoteKeysFragment to EventBus subscribers.
 */
package com.tv.casting.samsung.screenmirroring.model;

/**
 * EventBus event: a remote key pressed in a fragment; value is the key code.
 */
public class ButtonKeyEvent {
    public int value;

    public ButtonKeyEvent(int value) {
        this.value = value;
    }
}
