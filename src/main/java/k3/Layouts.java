package k3;

import com.belnofen.tais.R;

public class Layouts {
    public static final int e = R.layout.e;
}
