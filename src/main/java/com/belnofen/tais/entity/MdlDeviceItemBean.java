/*
 * Plain holder pairing a number with a drawable resource id and a string resource id, all three
 * set once by the constructor.
 */
package com.belnofen.tais.entity;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class MdlDeviceItemBean {

    public int NO;
    @DrawableRes
    public int drawableResId;

    @StringRes
    public int stringResId;

    public MdlDeviceItemBean(int NO, @DrawableRes int drawableResId, @StringRes int stringResId) {
        this.NO = NO;
        this.drawableResId = drawableResId;
        this.stringResId = stringResId;
    }

}
