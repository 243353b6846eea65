package barcode.pdf417;

/**
 * Extra metadata attached to a PDF417 result; all callbacks are no-ops.
 */
public final class DecodeListener {
    /**
     * Every callback is empty; the object serves only as a metadata value on the result.
     */
    public void onText(String result) {
    }

    public void onFlag(boolean isRight) {}

    public void onPoints(int[] points) {

    }

    public void onCount(int count) { }
}
