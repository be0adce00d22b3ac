/*
 * Parses BER/DER-encoded ASN.1 from a stream and, in the same class, runs a table-driven 16-byte
 * block transform with an AES-style round layout plus a counter-mode wrapper around it. On the
 * parsing path, readObject reads one tag, tag number and length, then returns either a nested
 * parser over the content or an already built value. readVector calls readObject until the stream
 * reports end of input, and buildDerObject uses readVector to form tagged values. On the crypto
 * path, crypt feeds fixed tables to ctrCrypt, which validates its inputs and calls whiteboxBlock
 * once per counter block; encryptBlock runs a single block. The static methods keep all working
 * state in locals and report failures as numeric response codes rather than by throwing.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.WbAesUtils;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

import java.io.IOException;
import java.io.InputStream;

public final class BerParser {

    private final InputStream input;
    /**
     * Length bound passed to BerStreams.readLength and to every IndefiniteLengthInput and child
     * parser created from this one.
     */
    private final int limit;

    public BerParser(InputStream input) {
        this(input, BerStreams.findLimit(input));
    }

    public BerParser(InputStream input, int limit) {
        this.input = input;
        this.limit = limit;
    }

    /**
     * With explicit tagging, all remaining elements are read. Exactly one element gives an
     * explicitly tagged value, and zero or several give an implicitly tagged sequence. BER classes
     * are used when reading indefinite-length content and DER classes otherwise.
     */
    final Asn1Value buildDerObject(boolean explicit, int tagno) throws IOException {
        DerTaggedValue derTaggedObject;

        if (explicit) {
            ElementVector vector = readVector();
            if (input instanceof IndefiniteLengthInput) {
                if (vector.elements.size() == 1) {
                    derTaggedObject = new BerTaggedValue(true, tagno, vector.get(0));
                } else {
                    derTaggedObject = new BerTaggedValue(false, tagno, BerSequences.fromVector(vector));
                }
            } else {
                if (vector.elements.size() == 1) {
                    derTaggedObject = new DerTaggedValue(true, tagno, vector.get(0));
                } else {
                    derTaggedObject = new DerTaggedValue(false, tagno, DerSequences.fromVector(vector));
                }
            }
        } else {
            // Implicit content is kept as raw octets. The cast assumes this parser reads
            // definite-length content and throws ClassCastException otherwise.
            DefiniteLengthInput defIn = (DefiniteLengthInput) input;
            derTaggedObject = new DerTaggedValue(false, tagno, new DerOctets(defIn.toByteArray()));
        }

        return derTaggedObject;
    }

    public final Asn1Element readObject() throws IOException {
        int tag = input.read();
        // A read of -1 means end of input; returning null here is what ends the loop in
        // readVector.
        if (tag == -1) {
            return null;
        }
        if (input instanceof IndefiniteLengthInput) {
            ((IndefiniteLengthInput) input).setEofOnTerminator(false);
        }

        int baseTag = BerStreams.readTagNumber(input, tag);

        // constructed encoding bit
        boolean isConstructed = (tag & 0x20) != 0;

        // A negative length marks indefinite-length encoding.
        int length = BerStreams.readLength(input, limit);

        if (length < 0) {
            // Only constructed encodings may use indefinite length, so an indefinite primitive is
            // rejected.
            if (!isConstructed) {
                throw new IOException("indefinite length primitive encoding encountered");
            }

            IndefiniteLengthInput indIn = new IndefiniteLengthInput(input, limit);
            BerParser sp = new BerParser(indIn, limit);

            // Bit 0x40 is tested before 0x80, so a tag with both class bits set takes the
            // application branch.
            if ((tag & 0x40) != 0) { // application class
                return new ApplicationSpecificParser(baseTag, sp);
            } else if ((tag & 0x80) != 0) { // context-specific class
                // In the indefinite-length branch, context-specific objects are always passed true
                // here, whatever the constructed bit.
                return new TaggedObjectParser(true, baseTag, sp);
            } else {
                switch (baseTag) {
                    case 4: // OCTET STRING
                        return new OctetStringParser(sp);
                    case 8: // EXTERNAL
                        return new ExternalParser(sp);
                    case 16: // SEQUENCE
                        return new BerSequenceParser(sp);
                    case 17: // SET
                        return new BerSetParser(sp);
                    default:
                        // Only OCTET STRING, EXTERNAL, SEQUENCE and SET are accepted as indefinite
                        // universal types.
                        throw new Asn1FormatException("unknown BER object encountered: 0x" + Integer.toHexString(baseTag));
                }
            }
        } else {
            // Limits reading to exactly length bytes of content for everything built below.
            DefiniteLengthInput defIn = new DefiniteLengthInput(input, length);

            if ((tag & 0x40) != 0) { // application class
                // Application-class content is read fully into a byte array at once, constructed
                // or not.
                return new ApplicationSpecificValue(isConstructed, baseTag, defIn.toByteArray());
            } else if ((tag & 0x80) != 0) { // context-specific class
                // Context-specific content gets its own parser over the bounded content, with the
                // constructed bit passed on as the explicit flag.
                return new TaggedObjectParser(isConstructed, baseTag, new BerParser(defIn));
            } else if (isConstructed) {
                switch (baseTag) {
                    case 4: // OCTET STRING
                        return new OctetStringParser(new BerParser(defIn));
                    case 8: // EXTERNAL
                        return new ExternalParser(new BerParser(defIn));
                    case 16: // SEQUENCE
                        return new DerSequenceParser(new BerParser(defIn));
                    case 17: // SET
                        return new DerSetParser(new BerParser(defIn));
                    default:
                        // Any other constructed universal tag is kept as raw content bytes under
                        // its tag number.
                        return new UnknownTaggedValue(true, baseTag, defIn.toByteArray());
                }
            } else {
                switch (baseTag) {
                    case 4: // OCTET STRING
                        return new DefiniteOctetStringParser(defIn);
                    default:
                        try {
                            return BerStreams.createPrimitive(baseTag, defIn.toByteArray());
                        } catch (IllegalArgumentException e) {
                            // An IllegalArgumentException from building the primitive is reported
                            // as a format error and keeps the cause.
                            throw new Asn1FormatException("corrupted stream detected", e);
                        }
                }
            }
        }
    }

    final ElementVector readVector() throws IOException {
        ElementVector v = new ElementVector();

        Asn1Element obj;
        while ((obj = readObject()) != null) {
            // Parsers that can load themselves are fully loaded; other elements are converted to
            // their DER form before being added.
            if (obj instanceof LoadableParser) {
                v.add(((LoadableParser) obj).getLoadedObject());
            } else {
                v.add(obj.getDERObject());
            }
        }

        return v;
    }
    
    /**
     * Lowers only ASCII A–Z and leaves every other character as is. For example, "AbC-1" becomes
     * "abc-1". When nothing changed, the same String instance is returned.
     */
    public static String toLowerAscii(String s)
    {
        char[] chars = s.toCharArray();

        boolean upperCase = false;
        for (int i = 0; i != chars.length; ++i)
        {
            char c = chars[i];

            if (('A' <= c) && ('Z' >= c))
            {
                upperCase = true;
                chars[i] = (char)(c - 'A' + 'a');
            }
        }

        if (upperCase)
        {
            return new String(chars);
        }

        return s;
    }
    
    /**
     * Null and empty input are reported with different codes, and null is checked first.
     */
    private static void checkNotEmpty(byte[] inputBuffer) throws UtilitiesSDKException {
        if (inputBuffer == null) {
            throw new UtilitiesSDKException(-4205);
        }

        if (inputBuffer.length == 0) {
            throw new UtilitiesSDKException(-4206);
        }
    }

    /**
     * Each size is the product of the lengths along the first element of every dimension, so
     * arrays are assumed rectangular. The expected totals follow from how the tables are indexed.
     * For t1 this is 4×4 cells × 2 nibble tables × 16 = 512. For t2 it is 4×4 × 256 byte values ×
     * 16 outputs = 65536. For t3 it is 4×4 × 15 folds × 2 × 128 packed bytes = 61440.
     */
    private static void checkTables(byte[][][][] t1, byte[][][][] t2, byte[][][][][] t3, byte[][][][][] t4, byte[][][][][][] t5, byte[][][][][] t6, byte[][][][][][] t7, byte[][][][] t8, byte[][][][][] t9, byte[][][][] t10) throws UtilitiesSDKException {
        try {
            int sizeT1 = t1.length * t1[0].length * t1[0][0].length * t1[0][0][0].length;
            if ((t1 == null) || (sizeT1 != 512)) {
                throw new UtilitiesSDKException(-4231);
            }

            int sizeT2 = t2.length * t2[0].length * t2[0][0].length * t2[0][0][0].length;
            if ((t2 == null) || (sizeT2 != 65536)) {
                throw new UtilitiesSDKException(-4231);
            }

            int sizeT3 = t3.length * t3[0].length * t3[0][0].length * t3[0][0][0].length * t3[0][0][0][0].length;
            if ((t3 == null) || (sizeT3 != 61440)) {
                throw new UtilitiesSDKException(-4231);
            }

            // Per round, t4 holds 4×4×256×4 = 16384 entries, and nine rounds give 147456. t5 holds
            // 4×4×3×2×128 = 12288 per round, which over nine rounds is 110592.
            int sizeT4 = t4.length * t4[0].length * t4[0][0].length * t4[0][0][0].length * t4[0][0][0][0].length;
            if ((t4 == null) || (sizeT4 != 147456)) {
                throw new UtilitiesSDKException(-4231);
            }

            int sizeT5 = t5.length * t5[0].length * t5[0][0].length * t5[0][0][0].length * t5[0][0][0][0].length * t5[0][0][0][0][0].length;
            if ((t5 == null) || (sizeT5 != 110592)) {
                throw new UtilitiesSDKException(-4231);
            }

            int sizeT6 = t6.length * t6[0].length * t6[0][0].length * t6[0][0][0].length * t6[0][0][0][0].length;
            if ((t6 == null) || (sizeT6 != 147456)) {
                throw new UtilitiesSDKException(-4231);
            }

            int sizeT7 = t7.length * t7[0].length * t7[0][0].length * t7[0][0][0].length * t7[0][0][0][0].length * t7[0][0][0][0][0].length;
            if ((t7 == null) || (sizeT7 != 110592)) {
                throw new UtilitiesSDKException(-4231);
            }

            int sizeT8 = t8.length * t8[0].length * t8[0][0].length * t8[0][0][0].length;
            if ((t8 == null) || (sizeT8 != 65536)) {
                throw new UtilitiesSDKException(-4231);
            }

            int sizeT9 = t9.length * t9[0].length * t9[0][0].length * t9[0][0][0].length * t9[0][0][0][0].length;
            if ((t9 == null) || (sizeT9 != 61440)) {
                throw new UtilitiesSDKException(-4231);
            }

            int sizeT10 = t10.length * t10[0].length * t10[0][0].length * t10[0][0][0].length;
            if ((t10 == null) || (sizeT10 != 512)) {
                throw new UtilitiesSDKException(-4231);
            }
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4231);
        }
    }

    /**
     * The input arrives column-major and is transposed into row-major order before the first
     * matrix multiply. The output is transposed back in the same way at the end.
     */
    private static byte[] whiteboxBlock(MzdMatrix matrix1, MzdMatrix matrix2, byte[][][][] t1TableExt, byte[][][][] t2TableExt, byte[][][][][] t3TableExt, byte[][][][][] t4TableExt, byte[][][][][][] t5TableExt, byte[][][][][] t6TableExt, byte[][][][][][] t7TableExt, byte[][][][] t8TableExt, byte[][][][][] t9TableExt, byte[][][][] t10TableExt, byte[] plain) {
        byte[] cipher = new byte[plain.length];

        int k;
        int i;
        int j;
        byte[][] state = WbAesUtils.init_state();
        byte[][][] buffer8 = WbAesUtils.init_strips128();
        byte[][][] temp = WbAesUtils.init_strips32();

        byte[] block;
        byte[] b = new byte[16];
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 4; j++) {
                b[(i << 2) + j] = plain[j * 4 + i];
            }
        }
        block = matrix1.mul_array_by_matrix_128x128(b);

        for (i = 0; i < 4; i++) {
            for (j = 0; j < 4; j++) {
                // Each state byte is split into nibbles and looked up in the cell's own pair of
                // 16-entry tables.
                state[i][j] = substituteByte(block[(i << 2) + j], t1TableExt[i][j]);
            }
        }

        // Every input byte spreads into 16 partial bytes, and decodeStateInverse folds the 16
        // partials of each cell back into one byte. Each output byte therefore depends on all 16
        // input bytes.
        applyTablesInverse(buffer8, state, t2TableExt);
        decodeStateInverse(state, buffer8, t3TableExt);

        // Nine rounds, each a row rotation followed by two column-mixing passes. Each input byte
        // feeds the four bytes of its column, and those are then folded back with 3 lookups per
        // cell. The final round below has no column-mixing pass.
        for (k = 0; k < 9; k++) {
            shiftRows(state);
            applyTables(temp, state, t4TableExt[k]);
            decodeState(state, temp, t5TableExt[k]);

            applyTables(temp, state, t6TableExt[k]);
            decodeState(state, temp, t7TableExt[k]);
        }

        shiftRows(state);
        // The final full 16-way spread and fold again mixes every byte into every output cell
        // before the last nibble substitution.
        applyTablesInverse(buffer8, state, t8TableExt);
        decodeStateInverse(state, buffer8, t9TableExt);

        byte[] b2 = new byte[16];
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 4; j++) {
                b2[(i << 2) + j] = substituteByte(state[i][j], t10TableExt[i][j]);
            }
        }

        block = matrix2.mul_array_by_matrix_128x128(b2);
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 4; j++) {
                cipher[j * 4 + i] = block[(i << 2) + j];
            }
        }
        return cipher;
    }

    public static UtilitiesSDKCryptoResponse encryptBlock(MzdMatrix m1, byte[][][][] t1, byte[][][][] t2, byte[][][][][] t3, byte[][][][][] t4, byte[][][][][][] t5, byte[][][][][] t6, byte[][][][][][] t7, byte[][][][] t8, byte[][][][][] t9, MzdMatrix m2, byte[][][][] t10, byte[] p) {
        try {
            // Check data.
            checkNotEmpty(p);

            // Wrong length returns the code directly, while null or empty input throws in
            // checkNotEmpty and is converted in the first catch.
            if (p.length != 16) {
                return new UtilitiesSDKCryptoResponse(-4206);
            }

            // Check tables.
            checkTables(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10);

            // WhiteBox SDK logic.
            byte[] cipher = whiteboxBlock(m1, m2, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, p);

            return new UtilitiesSDKCryptoResponse(0, cipher);
        } catch (UtilitiesSDKException e) {
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        } catch (Exception e) {
            return new UtilitiesSDKCryptoResponse(-4299);
        }
    }

    /**
     * The same call encrypts and decrypts, because the data is only XORed with transformed counter
     * blocks. The checks run in a fixed order (algorithm, mode, data, null ICV, ICV length,
     * tables), and the first failure sets the code.
     */
    public static UtilitiesSDKCryptoResponse ctrCrypt(byte algo, byte mode, MzdMatrix m1, byte[][][][] t1, byte[][][][] t2, byte[][][][][] t3, byte[][][][][] t4, byte[][][][][][] t5, byte[][][][][] t6, byte[][][][][][] t7, byte[][][][] t8, byte[][][][][] t9, MzdMatrix m2, byte[][][][] t10, byte[] icv, byte[] data) {
        try {
            if (algo != 3) {
                throw new UtilitiesSDKException(-4201);
            }

            if (mode != 4) {
                throw new UtilitiesSDKException(-4202);
            }

            // Check data.
            checkNotEmpty(data);

            if (icv == null) {
                throw new UtilitiesSDKException(-4232);
            }

            if (icv.length != 16) {
                throw new UtilitiesSDKException(-4207);
            }

            // Check tables.
            checkTables(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10);

            // WhiteBox SDK logic.
            byte[] currentICV = new byte[icv.length];
            // The counter is incremented in this copy, so the caller's icv array is left as it
            // was.
            System.arraycopy(icv, 0, currentICV, 0, currentICV.length);

            // Contains the crypted information.
            byte[] cipher = new byte[icv.length];

            // Calculate how many block of data we have to encrypt.
            int blockCount = (data.length / 16) + ((data.length % 16 == 0) ? 0 : 1);

            int offsetData = 0;
            byte[] resultData = new byte[data.length];
            for (int blockNo = 0; blockNo < blockCount; blockNo++) {
                // Compute the encrypted block.
                byte[] encryptedBuffer = null;

                // WhiteBox SDK.
                encryptedBuffer = whiteboxBlock(m1, m2, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, currentICV);

                System.arraycopy(encryptedBuffer, 0, cipher, 0, encryptedBuffer.length);

                // XOR the data to encrypt or decrypt and the encrypted buffer.
                for (int byteNo = 0; byteNo < 16; byteNo++) {
                    // Stops XOR at the end of data so a short final block consumes only part of
                    // the keystream.
                    if (offsetData >= data.length) {
                        break;
                    }
                    resultData[offsetData] = (byte) (cipher[byteNo] ^ data[offsetData]);
                    offsetData++;
                }

                // Increment the ICV ( counter )
                int carry = 1;

                // Big-endian increment of the 16-byte counter, from the last byte to the first.
                // For example, ...00 FF becomes ...01 00, and an all-FF counter wraps to all
                // zeros.
                for (int i = currentICV.length - 1; i >= 0; i--) {
                    int sum = ((int) currentICV[i] & 0xFF) + carry;

                    carry = (sum > 0xFF) ? 1 : 0;

                    currentICV[i] = (byte) sum;
                }
            }

            return new UtilitiesSDKCryptoResponse(0, resultData);
        } catch (UtilitiesSDKException e) {
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        } catch (Exception e) {
            return new UtilitiesSDKCryptoResponse(-4299);
        }
    }

    public static UtilitiesSDKCryptoResponse crypt(byte[] icv, byte[] data) {
        try {
            new DefaultTableFactory();

            // Arguments are matched by position to ctrCrypt's parameters in the order m1, t1 to
            // t9, m2, t10.
            return ctrCrypt((byte) 3, (byte) 4,
                    DefaultTableFactory.type1t7(), DefaultTableFactory.type1t10(), DefaultTableFactory.type2tl3(),
                    DefaultTableFactory.type2tl40(), DefaultTableFactory.type3t5(), DefaultTableFactory.type3t19(),
                    DefaultTableFactory.type3tr6(), DefaultTableFactory.type4t2(), DefaultTableFactory.type5tl18(),
                    DefaultTableFactory.type5tr11(), DefaultTableFactory.type6t13(), DefaultTableFactory.type6t1(),
                    icv, data);
        } catch (Exception e) {
            return new UtilitiesSDKCryptoResponse(-4299);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // AES
    ////////////////////////////////////////////////////////////////////////////
    private static void rotateRow(byte[] row, int shift) {
        byte tmp;
        // Rotates left by the shift count. For example, [a,b,c,d] becomes [b,c,d,a] for 1,
        // [c,d,a,b] for 2 and [d,a,b,c] for 3. Any other shift value leaves the row unchanged.
        if (shift == 1) {
            tmp = row[0];
            row[0] = row[1];
            row[1] = row[2];
            row[2] = row[3];
            row[3] = tmp;
        } else if (shift == 2) {
            tmp = row[0];
            byte tmp2 = row[1];
            row[0] = row[2];
            row[1] = row[3];
            row[2] = tmp;
            row[3] = tmp2;
        } else if (shift == 3) {
            tmp = row[3];
            row[3] = row[2];
            row[2] = row[1];
            row[1] = row[0];
            row[0] = tmp;
        }
    }

    private static void shiftRows(byte[][] state) {
        rotateRow(state[1], 1);
        rotateRow(state[2], 2);
        rotateRow(state[3], 3);
    }

    private static byte substituteByte(byte b, byte[][] t) {
        // For example, b = 0xA7 gives to = 0xA and co = 0x7, and the result is t[0][10] in the
        // high nibble with t[1][7] in the low nibble.
        byte co = (byte) (b & 0x0f);
        int to = (b & 0xff) >>> 4;

        return (byte) (t[0][to & 0xff] << 4 | t[1][co & 0xff]);
    }

    private static byte tableLookup(byte n1, byte n2, byte[] t) {
        byte result;
        // The two nibbles form an index from 0 to 255, and each table byte packs two 4-bit
        // entries. Indexes below 128 use the low nibble of t[index], while higher ones use the
        // high nibble of t[index - 128]. For example, n1 = 9 and n2 = 3 give 0x93 = 147, which
        // reads the high nibble of t[19].
        int index = (n1 << 4) | n2;
        index = index & 0xFF;

        if (index < 128) {
            result = (byte) (t[index] & 0xf);
        } else {
            index = index - 128;
            result = (byte) ((t[index] >>> 4) & 0xf);
        }

        return result;
    }

    private static byte tableLookupPair(byte b1, byte b2, byte[][] t) {
        // High nibbles of both bytes go through t[0] and low nibbles through t[1], and the two
        // 4-bit results are rejoined into one byte.
        return (byte) (tableLookup((byte) ((b1 & 0xff) >>> 4), (byte) ((b2 & 0xff) >>> 4), t[0]) << 4 | tableLookup((byte) (b1 & 0xf), (byte) (b2 & 0xf), t[1]));
    }

    private static void applyTables(byte[][][] tab8, byte[][] state, byte[][][][] t) {
        for (int mb = 0; mb < 4; mb++) {
            for (int col = 0; col < 4; col++) {
                for (int lin = 0; lin < 4; lin++) {
                    int to = state[mb][col] & 0xff;
                    // Each byte of the state produces four outputs, one for each row of its
                    // column, stored by the row that produced it in the last index.
                    tab8[lin][col][mb] = t[mb][col][to][lin];
                }
            }
        }
    }

    private static void applyTablesInverse(byte[][][] tab8, byte[][] state, byte[][][][] t) {
        for (int mb = 0; mb < 4; mb++) {
            for (int col = 0; col < 4; col++) {
                // The source cell's row-major position from 0 to 15 becomes the last index, so
                // each output cell collects one partial from every source cell.
                int lc = (mb << 2) | col;
                for (int inv = 0; inv < 16; inv++) {
                    int to = state[mb][col] & 0xff;
                    tab8[inv / 4][inv % 4][lc] = t[mb][col][to][inv];
                }
            }
        }
    }

    private static void decodeState(byte[][] state, byte[][][] temp, byte[][][][][] t) {
        for (int mb = 0; mb < 4; mb++) {
            for (int col = 0; col < 4; col++) {
                // The fold starts from the partial at index 3 and combines downward to index 0,
                // using a separate table pair at each step.
                state[mb][col] = temp[mb][col][3];
                int bi = 2;
                while (bi != -1) {
                    state[mb][col] = tableLookupPair(temp[mb][col][bi], state[mb][col], t[mb][col][bi]);
                    bi--;
                }
            }
        }
    }

    private static void decodeStateInverse(byte[][] state, byte[][][] temp, byte[][][][][] t) {
        for (int mb = 0; mb < 4; mb++) {
            for (int col = 0; col < 4; col++) {
                // Same fold as decodeState but over 16 partials, which takes 15 table-pair lookups
                // per cell.
                state[mb][col] = temp[mb][col][15];
                int bi = 14;
                while (bi != -1) {
                    state[mb][col] = tableLookupPair(temp[mb][col][bi], state[mb][col], t[mb][col][bi]);
                    bi--;
                }
            }
        }
    }
    
    public static long lowBitsMask(
        int  bitCount)
    {
    	// Keeps the low bitCount bits. For example, 8 shifts by 56 and gives 0xFF. Both 0 and 64
    	// reduce to a shift of 0 and give all 64 bits set.
    	return (-1L >>> (64 - bitCount) % 64);
    }


}
