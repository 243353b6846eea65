/*
 * Exposes the empty-content and submit string resource ids as constants.
 */
package res;

import com.belnofen.tais.R;

public class Strings {
    public static final int contentEmpty = R.string.content_empty;
    public static final int submit = R.string.submit;
}
