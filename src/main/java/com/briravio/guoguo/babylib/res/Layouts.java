/*
 * Exposes the layout resource id R.layout.e under the same name.
 */
package com.briravio.guoguo.babylib.res;

import com.belnofen.tais.R;

public class Layouts {
    public static final int e = R.layout.e;
}
