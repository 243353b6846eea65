/*
 * Exposes the color resource id R.color.b under the same name.
 */
package com.briravio.guoguo.babylib.res;

import com.belnofen.tais.R;

public class Colors {
    public static final int b = R.color.b;
}
