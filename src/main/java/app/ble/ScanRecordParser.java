/*
 * Extracts service UUIDs from a raw BLE advertising record by walking its length-type-data
 * structures. parseServiceUuids reads each structure's length byte and type byte. It hands the 16,
 * 32 and 128-bit service UUID list types (0x02 to 0x07) to readUuids and skips every other type by
 * its length. readUuids cuts the payload into fixed-size slices and adds the result of
 * UuidConverter.parseUuidFrom for each slice to the shared list.
 */
package app.ble;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

public class ScanRecordParser {
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0X02;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0X03;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0X04;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0X05;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0X06;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0X07;

    /**
     * Throws ArrayIndexOutOfBoundsException when from + length exceeds original.length; the catch
     * in parseServiceUuids absorbs it.
     */
    private static byte[] copyBytes(byte[] original, int from, int length) {
        byte[] result = new byte[length];
        System.arraycopy(original, from, result, 0, length);
        return result;
    }

    public static List<ParcelUuid> parseServiceUuids(byte[] scanRecord) {
        if (scanRecord == null) {
            // Null input gives null, as does a record with no UUID structures; otherwise the list
            // keeps advertising order.
            return null;
        }
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        try {
            int currentPos = 0;
            // 解析蓝牙数据
            while (currentPos < scanRecord.length) {
                // & 0xFF maps the signed byte to 0..255. A zero length ends parsing, as in the
                // zero padding after the last structure.
                int length = scanRecord[currentPos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                // Note the length includes the length of the field type itself.
                length = length - 1;
                // fieldType代表的是与AD绑定的数据
                int fieldType = scanRecord[currentPos++] & 0xFF;
                // fieldType的种类一般都是0x02, 0x04, 0x06, 0x09，0x16等等.
                // 本应用只识别服务UUID类型(0x02~0x07)，获取UUID.
                switch (fieldType) {
                    // Example: bytes 03 03 0D 18 give length 3, reduced to 2 after removing the
                    // type byte. Type 0x03 then yields one 2-byte slice {0x0D, 0x18}, and
                    // currentPos moves past it to the next structure.
                    case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                        //每次读取2位
                        readUuids(scanRecord, currentPos, length, 16 / 8, serviceUuids);
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                        //每次读取4位
                        readUuids(scanRecord, currentPos, length, 32 / 8, serviceUuids);
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                        //每次读取16位
                        readUuids(scanRecord, currentPos, length, 128 / 8, serviceUuids);
                        break;
                    default:
                        break;
                }
                // Move the current position to process the next AD structure.
                currentPos += length;
            }
            if (serviceUuids.isEmpty()) {
                return null;
            }
        } catch (Exception e) {
            // A length byte claiming more data than remains throws here. In that case the UUIDs
            // gathered so far are returned, an empty list rather than null because the empty check
            // is skipped.
            e.printStackTrace();
        }
        return serviceUuids;
    }

    private static int readUuids(byte[] scanRecord, int currentPos, int length, int uuidLength, List<ParcelUuid> serviceUuids) {
        // Consumes uuidLength bytes per step until length reaches zero or below; e.g. length 4
        // with uuidLength 2 adds two UUIDs.
        while (length > 0) {
            serviceUuids.add(UuidConverter.parseUuidFrom(copyBytes(scanRecord, currentPos, uuidLength)));
            length -= uuidLength;
            currentPos += uuidLength;
        }
        return currentPos;
    }
}
