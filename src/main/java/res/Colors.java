/*
 * Holds two colour resource ids as constants: status bar and action text.
 */
package res;

import com.belnofen.tais.R;

public class Colors {
    public static final int statusBar = R.color.status_bar;
    public static final int actionText = R.color.action_text;
}
