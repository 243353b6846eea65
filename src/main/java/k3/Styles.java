package k3;

import com.belnofen.tais.R;

public class Styles {
    public static final int a = R.style.a;
}
