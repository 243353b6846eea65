/*
 * Serializable bundle holding a version byte, two strings, a list of Record entries and a string
 * map. It uses tags 0 through 4 in the same order in both readFrom and writeTo. When reading the
 * list and the map, it passes static sample collections to readObject. display appends nothing to
 * the builder.
 */
package app.serial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RecordBundle extends StructBase implements Cloneable {

    /**
     * Both are built lazily on the first readFrom and then shared by every instance. They are
     * passed to readObject for tags 3 and 4.
     */
    private static ArrayList<Record> DEFAULT_RECORDS = null;
    private static Map<String, String> DEFAULT_EXTRAS = null;

    public byte version = 0;
    public String tag = "";
    public String owner = "";
    public ArrayList<Record> records = null;
    public Map<String, String> extras = null;

    @Override
    public final void readFrom(InputReader inputReader) {
        version = inputReader.readByte(version, 0, true);
        tag = inputReader.readString( 1, false);
        owner = inputReader.readString( 2, false);
        // The list holds one freshly built Record and is created only on the first call.
        if (DEFAULT_RECORDS == null) {
            DEFAULT_RECORDS = new ArrayList<>();
            Record defaultRecord = new Record();
            DEFAULT_RECORDS.add(defaultRecord);
        }
        records = (ArrayList<Record>) inputReader.readObject(DEFAULT_RECORDS, 3, false);
        if (DEFAULT_EXTRAS == null) {
            DEFAULT_EXTRAS = new HashMap<>();
            // Like the defaults map in Record, this map holds a single entry whose key and value
            // are both empty strings.
            DEFAULT_EXTRAS.put("", "");
        }
        extras = (Map<String, String>) inputReader.readObject(DEFAULT_EXTRAS, 4, false);
    }

    @Override
    public final void display(StringBuilder _os, int _level) {

    }

    @Override
    public final void writeTo(OutputWriter outputWriter) {
        outputWriter.writeByte(version, 0);
        if (tag != null) {
            outputWriter.writeString(tag, 1);
        }
        if (owner != null) {
            outputWriter.writeString(owner, 2);
        }
        // A null list or map is skipped, which leaves tag 3 or tag 4 absent from the output.
        if (records != null) {
            outputWriter.writeList(records, 3);
        }
        if (extras != null) {
            outputWriter.writeMap(extras, 4);
        }
    }
}
