package app;

import java.util.ArrayList;
import java.util.List;

/**
 * The text form of a wave: its values (0..1) joined by commas. An empty wave is "".
 */
public class FloatListCodec {

    public static String encode(List<Float> values) {
        StringBuilder builder = new StringBuilder();
        if (values == null) return "";
        for (Float value : values) {
            if (builder.length() > 0) builder.append(',');
            builder.append(value);
        }
        return builder.toString();
    }

    /** The values of the text; unreadable items are skipped. */
    public static ArrayList<Float> decode(String text) {
        ArrayList<Float> values = new ArrayList<>();
        if (text == null) return values;
        for (String item : text.split(",")) {
            try {
                if (!item.trim().isEmpty()) values.add(Float.parseFloat(item.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return values;
    }

    public static ArrayList<Float> parse(String text) {
        return decode(text);
    }
}
