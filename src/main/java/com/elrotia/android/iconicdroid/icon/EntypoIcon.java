/*
 * Maps each entypo icon constant to its code point, narrowed to a char, and points every constant
 * at the entypo raw font for IconicFontDrawable to load.
 */
package com.elrotia.android.iconicdroid.icon;

import com.elrotia.android.iconicdroid.R;

/**
 * Icons of the entypo font, by code point.
 */
public enum EntypoIcon implements Icon {
    SHARE(0xE73C);

    private final char character;

    EntypoIcon(int character) {
        this.character = (char) character;
    }

    @Override
    public char getIconUtfValue() {
        return character;
    }

    @Override
    public int getFontResId() {
        return R.raw.entypo;
    }
}
