/*
 * Pulls human-readable font names out of a TrueType/OpenType file's "name" table. parse clears the
 * shared names map, opens the file read-only and hands it to readNameTable, which walks the table
 * directory to the "name" table and stores each decoded string under its name ID. getFontName and
 * toString only read that map, so they return null or an empty map until parse has run on a file
 * that has a "name" table.
 */
package com.zenrinor.launcher.font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FontFileParser {

    /**
     * Name IDs looked up by getFontName, in the TrueType "name" table numbering.
     */
    public static int FAMILY_NAME_ID = 1;
    public static int FULL_NAME_ID = 4;
    /**
     * Filled by readNameTable and keyed by name ID; a later record with the same ID overwrites an
     * earlier one, so the last platform or language entry in the file wins.
     */
    private Map<Integer, String> names = new HashMap<Integer, String>();

    private static class TableRecord {
        String tag;
        int checksum;
        int offset;
        int length;
    }

    private static class NameTableHeader {
        int format;
        int count;
        int stringOffset;
    }

    private static class NameRecord {
        int platformId;
        int encodingId;
        int languageId;
        int nameId;
        int length;
        int offset;
    }

    /**
     * The first two 16-bit values must read 1 and then 0, otherwise nothing is stored; the third
     * is the number of 16-byte table records to scan.
     */
    private void readNameTable(RandomAccessFile raf) throws IOException {
        int version = raf.readShort();
        int language = raf.readShort();
        int numRecords = raf.readShort();

        if (version != 1 || language != 0)
            return;

        // Table records start right after the 12-byte offset table.
        raf.seek(12);

        byte[] tagBytes = new byte[4];
        // One record object is reused across the loop, so after a break it holds the matching
        // "name" entry.
        TableRecord record = new TableRecord();
        boolean recordsValid = false;

        for (int i = 0; i < numRecords; i++) {
            raf.read(tagBytes);
            record.tag = new String(tagBytes);
            record.checksum = raf.readInt();
            record.offset = raf.readInt();
            record.length = raf.readInt();
            if ("name".equalsIgnoreCase(record.tag)) {
                recordsValid = true;
                break;
            } else if (record.tag == null || record.tag.length() == 0) {
                break;
            }
        }

        if (recordsValid) {
            raf.seek(record.offset);
            NameTableHeader nameHeader = new NameTableHeader();
            nameHeader.format = raf.readShort();
            nameHeader.count = raf.readShort();
            nameHeader.stringOffset = raf.readShort();

            NameRecord nameRecord = new NameRecord();
            // Each 12-byte name record is read, then the reader jumps to its string and back
            // again. For example, a table at offset 1000 with stringOffset 200 and a record offset
            // of 30 reads from byte 1230.
            for (int i = 0; i < nameHeader.count; i++) {
                nameRecord.platformId = raf.readShort();
                nameRecord.encodingId = raf.readShort();
                nameRecord.languageId = raf.readShort();
                nameRecord.nameId = raf.readShort();
                nameRecord.length = raf.readUnsignedShort();
                nameRecord.offset = raf.readUnsignedShort();
                long filePos = raf.getFilePointer();
                byte[] nameData = new byte[nameRecord.length];
                raf.seek(record.offset + nameRecord.offset + nameHeader.stringOffset);
                raf.read(nameData);
                // The "utf-16" decoder reads big-endian unless the bytes start with a byte-order
                // mark.
                String name = new String(nameData, Charset.forName("utf-16"));
                names.put(nameRecord.nameId, name);
                raf.seek(filePos);
            }
        }
    }

    /**
     * Prefers the full name (ID 4), falls back to the family name (ID 1), and returns null when
     * neither was found.
     */
    public String getFontName() {
        if (names.containsKey(FULL_NAME_ID))
            return names.get(FULL_NAME_ID);
        if (names.containsKey(FAMILY_NAME_ID))
            return names.get(FAMILY_NAME_ID);
        return null;
    }

    public void parse(String fontFile) throws IOException {
        names.clear();
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(fontFile, "r");
            readNameTable(raf);
        } finally {
            // If the open failed, raf is still null and close throws; the empty catch absorbs that
            // so the original IOException propagates.
            try {
                raf.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String toString() {
        return names.toString();
    }
}
