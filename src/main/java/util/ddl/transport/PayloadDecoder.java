/*
 * Parses an engagement payload built from TLVs with one-byte tags. fromBytes opens the outer 6E
 * value and skips its first child without checking its tag. It then reads the 80, 04 and A3
 * children in that order, opens the 30 sequence inside 80 for the name and connection data, and
 * takes the second child of A3 as the connection value. readValue checks a tag and returns a copy
 * of its value, skip steps over a whole TLV, and both depend on readHeader for bounds. parse and
 * fromString wrap fromBytes for a null-on-failure or a hex input.
 */
package util.ddl.transport;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads back the engagement payload that {@link QrPayloadBuilder} builds:
 * 6E { 02 version, 80 { 30 { 04 name, 04 connection data } }, 04 data groups, A3 { 02 version, 04 connection value } }.
 */
public class PayloadDecoder {

    private final String name;
    private final String connectionData;
    private final String connectionValue;

    private PayloadDecoder(String name, String connectionData, String connectionValue) {
        this.name = name;
        this.connectionData = connectionData;
        this.connectionValue = connectionValue;
    }

    /**
     * Parses the payload bytes; returns {@code null} if they are not an engagement payload.
     */
    @Nullable
    public static PayloadDecoder parse(byte[] payload) {
        try {
            return fromBytes(payload);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Parses the payload bytes.
     *
     * @throws IOException if they are not an engagement payload.
     */
    public static PayloadDecoder fromBytes(byte[] payload) throws IOException {
        // The outer element must begin at offset 0; any bytes after it are ignored, as is anything
        // in the content after the A3 element.
        byte[] content = readValue(payload, 0, 0x6E, payload.length);
        int position = skip(content, 0);
        byte[] caseData = readValue(content, position, 0x80, content.length);
        position = skip(content, position);
        // Only the tag 04 of the data-groups element is checked; its value is thrown away.
        readValue(content, position, 0x04, content.length);
        position = skip(content, position);
        byte[] connection = readValue(content, position, 0xA3, content.length);
        byte[] sequence = readValue(caseData, 0, 0x30, caseData.length);
        byte[] name = readValue(sequence, 0, 0x04, sequence.length);
        byte[] data = readValue(sequence, skip(sequence, 0), 0x04, sequence.length);
        byte[] value = readValue(connection, skip(connection, 0), 0x04, connection.length);
        // The name and connection value are decoded with the platform default charset, while the
        // connection data is returned as hex instead.
        return new PayloadDecoder(new String(name), HexCodec.toHexString(data), new String(value));
    }

    /**
     * Parses a payload given as a hex string.
     *
     * @throws IOException if it is not an engagement payload.
     */
    public static PayloadDecoder fromString(String payload) throws IOException {
        try {
            return fromBytes(HexCodec.fromHexString(payload));
        } catch (NumberFormatException | NullPointerException e) {
            throw new IOException(e);
        }
    }

    /**
     * @return the inspection case name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the connection data as a hex string.
     */
    public String getConnectionData() {
        return connectionData;
    }

    /**
     * @return the connection value.
     */
    public String getConnectionValue() {
        return connectionValue;
    }

    // Returns the value of the TLV at the position, checking its tag.
    private static byte[] readValue(byte[] bytes, int position, int tag, int limit) throws IOException {
        // A position at or past limit, or a tag that does not match, raises IOException, which
        // parse turns into null.
        if (position >= limit || (bytes[position] & 0xFF) != tag) {
            throw new IOException();
        }
        int[] header = readHeader(bytes, position, limit);
        return Arrays.copyOfRange(bytes, header[0], header[0] + header[1]);
    }

    // Returns the position after the TLV at the position.
    private static int skip(byte[] bytes, int position) throws IOException {
        int[] header = readHeader(bytes, position, bytes.length);
        return header[0] + header[1];
    }

    // Returns {value offset, value length} of the one-byte-tag TLV at the position.
    private static int[] readHeader(byte[] bytes, int position, int limit) throws IOException {
        int index = position + 1;
        if (index >= limit) {
            throw new IOException();
        }
        int length = bytes[index++] & 0xFF;
        // A length byte from 0x81 to 0xFF gives the number of length bytes that follow. For
        // example, 82 01 2C gives count 2 and length 0x012C, which is 300.
        if (length > 0x80) {
            int count = length - 0x80;
            length = 0;
            for (int i = 0; i < count; i++) {
                if (index >= limit) {
                    throw new IOException();
                }
                length = (length << 8) | (bytes[index++] & 0xFF);
            }
        } else if (length == 0x80) {
            // 0x80, the indefinite-length form, is rejected.
            throw new IOException();
        }
        // A negative length appears when the long form shifts a set top bit into the sign bit, for
        // example 84 80 00 00 00. Any length that runs past limit is also rejected.
        if (length < 0 || index + length > limit) {
            throw new IOException();
        }
        return new int[]{index, length};
    }
}
