/*
 * Maps each Font Awesome icon constant to its code point, narrowed to a char. Both constants share
 * the font_awesome raw font, which IconicFontDrawable loads when drawing.
 */
package com.elrotia.android.iconicdroid.icon;

import com.elrotia.android.iconicdroid.R;

/**
 * Icons of the font_awesome font, by code point.
 */
public enum FontAwesomeIcon implements Icon {
    REFRESH(0xF021),
    GROUP(0xF0C0);

    private final char character;

    FontAwesomeIcon(int character) {
        this.character = (char) character;
    }

    @Override
    public char getIconUtfValue() {
        return character;
    }

    @Override
    public int getFontResId() {
        return R.raw.font_awesome;
    }
}
