// Stand-in for the cast SDK's com.castsdk.core.TextInputStatusInfo (the TV's text field state). Not the real SDK.
package com.castsdk.core;

public class TextInputStatusInfo {
    private final boolean focused;
    private final String text;

    public TextInputStatusInfo(boolean focused, String text) {
        this.focused = focused;
        this.text = text;
    }

    public boolean isFocused() {
        return focused;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "TextInputStatusInfo{focused=" + focused + ", text=" + text + "}";
    }
}
