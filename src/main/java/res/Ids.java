package res;

import com.belnofen.tais.R;

/** The shared view ids the base screens look up. */
public class Ids {
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvTitleLeft = R.id.toolbarLeft;
    public static final int tvTitleRight = R.id.toolbarRight;
    public static final int tvLabel = R.id.tvLabel;
    public static final int etContent = R.id.etContent;
}
