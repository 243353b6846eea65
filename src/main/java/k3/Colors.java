package k3;

import com.belnofen.tais.R;

public class Colors {
    public static final int b = R.color.b;
}
