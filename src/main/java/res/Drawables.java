/*
 * Exposes the back icon's drawable resource id as a constant.
 */
package res;

import com.belnofen.tais.R;

public class Drawables {
    public static final int icBack = R.drawable.ic_back;
}
