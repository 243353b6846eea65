/*
 * Holds one preset wave list entry; the constructor sets only the two resource ids, so index
 * starts at 0 and isSelected at false.
 */
package com.belnofen.tais.entity;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * 预设波形列表
 */
public class MdlPresetWaveItem {

    public int index;

    @DrawableRes
    public int drawableResId;

    @StringRes
    public int stringResId;

    public boolean isSelected;

    public MdlPresetWaveItem(int drawableResId, int stringResId) {
        this.drawableResId = drawableResId;
        this.stringResId = stringResId;
    }

}
