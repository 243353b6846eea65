/*
 * Serializable record holding a timestamp, a flag byte, several text fields, a string map and an
 * enabled switch. readFrom and writeTo pair each field with a fixed tag from 0 through 7, so a
 * field written at a tag is read back from that same tag. The two methods must therefore change
 * together, and reordering or renumbering the tags in only one of them breaks the round trip.
 */
package app.serial;

import java.util.HashMap;
import java.util.Map;

public final class Record extends StructBase {

    /**
     * One-entry map passed to readObject for tag 5 in place of the current extras value, and
     * shared by every Record.
     */
    private static Map<String, String> defaults = new HashMap<>();

    static {
        defaults.put("", "");
    }

    public long timestamp = 0;
    public byte flags = 0;
    public String label = "";
    public String summary = "";
    public String detail = "";
    public Map<String, String> extras = null;
    private String reserved = "";
    public boolean enabled = true;

    @Override
    public final void readFrom(InputReader inputReader) {
        // Only timestamp and flags hand their current values to the reader. The other fields are
        // read by tag alone.
        timestamp = inputReader.readLong(timestamp, 0, true);
        flags = inputReader.readByte(flags, 1, true);
        label = inputReader.readString( 2, false);
        summary = inputReader.readString( 3, false);
        detail = inputReader.readString( 4, false);
        extras = (Map<java.lang.String, java.lang.String>) inputReader.readObject(defaults, 5, false);
        reserved = inputReader.readString( 6, false);
        enabled = inputReader.readBoolean( 7, false);
    }

    @Override
    public final void writeTo(OutputWriter outputWriter) {
        outputWriter.writeLong(timestamp, 0);
        outputWriter.writeByte(flags, 1);
        // Null strings and a null map are not written, so their tags are absent from the output.
        if (label != null) {
            outputWriter.writeString(label, 2);
        }
        if (summary != null) {
            outputWriter.writeString(summary, 3);
        }
        if (detail != null) {
            outputWriter.writeString(detail, 4);
        }
        if (extras != null) {
            outputWriter.writeMap(extras, 5);
        }
        if (reserved != null) {
            outputWriter.writeString(reserved, 6);
        }
        outputWriter.writeBoolean(enabled, 7);
    }
}
