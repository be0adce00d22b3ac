package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Identifier and length reading for BerParser.
 */
public final class BerStreams {

    private BerStreams() {
    }

    /**
     * How many bytes an element of this stream may at most take.
     */
    static int findLimit(InputStream in) {
        // For nested content, the limit is what the enclosing element still has left.
        if (in instanceof DefiniteLengthInput) {
            return ((DefiniteLengthInput) in).remaining;
        }
        if (in instanceof IndefiniteLengthInput) {
            return ((IndefiniteLengthInput) in).limit;
        }
        if (in instanceof ByteArrayInputStream) {
            return ((ByteArrayInputStream) in).available();
        }
        // A stream of unknown size bounds lengths only by the int range.
        return Integer.MAX_VALUE;
    }

    /**
     * The tag number: the low 5 bits, or base-128 digits that follow when they are all set.
     */
    static int readTagNumber(InputStream in, int tag) throws IOException {
        int tagNo = tag & 0x1f;
        if (tagNo == 0x1f) {
            tagNo = 0;
            int b = in.read();
            // A first digit of zero (byte 0x80 or 0x00) is rejected as a non-minimal tag number.
            if ((b & 0x7f) == 0) {
                throw new IOException("corrupted stream - invalid high tag number found");
            }
            while (b >= 0 && (b & 0x80) != 0) {
                // Example: bytes 81 01 give (1 << 7) | 1 = 129.
                tagNo = (tagNo | (b & 0x7f)) << 7;
                b = in.read();
            }
            if (b < 0) {
                throw new EOFException("EOF found inside tag value.");
            }
            tagNo |= b & 0x7f;
        }
        return tagNo;
    }

    /**
     * The content length, or -1 for the indefinite form.
     */
    static int readLength(InputStream in, int limit) throws IOException {
        int length = in.read();
        if (length < 0) {
            throw new EOFException("EOF found when length expected");
        }
        // A lone 0x80 is the indefinite form; the content then ends at 00 00.
        if (length == 0x80) {
            return -1;
        }
        // Long form: the low 7 bits count the length bytes that follow, e.g. 82 01 F4 is 500.
        if (length > 127) {
            int size = length & 0x7f;
            if (size > 4) {
                throw new IOException("DER length more than 4 bytes: " + size);
            }
            length = 0;
            for (int i = 0; i < size; i++) {
                int next = in.read();
                if (next < 0) {
                    throw new EOFException("EOF found reading length");
                }
                length = (length << 8) + next;
            }
            // Four length bytes with the top bit set overflow int to a negative value.
            if (length < 0) {
                throw new IOException("corrupted stream - negative length found");
            }
            // Short-form lengths (0 to 127) return before this bound check.
            if (length >= limit) {
                throw new IOException("corrupted stream - out of bounds length found");
            }
        }
        return length;
    }

    /**
     * A primitive universal value: an OCTET STRING, or any other type kept as raw content.
     */
    static Asn1Element createPrimitive(int tagNo, byte[] bytes) {
        if (tagNo == 4) {
            return new DerOctets(bytes);
        }
        return new UnknownTaggedValue(false, tagNo, bytes);
    }
}
