package com.elrotia.android.iconicdroid.icon;

/**
 * An icon of an icon font: its character and the raw resource of its font.
 */
public interface Icon {

    /**
     * The character to draw; it must exist in the font from getFontResId.
     */
    char getIconUtfValue();

    /**
     * The raw resource id of the font file that IconicFontDrawable copies and loads.
     */
    int getFontResId();
}
