/*
 * Exposes the set-content screen's layout resource id as a constant.
 */
package res;

import com.belnofen.tais.R;

public class Layouts {
    public static final int activitySetContent = R.layout.activity_set_content;
}
