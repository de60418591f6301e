/*
 * Maps each iconic icon constant to its code point, narrowed to a char, and points every constant
 * at the iconic raw font for IconicFontDrawable to load.
 */
package com.elrotia.android.iconicdroid.icon;

import com.elrotia.android.iconicdroid.R;

/**
 * Icons of the iconic font, by code point.
 */
public enum IconicIcon implements Icon {
    CHAT(0xE05D);

    private final char character;

    IconicIcon(int character) {
        this.character = (char) character;
    }

    @Override
    public char getIconUtfValue() {
        return character;
    }

    @Override
    public int getFontResId() {
        return R.raw.iconic;
    }
}
