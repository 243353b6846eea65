/*
 * Keeps named attribute values in one of two modes and caches what it decodes. Until reset is
 * called, put and get use the inherited store and its data map. After reset, put serializes each
 * value itself into encodedValues. In both modes, get decodes stored bytes with one shared reader
 * and remembers the result in decodedValues, which put clears for that name.
 */
package app.serial;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AttributeStore extends BaseAttributeStore {

    /**
     * Null means the inherited storage is in use. reset makes it non-null, and nothing here sets
     * it back to null.
     */
    protected HashMap<String, byte[]> encodedValues = null;
    private HashMap<String, Object> decodedValues = new HashMap<>();
    /**
     * Every get reuses this one reader, so its bytes and owner are set again before each read.
     */
    private InputReader reader = new InputReader();

    @Override
    public <T> void put(String name, T object) {
        if (encodedValues != null) {
            if (name == null) {
                throw new IllegalArgumentException("put key can not is null");
            }

            if (object == null) {
                throw new IllegalArgumentException("put value can not is null");
            }

            if (object instanceof Set) {
                throw new IllegalArgumentException("can not support Set");
            }
            OutputWriter os = new OutputWriter();
            os.setOwner(owner);
            // The value is written at tag 0, which is the tag get reads it back from.
            os.writeObject(object, 0);

            byte[] bb = ByteCodec.encode(os.toBytes());
            encodedValues.put(name, bb);
        } else {
            super.put(name, object);
        }
        // A value decoded for the old one would hide the new value from get.
        decodedValues.remove(name);
    }

    public final <T> T get(String name, T defaultValue) {
        if (encodedValues != null) {
            if (encodedValues.containsKey(name) == false) {
                // A missing name yields null, not defaultValue.
                return null;
            } else {
                if (decodedValues.containsKey(name)) {
                    return (T) decodedValues.get(name);
                } else {
                    byte[] bb = encodedValues.get(name);
                    try {
                        reader.setBytes(bb);
                        reader.setOwner(owner);
                        // defaultValue is passed to readObject, not returned directly.
                        Object o = reader.readObject(defaultValue, 0, true);
                        // Null results are not cached here, so a later get decodes the bytes
                        // again.
                        if (o != null) {
                            decodedValues.put(name, o);
                        }
                        return (T) o;
                    } catch (Exception ex) {
                        // Any failure while reading is rethrown as an unchecked CodecException.
                        throw new CodecException(ex);
                    }
                }
            }
        } else {
            if (data.containsKey(name) == false) {
                return null;
            } else {
                if (decodedValues.containsKey(name)) {
                    return (T) decodedValues.get(name);
                } else {
                    HashMap<String, byte[]> map = data.get(name);
                    // If the inner map has no entries, the reader is given this empty array.
                    byte[] bb = new byte[0];
                    Iterator<Map.Entry<String, byte[]>> it = map.entrySet().iterator();
                    // only the first entry's bytes are used
                    if (it.hasNext()) {
                        Map.Entry<String, byte[]> en = it.next();
                        en.getKey();
                        bb = en.getValue();
                    }
                    try {
                        reader.setBytes(bb);
                        reader.setOwner(owner);
                        Object o = reader.readObject(defaultValue, 0, true);
                        // Unlike the encoded branch, a null result is cached here too. containsKey
                        // then makes later calls return null without reading.
                        decodedValues.put(name, o);
                        return (T) o;
                    } catch (Exception ex) {
                        throw new CodecException(ex);
                    }
                }
            }
        }
    }

    /**
     * Switches the store to encoded mode and discards earlier encoded and decoded values.
     */
    public void reset() {
        encodedValues = new HashMap<>();
        decodedValues.clear();
    }

}
