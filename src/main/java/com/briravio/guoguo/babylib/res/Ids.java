/*
 * Exposes four view ids from R.id under the same one-letter names.
 */
package com.briravio.guoguo.babylib.res;

import com.belnofen.tais.R;

public class Ids {
    public static final int k = R.id.k;
    public static final int n = R.id.n;
    public static final int q = R.id.q;
    public static final int r = R.id.r;
}
