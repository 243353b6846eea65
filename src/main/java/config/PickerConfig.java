package config;

/**
 * What the media picker offers.
 */
public class PickerConfig {

    /** Pictures only (a MIME type pattern). */
    public static String getFilter() {
        return "image/*";
    }
}
