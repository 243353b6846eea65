/*
 * Exposes the style resource id R.style.a under the same name.
 */
package com.briravio.guoguo.babylib.res;

import com.belnofen.tais.R;

public class Styles {
    public static final int a = R.style.a;
}
