/*
 * Loads byte lookup tables and GF(2) bit matrices from text made of tag=value lines, where each
 * value is hex. Every retrieve_* method first calls retrieve_data_mac, which finds a message and
 * its MAC by tag, decodes both, checks their sizes, compares an HMAC-SHA256 of the encrypted bytes
 * with the stored MAC and then decrypts the bytes through WbCryptoUtils. The decrypted bytes then
 * go to a matching message_to_* method, which either fills a multi-dimensional array that the
 * caller has already allocated or builds an MzdMatrix. Failures are reported as integer codes,
 * with 0 meaning success, and WbByteSlice carries that code in its offset field next to the data.
 * The only shared state is the two static mask arrays, and the shown code only reads them.
 */
package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

public class SerializationR {

    /**
     * Error codes returned through WbByteSlice.offset and by the int-returning retrieve_* and
     * message_to_* methods, where 0 means success. Codes 2000 to 2008 come from retrieve_data_mac
     * in the same order its checks run, and 2100 comes from the message_to_* length checks.
     */
    public static final int SERIAL_R_ERR_FILE_CONTENTS_NULL         = 2000;
    public static final int SERIAL_R_ENCRYPTED_MESSAGE_HEX_NULL     = 2001;
    public static final int SERIAL_R_MAC_HEX_NULL                   = 2002;
    public static final int SERIAL_R_ENCRYPTED_MESSAGE_BYT_NULL     = 2003;
    public static final int SERIAL_R_MAC_BYT_NULL                   = 2004;
    /**
     * Set when the decoded encrypted message is not a whole number of 16-byte blocks. For example,
     * 40 bytes fails because 40 % 16 = 8.
     */
    public static final int SERIAL_R_ERR_ENCRYPTED_MESSAGE_INVALID_LENGTH = 2005;
    /**
     * Set when the decoded MAC is not exactly 32 bytes, which is the size of an HMAC-SHA256
     * output.
     */
    public static final int SERIAL_R_ERR_MAC_INVALID_LENGTH         = 2006;
    /**
     * Set when the recomputed MAC differs from the stored one in length or in any byte.
     */
    public static final int SERIAL_R_ERR_INVALID_MAC                = 2007;
    public static final int SERIAL_R_ERR_DECRYPT_MESSAGE            = 2008;
    /**
     * Shared by every message_to_* method whose input is not exactly its expected size; the target
     * array is not written in that case.
     */
    public static final int SERIAL_R_ERR_MSG_INVALID_LENGTH         = 2100;

    /**
     * Returns the text that starts just after the first '=' following the first occurrence of tag
     * and runs up to the next newline. The tag match is a plain substring search over the whole
     * text. Example: with data "K=ab\nM=cd\n" and tag "M", M is found at 5, '=' at 6, the value
     * starts at 7 and the newline is at 9, giving "cd". A null data argument throws, so callers
     * check for it first.
     */
    public static String get_value_for_tag(String data, String tag) {
        int offset = 0;
        int quotes_len = 1;
        // offset starts at 0, so this search always runs. Each later step passes a negative offset
        // through unchanged, so a single -1 skips every remaining search.
        offset = (offset < 0) ? offset : data.indexOf(tag, offset);
        // quotes_len is 1 on both branches, so the value always begins one character past the '='.
        quotes_len = (offset < 0) ? quotes_len : 1; 
        offset = (offset < 0) ? offset : data.indexOf("=", offset); 
        offset = (offset < 0) ? offset : offset + quotes_len;
        String ret = null;
        if (offset >= 0) {
            // A value at the end of the text with no trailing newline gives -1 here, and an empty
            // value gives endPosition == offset; both cases return null. A line that ends in \r\n
            // keeps the \r in the result.
            int endPosition = data.indexOf("\n", offset);
            if ((endPosition > offset)) {
                ret = data.substring(offset, endPosition);
            }
            else {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Uses offset as a status code. Each step runs only while offset is still 0, so the code of
     * the first failing step is kept and all later steps are skipped. The returned slice always
     * carries that code. Its data is a copy of the decrypted bytes only on success and is null
     * after any failure.
     */
    public static WbByteSlice retrieve_data_mac(String filecontents, String data_tag, String mac_tag) {
        int offset = 0;
        String data_str = null;
        String mac_str = null;
        
        // This check comes before any call to get_value_for_tag, which would throw on null text.
        if (filecontents == null) {
            offset = SERIAL_R_ERR_FILE_CONTENTS_NULL;
        } 

        // Each chained ternary passes a non-zero code through unchanged. Otherwise it runs the
        // assignment inside it and sets this step's code if the result is null.
        offset = (offset != 0) ? offset : ((data_str = get_value_for_tag(filecontents, data_tag)) == null) ? SERIAL_R_ENCRYPTED_MESSAGE_HEX_NULL : offset; 
        offset = (offset != 0) ? offset : ((mac_str = get_value_for_tag(filecontents, mac_tag)) == null) ? SERIAL_R_MAC_HEX_NULL : offset; 

        byte[] encrypted_message = null;
        byte[] mac = null;
        
        // A null result from WbCryptoUtils.decodeHex gets its own code, separate from the code for
        // a missing tag.
        offset = (offset != 0) ? offset : ((encrypted_message = WbCryptoUtils.decodeHex(data_str)) == null) ? SERIAL_R_ENCRYPTED_MESSAGE_BYT_NULL : offset;
        offset = (offset != 0) ? offset : ((mac = WbCryptoUtils.decodeHex(mac_str)) == null) ? SERIAL_R_MAC_BYT_NULL : offset;
        // Lengths are checked on the decoded bytes: 48 bytes passes (48 % 16 = 0) and 40 does not.
        // The MAC must be exactly 32 bytes.
        offset = (offset != 0) ? offset : ((encrypted_message.length % 16) != 0) ? SERIAL_R_ERR_ENCRYPTED_MESSAGE_INVALID_LENGTH : offset;
        offset = (offset != 0) ? offset : (mac.length != 32) ? SERIAL_R_ERR_MAC_INVALID_LENGTH : offset;

        boolean valid = false;
        // The reference MAC is computed over the still-encrypted bytes, and only when every
        // earlier check passed, so encrypted_message is non-null here.
        byte[] valid_mac = (offset != 0) ? null : WbCryptoUtils.hmacSha256(encrypted_message);
        if (offset == 0)
        {
            // valid stays false unless the lengths match and every byte matches; the loop stops at
            // the first byte that differs.
            if (mac.length == valid_mac.length)
            {
                valid = true;
                for (int i = 0; i < mac.length; ++i) {
                    if (mac[i] != valid_mac[i]) {
                        valid = false;
                        break;
                    }
                }
            }
        }
        
        // valid is also false after any earlier failure, so SERIAL_R_ERR_INVALID_MAC is set only
        // when no earlier code was already set.
        if (!valid) {
            offset = (offset != 0) ? offset : SERIAL_R_ERR_INVALID_MAC;
        }

        byte[] d = null;
        // Decryption runs only after the MAC has matched. A null result from WbCryptoUtils.decrypt
        // becomes SERIAL_R_ERR_DECRYPT_MESSAGE and leaves d null.
        offset = (offset != 0) ? offset : ((d = WbCryptoUtils.decrypt(encrypted_message)) == null) ? SERIAL_R_ERR_DECRYPT_MESSAGE : offset;
        // A slice is returned in every case, never null, so callers test offset before they read
        // data.
        WbByteSlice ret = new WbByteSlice();
        if (d == null) {
            ret.data = null;
        }
        else {
            // Copies d element by element into a new array of the same length, so the returned
            // data is a separate array from the one that decrypt returned.
            ret.data = new byte[d.length];
            for (int i = 0; i < d.length; ++i) {
                ret.data[i] = d[i];
            }
        }
        ret.offset = offset;
        return ret; 
    }   

    /*======================================================*
     *                        deserialization helpers       *
     *======================================================*/


    public static long bytesToLong(
                byte by1, 
                byte by2, 
                byte by3, 
                byte by4, 
                byte by5, 
                byte by6, 
                byte by7, 
                byte by8)
    {
        // Little-endian: by1 is the lowest byte and by8 the highest. Masking with 0xff stops sign
        // extension, so a byte of -1 adds 0xFF rather than all ones. The bytes 0x01, 0x02 followed
        // by six zeros give 0x0201 = 513. Each term is widened to long before it is shifted, so
        // the shifts of 32 to 56 keep their bits.
        return
            ((long)       (by1 & 0xff)         ) |
            ((long)((int) (by2 & 0xff)) <<  8  ) |
            ((long)((int) (by3 & 0xff)) << 16  ) |
            ((long)((int) (by4 & 0xff)) << 24  ) |
            ((long)((int) (by5 & 0xff)) << 32  ) |
            ((long)((int) (by6 & 0xff)) << 40  ) |
            ((long)((int) (by7 & 0xff)) << 48  ) |
            ((long)((int) (by8 & 0xff)) << 56  );
    }

    public static int bytesToInt(byte b1, byte b2, byte b3, byte b4)
    {
        // Little-endian 4-byte int: 0x10, 0x00, 0x00, 0x00 gives 16. A b4 of 0x80 or above makes
        // the result negative.
        return
            ((int) (b1 & 0xff)        ) |
            ((int) (b2 & 0xff) << 8   ) |
            ((int) (b3 & 0xff) << 16  ) |
            ((int) (b4 & 0xff) << 24  );
    }

    public static short bytesToShort(byte lsb, byte msb)
    {
        // lsb is the low byte, so 0x34, 0x12 gives 0x1234 = 4660. An msb of 0x80 or above gives a
        // negative short after the final cast.
        return 
            (short) (
            ((short) (lsb & 0xff)        ) |
            ((short) (msb & 0xff) << 8   )
                    );
    }




   
    /*======================================================*
     *           deserialization functions per type         *
     *======================================================*/

    public static int message_to_typeIA_input_sbox(byte[] message, byte[][][][] typeIA_input_sbox) {
        // Fills a caller-allocated [4][4][2][16] array in place and returns 0. If message is not
        // 4*4*2*16 = 512 bytes, it returns SERIAL_R_ERR_MSG_INVALID_LENGTH without writing
        // anything. A null message throws on the length read, as in every message_to_* method.
        int offset = 0;
        offset = (message.length != 512) ? SERIAL_R_ERR_MSG_INVALID_LENGTH : offset;
        if (offset == 0)
        {
                // i_global and message_pos advance together, so message byte k is XORed with
                // inputSboxMask[k]. The last index varies fastest, so element [0][0][1][0] comes
                // from byte 16.
                int i_global = 0;
                int message_pos = 0;
                for (int i0 = 0; i0 < 4; i0++) {
                    for (int i1 = 0; i1 < 4; i1++) {
                        for (int i2 = 0; i2 < 2; i2++) {
                            for (int i3 = 0; i3 < 16; i3++) {
                                typeIA_input_sbox[i0][i1][i2][i3] = (byte) (inputSboxMask[i_global] ^ message[message_pos++]);
                                i_global++;
                            }
                        }
                    }
                }
        }
        return offset;
    }
    /**
     * Copies a 65536-byte message (4*4*256*16) into typeIAs in row-major order with the last index
     * varying fastest, and applies no mask. Any other length returns
     * SERIAL_R_ERR_MSG_INVALID_LENGTH and leaves the array unchanged.
     */
    public static int message_to_typeIAs(byte[] message, byte[][][][] typeIAs) {
        int offset = 0;
        offset = (message.length != 65536) ? SERIAL_R_ERR_MSG_INVALID_LENGTH : offset;

        if (offset == 0)
        {
        	int message_pos = 0;
        	// The byte position is ((mbIdx*4 + mb1Idx)*256 + tIdx)*16 + rowIdx. For example,
        	// [0][1][2][3] reads byte 4128 + 3 = 4131.
        	for (int mbIdx = 0; mbIdx < 4; ++mbIdx)
        		for (int mb1Idx = 0; mb1Idx < 4; ++mb1Idx)
        			for (int tIdx = 0; tIdx < 256; ++tIdx)
        				for (int rowIdx = 0; rowIdx < 16; ++rowIdx)
        				    typeIAs[mbIdx][mb1Idx][tIdx][rowIdx] = (byte) message[message_pos++];
        }
        return offset;
    }

    /**
     * Expects 4*4*15*2*128 = 61440 bytes and copies them unmasked into typeIV_IAs, with the last
     * index varying fastest.
     */
    public static int message_to_typeIV_IAs(byte[] message, byte[][][][][] typeIV_IAs) {
        int offset = 0;
        offset = (message.length != 61440) ? SERIAL_R_ERR_MSG_INVALID_LENGTH : offset;
        if (offset == 0)
        {
        	int message_pos = 0;
        	// Each [mbIdx][mb1Idx][tIdx] block holds 2*128 = 256 bytes, so [0][0][1][0][0] starts
        	// at byte 256 and each [mbIdx][mb1Idx] pair spans 3840 bytes.
        	for (int mbIdx = 0; mbIdx < 4; ++mbIdx)
        		for (int mb1Idx = 0; mb1Idx < 4; ++mb1Idx)
        			for (int tIdx = 0; tIdx < 15; ++tIdx)
        				for (int tBijIdx = 0; tBijIdx < 2; ++tBijIdx)
        					for (int rowIdx = 0; rowIdx < 128; ++rowIdx)
        						typeIV_IAs[mbIdx][mb1Idx][tIdx][tBijIdx][rowIdx] = (byte) message[message_pos++];
        }
        return offset;
    }

    /**
     * Expects 9*4*4*256*4 = 147456 bytes and writes typeIIs in place with rowIdx varying fastest.
     * Each roundIdx spans 16384 bytes, so [1][0][0][0][0] comes from byte 16384.
     */
    public static int message_to_typeIIs(byte[] message, byte[][][][][] typeIIs) {
        int offset = 0;
        offset = (message.length != 147456) ? SERIAL_R_ERR_MSG_INVALID_LENGTH : offset;
        if (offset == 0)
        {
    		int message_pos = 0;
    		for (int roundIdx = 0; roundIdx < 9; ++roundIdx)
    			for (int cIdx = 0; cIdx < 4; ++cIdx)
    				for (int r1Idx = 0; r1Idx < 4; ++r1Idx)
    					for (int offTabIdx = 0; offTabIdx < 256; ++offTabIdx)
    						for (int rowIdx = 0; rowIdx < 4; ++rowIdx)
    							typeIIs[roundIdx][cIdx][r1Idx][offTabIdx][rowIdx] = (byte) message[message_pos++];
        }
        return offset;
    }

    /**
     * Expects 9*4*4*3*2*128 = 110592 bytes. Each roundIdx spans 12288 bytes and each [cIdx][r1Idx]
     * pair spans 3*2*128 = 768 bytes, with rowIdx varying fastest.
     */
    public static int message_to_typeIV_IIs(byte[] message, byte[][][][][][] typeIV_IIs) {
        int offset = 0;
        offset = (message.length != 110592) ? SERIAL_R_ERR_MSG_INVALID_LENGTH : offset;
        if (offset == 0)
        {
    		int message_pos = 0;
    		for (int roundIdx = 0; roundIdx < 9; ++roundIdx)
    			for (int cIdx = 0; cIdx < 4; ++cIdx)
    				for (int r1Idx = 0; r1Idx < 4; ++r1Idx)
    					for (int cBijIdx = 0; cBijIdx < 3; ++cBijIdx)
    						for (int r1BijIdx = 0; r1BijIdx < 2; ++r1BijIdx)
    							for (int rowIdx = 0; rowIdx < 128; ++rowIdx)
    								typeIV_IIs[roundIdx][cIdx][r1Idx][cBijIdx][r1BijIdx][rowIdx] = (byte) message[message_pos++];
        }
        return offset;
    }

    /**
     * Uses the same size and layout as message_to_typeIIs: 147456 bytes, rowIdx varying fastest,
     * copied without a mask.
     */
    public static int message_to_typeIIIs(byte[] message, byte[][][][][] typeIIIs) {
        int offset = 0;
        offset = (message.length != 147456) ? SERIAL_R_ERR_MSG_INVALID_LENGTH : offset;
        if (offset == 0)
        {
    		int message_pos = 0;
    		for (int roundIdx = 0; roundIdx < 9; ++roundIdx)
    			for (int cIdx = 0; cIdx < 4; ++cIdx)
    				for (int r1Idx = 0; r1Idx < 4; ++r1Idx)
    					for (int offTabIdx = 0; offTabIdx < 256; ++offTabIdx)
    						for (int rowIdx = 0; rowIdx < 4; ++rowIdx)
    							typeIIIs[roundIdx][cIdx][r1Idx][offTabIdx][rowIdx] = (byte) message[message_pos++];
        }
        return offset;
    }

    /**
     * Uses the same size and layout as message_to_typeIV_IIs: 110592 bytes with the last index
     * varying fastest.
     */
    public static int message_to_typeIV_IIIs(byte[] message, byte[][][][][][] typeIV_IIIs) {
        int offset = 0;
        offset = (message.length != 110592) ? SERIAL_R_ERR_MSG_INVALID_LENGTH : offset;
        if (offset == 0)
        {
    		int message_pos = 0;
    		for (int roundIdx = 0; roundIdx < 9; ++roundIdx)
    			for (int cIdx = 0; cIdx < 4; ++cIdx)
    				for (int r1Idx = 0; r1Idx < 4; ++r1Idx)
    					for (int cBijIdx = 0; cBijIdx < 3; ++cBijIdx)
    						for (int r1BijIdx = 0; r1BijIdx < 2; ++r1BijIdx)
    							for (int rowIdx = 0; rowIdx < 128; ++rowIdx)
    								typeIV_IIIs[roundIdx][cIdx][r1Idx][cBijIdx][r1BijIdx][rowIdx] = (byte) message[message_pos++];
        }
        return offset;
    }

    /**
     * Uses the same size and layout as message_to_typeIAs: 65536 bytes, 16 bytes per
     * [mbIdx][mb1Idx][tIdx] row.
     */
    public static int message_to_typeIBs(byte[] message, byte[][][][] typeIBs) {
        int offset = 0;
        offset = (message.length != 65536) ? SERIAL_R_ERR_MSG_INVALID_LENGTH : offset;
        if (offset == 0)
        {
        	int message_pos = 0;
        	for (int mbIdx = 0; mbIdx < 4; ++mbIdx)
        		for (int mb1Idx = 0; mb1Idx < 4; ++mb1Idx)
        			for (int tIdx = 0; tIdx < 256; ++tIdx)
        				for (int rowIdx = 0; rowIdx < 16; ++rowIdx)
        					typeIBs[mbIdx][mb1Idx][tIdx][rowIdx] = (byte) message[message_pos++];
        }
        return offset;
    }

    /**
     * Uses the same size and layout as message_to_typeIV_IAs: 61440 bytes, 3840 per
     * [mbIdx][mb1Idx] pair.
     */
    public static int message_to_typeIV_IBs(byte[] message, byte[][][][][] typeIV_IBs) {
        int offset = 0;
        offset = (message.length != 61440) ? SERIAL_R_ERR_MSG_INVALID_LENGTH : offset;
        if (offset == 0)
        {
        	int message_pos = 0;
        	for (int mbIdx = 0; mbIdx < 4; ++mbIdx)
        		for (int mb1Idx = 0; mb1Idx < 4; ++mb1Idx)
        			for (int tIdx = 0; tIdx < 15; ++tIdx)
        				for (int tBijIdx = 0; tBijIdx < 2; ++tBijIdx)
        					for (int rowIdx = 0; rowIdx < 128; ++rowIdx)
        						typeIV_IBs[mbIdx][mb1Idx][tIdx][tBijIdx][rowIdx] = (byte) message[message_pos++];
        }
        return offset;
    }

    /**
     * Works like message_to_typeIA_input_sbox on a 512-byte message, except that byte k is XORed
     * with outputSboxInvMask[k].
     */
    public static int message_to_typeIB_output_sbox_inv(byte[] message, byte[][][][] typeIB_output_sbox_inv) {
        int offset = 0;
        offset = (message.length != 512) ? SERIAL_R_ERR_MSG_INVALID_LENGTH : offset;
        if (offset == 0)
        {
                int i_global = 0;
                int message_pos = 0;
                for (int i0 = 0; i0 < 4; i0++) {
                    for (int i1 = 0; i1 < 4; i1++) {
                        for (int i2 = 0; i2 < 2; i2++) {
                            for (int i3 = 0; i3 < 16; i3++) {
                                typeIB_output_sbox_inv[i0][i1][i2][i3] = (byte) (outputSboxInvMask[i_global] ^ message[message_pos++]);
                                i_global++;
                            }
                        }
                    }
                }
        }
        return offset;
    }

   /*======================================================*
    *                       deserialization               *
    *======================================================*/
   /*---------------------------------------------*
    * encoding handling                           *
    *---------------------------------------------*/
    public static MzdMatrix message_to_gf2matrix(byte[] message) 
    {
        // Reads a little-endian header of 44 bytes. It holds nrows, ncols, width, rowstride,
        // offset_vector and row_offset as 4-byte ints, offset as 2 bytes, flags and blockrows_log
        // as 1 byte each, and high_bitmask and low_bitmask as 8-byte longs. nrows*ncols 8-byte
        // words follow, row by row. There is no length check, so a short message throws
        // ArrayIndexOutOfBoundsException. For example, nrows 2 and ncols 3 need 44 + 48 = 92
        // bytes.
        int message_pos = 0;
        int nrows = bytesToInt(message[message_pos], message[message_pos+1], message[message_pos+2], message[message_pos+3]);
        message_pos += 4;
        int ncols = bytesToInt(message[message_pos], message[message_pos+1], message[message_pos+2], message[message_pos+3]);
        message_pos += 4;
        MzdMatrix matrix = new MzdMatrix(nrows, ncols);
        // The header's own values are written into every field after construction, replacing
        // anything the constructor set for nrows and ncols.
        matrix.nrows = nrows;
        matrix.ncols = ncols;
        matrix.width = bytesToInt(message[message_pos], message[message_pos+1], message[message_pos+2], message[message_pos+3]);
        message_pos += 4;
        matrix.rowstride = bytesToInt(message[message_pos], message[message_pos+1], message[message_pos+2], message[message_pos+3]);
        message_pos += 4;
        matrix.offset_vector = bytesToInt(message[message_pos], message[message_pos+1], message[message_pos+2], message[message_pos+3]);
        message_pos += 4;
        matrix.row_offset = bytesToInt(message[message_pos], message[message_pos+1], message[message_pos+2], message[message_pos+3]);
        message_pos += 4;
        matrix.offset = bytesToShort(message[message_pos], message[message_pos+1]);
        message_pos += 2;
        // flags and blockrows_log take the raw signed byte, so stored values of 0x80 and above
        // read as negative.
        matrix.flags = message[message_pos];
        message_pos ++;
        matrix.blockrows_log = message[message_pos];
        message_pos ++;
        matrix.high_bitmask = bytesToLong(message[message_pos], message[message_pos+1], message[message_pos+2], message[message_pos+3],
        								  message[message_pos+4], message[message_pos+5], message[message_pos+6], message[message_pos+7]);
        
        message_pos += 8;
        matrix.low_bitmask = bytesToLong(message[message_pos], message[message_pos+1], message[message_pos+2], message[message_pos+3],
				  						 message[message_pos+4], message[message_pos+5], message[message_pos+6], message[message_pos+7]);
        message_pos += 8;

        // Reads one 8-byte word per (i, j), so rows must be at least nrows by ncols. With ncols 3,
        // word [1][0] starts at byte 44 + 24 = 68.
        for (int i = 0; i < nrows; i ++)
        	for (int j = 0; j < ncols; j ++)
        	{
        		matrix.rows[i][j] = bytesToLong(message[message_pos], message[message_pos+1], message[message_pos+2], message[message_pos+3],
					 							message[message_pos+4], message[message_pos+5], message[message_pos+6], message[message_pos+7]);
        		message_pos += 8;
        	}
        return matrix;
    }

    /**
     * Checks and decrypts the tagged data and parses it as a matrix. Returns the matrix, or null
     * when a check or the decryption fails.
     */
    public static MzdMatrix retrieve_initial_encoding(String filecontents, String data_tag, String mac_tag) {
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        MzdMatrix ret = null;
        // Only null reaches the caller on failure, so the specific error code is not passed on. A
        // decrypted message shorter than its header claims throws from message_to_gf2matrix
        // instead of returning null.
        if (dm.offset == 0) {
        	ret = message_to_gf2matrix(dm.data);
        }
        return ret;
    }

    /*---------------------------------------------*
     * input bijections handling                   *
     *---------------------------------------------*/
    public static int retrieve_typeIA_input_sbox(String filecontents, String data_tag, String mac_tag, byte[][][][] typeIA_input_sbox) {
        // Returns the retrieve_data_mac code (2000 to 2008) if any check or the decryption fails.
        // Otherwise it returns the 0 or 2100 from the length check, and the table is written only
        // when the result is 0.
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag); 
        int ret = dm.offset;
        if (dm.offset == 0) {
            ret = message_to_typeIA_input_sbox(dm.data, typeIA_input_sbox);
        }
        return ret;
    }
  
    /**
     * Follows the same pattern as retrieve_typeIA_input_sbox, filling typeIAs from a 65536-byte
     * decrypted message.
     */
    public static int retrieve_typeIAs(String filecontents, String data_tag, String mac_tag, byte[][][][] typeIAs) {
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        int ret = dm.offset;
        if (dm.offset == 0) {
            ret = message_to_typeIAs(dm.data, typeIAs);
        }
        return ret;
    }
    
    /**
     * Follows the same pattern, filling typeIV_IAs from a 61440-byte decrypted message.
     */
    public static int retrieve_typeIV_IAs(String filecontents, String data_tag, String mac_tag, byte[][][][][] typeIV_IAs) {
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        int ret = dm.offset;
        if (dm.offset == 0) {
            ret = message_to_typeIV_IAs(dm.data, typeIV_IAs);
        }
        return ret;
    }
    
    /*---------------------------------------------*
     * main rounds, stage II                       *
     *---------------------------------------------*/
    public static int retrieve_typeIIs(String filecontents, String data_tag, String mac_tag, byte[][][][][] typeIIs) {
        // Follows the same pattern, filling typeIIs from a 147456-byte decrypted message.
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        int ret = dm.offset;
        if (dm.offset == 0) {
            ret = message_to_typeIIs(dm.data, typeIIs);
        }
        return ret;
    }
    
    /**
     * Follows the same pattern, filling typeIV_IIs from a 110592-byte decrypted message.
     */
    public static int retrieve_typeIV_IIs(String filecontents, String data_tag, String mac_tag, byte[][][][][][] typeIV_IIs) {
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        int ret = dm.offset;
        if (dm.offset == 0) {
            ret = message_to_typeIV_IIs(dm.data, typeIV_IIs);
        }
        return ret;
    }
    
    /*---------------------------------------------*
     * main rounds, stage III                      *
     *---------------------------------------------*/
    public static int retrieve_typeIIIs(String filecontents, String data_tag, String mac_tag, byte[][][][][] typeIIIs) {
        // Follows the same pattern, filling typeIIIs from a 147456-byte decrypted message.
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        int ret = dm.offset;
        if (dm.offset == 0) {
            ret = message_to_typeIIIs(dm.data, typeIIIs);
        }
        return ret;
    }
    
    /**
     * Follows the same pattern, filling typeIV_IIIs from a 110592-byte decrypted message.
     */
    public static int retrieve_typeIV_IIIs(String filecontents, String data_tag, String mac_tag, byte[][][][][][] typeIV_IIIs) {
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        int ret = dm.offset;
        if (dm.offset == 0) {
            ret = message_to_typeIV_IIIs(dm.data, typeIV_IIIs);
        }
        return ret;
    }
    
    /**
     * Follows the same pattern, filling typeIBs from a 65536-byte decrypted message.
     */
    public static int retrieve_typeIBs(String filecontents, String data_tag, String mac_tag, byte[][][][] typeIBs) {
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        int ret = dm.offset;
        if (dm.offset == 0) {
            ret = message_to_typeIBs(dm.data, typeIBs);
        }
        return ret;
    }
    
    /**
     * Follows the same pattern, filling typeIV_IBs from a 61440-byte decrypted message.
     */
    public static int retrieve_typeIV_IBs(String filecontents, String data_tag, String mac_tag, byte[][][][][] typeIV_IBs) {
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        int ret = dm.offset;
        if (dm.offset == 0) {
            ret = message_to_typeIV_IBs(dm.data, typeIV_IBs);
        }
        return ret;
    }
    
    /*---------------------------------------------*
     * output bijections handling                  *
     *---------------------------------------------*/
    public static MzdMatrix retrieve_final_decoding(String filecontents, String data_tag, String mac_tag) {
        // Takes the same steps as retrieve_initial_encoding: it returns null on any
        // retrieve_data_mac failure and otherwise returns the matrix parsed from the decrypted
        // bytes.
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        MzdMatrix ret = null;
            
        if (dm.offset == 0) {
        	ret = message_to_gf2matrix(dm.data);
        }
        return ret;
    }

    /**
     * Returns 0 only when the MAC check, the decryption and the 512-byte length check all pass;
     * only then is typeIB_output_sbox_inv filled, with masked bytes.
     */
    public static int retrieve_typeIB_output_sbox_inv(String filecontents, String data_tag, String mac_tag, byte[][][][] typeIB_output_sbox_inv) {
        WbByteSlice dm = retrieve_data_mac(filecontents, data_tag, mac_tag);
        int ret = dm.offset;
        if (dm.offset == 0) {
            ret = message_to_typeIB_output_sbox_inv(dm.data, typeIB_output_sbox_inv);
        }
        return ret;
    }

    
    
    /*======================================================*
     *                       data         *
     *======================================================*/
    private final static byte [] outputSboxInvMask = { (byte) 230, 50, (byte) 190, 36, 85, 60, 89, (byte) 136, (byte) 137, 112, 110, (byte) 134, (byte) 189, (byte) 196, (byte) 196, (byte) 137, 17, 122, (byte) 249, (byte) 213, 46, (byte) 242, (byte) 179, (byte) 223, 27, 40, 96, 55, (byte) 202, 109, (byte) 138, 10, (byte) 211, (byte) 204, (byte) 192, 49, (byte) 237, (byte) 172, 20, (byte) 220, (byte) 140, 28, 43, (byte) 202, 69, 92, (byte) 224, 28, 86, 22, 127, (byte) 182, (byte) 237, (byte) 201, (byte) 145, 53, (byte) 153, (byte) 236, 63, 125, 126, 68, 64, (byte) 216, (byte) 171, (byte) 235, 105, (byte) 166, 49, (byte) 143, (byte) 201, (byte) 168, 104, 98, 83, (byte) 217, (byte) 236, 64, 44,
    		          (byte) 224, (byte) 203, (byte) 138, 124, 14, 100, 46, (byte) 224, (byte) 251, (byte) 133, 110, 104, (byte) 174, 46, (byte) 212, 46, 94, (byte) 150, (byte) 215, 122, (byte) 194, (byte) 218, (byte) 189, (byte) 133, (byte) 252, (byte) 229, 43, (byte) 199, 20, 10, (byte) 233, (byte) 216, 4, (byte) 214, 94, (byte) 240, 94, (byte) 140, 58, (byte) 239, (byte) 130, (byte) 229, (byte) 216, (byte) 254, 107, 112, (byte) 212, (byte) 196, 12, 59, 87, 50, 69, 31, (byte) 141, (byte) 219, 106, 74, (byte) 222, (byte) 230, 91, 119, 79, (byte) 149, 57, 95, (byte) 156, 92, (byte) 165, (byte) 221, (byte) 133, (byte) 143, (byte) 153,
    		          65, (byte) 208, (byte) 159, (byte) 211, 93, 125, (byte) 244, (byte) 211, (byte) 195, (byte) 180, 82, 112, (byte) 186, (byte) 216, (byte) 216, (byte) 255, 96, 101, (byte) 144, 12, (byte) 138, (byte) 234, (byte) 146, (byte) 174, (byte) 208, (byte) 202, (byte) 192, 100, 79, 38, 15, (byte) 145, (byte) 163, 126, 107, (byte) 135, (byte) 141, (byte) 135, 43, 35, (byte) 214, (byte) 181, 25, 3, (byte) 225, (byte) 246, 15, 77, 110, 38, 38, 10, 28, (byte) 177, (byte) 128, 20, 15, (byte) 241, (byte) 155, (byte) 154, 89, (byte) 182, 63, 57, (byte) 145, (byte) 140, 3,
    		          (byte) 166, 23, 42, 91, (byte) 235, (byte) 155, (byte) 163, 72, 61, 76, (byte) 191, (byte) 141, 100, 62, 9, (byte) 136, (byte) 179, (byte) 133, 29, (byte) 142, (byte) 154, (byte) 133, (byte) 153, (byte) 237, (byte) 200, (byte) 245, 77, 112, (byte) 226, 19, 32, (byte) 134, (byte) 208, (byte) 148, 29, (byte) 244, (byte) 155, (byte) 188, 70, 30, (byte) 222, 53, (byte) 138, (byte) 229, (byte) 211, 22, 120, 21, (byte) 231, (byte) 156, 38, 109, (byte) 240, 25, (byte) 201, 55, (byte) 237, (byte) 152, (byte) 131, 113, 91, (byte) 179, (byte) 227, (byte) 149, 38, 28, (byte) 154,
    		          (byte) 229, 36, 95, (byte) 230, 91, 39, 82, 48, 36, (byte) 170, (byte) 191, 89, (byte) 173, 7, (byte) 186, 67, 76, 71, 53, 10, 120, (byte) 137, 61, 111, (byte) 147, (byte) 245, 119, (byte) 252, 79, 72, 70, 86, (byte) 158, (byte) 245, 44, 75, 64, (byte) 215, (byte) 220, 9, (byte) 220, 122, (byte) 128, 21, (byte) 177, (byte) 242, (byte) 183, 109, (byte) 220, 79, (byte) 191, 100, 49, (byte) 157, 90, (byte) 171, (byte) 165, 127, (byte) 232, 20, 84, 85, 43, (byte) 140, 16, (byte) 255, 77, (byte) 188, (byte) 141, 47, (byte) 139, (byte) 236, 29, 82,
    		          35, (byte) 147, 0, 9, (byte) 235, 28, 76, 55, 31, 95, 97, (byte) 169, (byte) 232, 76, (byte) 248, 74, 14, 83, (byte) 197, (byte) 237, 99, (byte) 242, (byte) 171, (byte) 177, 104, 2, (byte) 129, (byte) 239, (byte) 150, 50, 118, (byte) 195, (byte) 238, 61, (byte) 251, 43, 45, 72, 77, (byte) 175, 63, 2, (byte) 137, (byte) 172, 95, (byte) 237, 91, 37, 112, 97, 66, 49, 6, (byte) 193, 93, (byte) 252, (byte) 166, 100, (byte) 220, 85, (byte) 182, (byte) 179, (byte) 247, (byte) 221, (byte) 170, (byte) 249, (byte) 130, (byte) 184, (byte) 214, 104, 14,
    		          (byte) 232, (byte) 133, (byte) 214, (byte) 168, 39, (byte) 182, (byte) 164, 31, 96, 23, 101, (byte) 234, (byte) 193, (byte) 171, (byte) 177, (byte) 153, 79, (byte) 174, (byte) 172, (byte) 223, 36, 35, (byte) 199, 49, 46, (byte) 158, 48, (byte) 243, (byte) 145, (byte) 190, 117, 64, (byte) 146, (byte) 218, (byte) 227, 62, 24, 103, 10, 19, (byte) 204, (byte) 139, 8, 93, (byte) 187, 107, (byte) 249, 77, (byte) 155, (byte) 169, 32, 74, (byte) 153, (byte) 148, 69, 52, (byte) 201, (byte) 147, (byte) 201, 49, 22, 60, (byte) 231, 18, (byte) 220, (byte) 165,
    		          (byte) 176, 77, 2, 103, 55, (byte) 136, (byte) 185, (byte) 211, 114, (byte) 188, (byte) 194, (byte) 222, 82, (byte) 233, 79};
    /**
     * A read-only XOR mask for message_to_typeIA_input_sbox. Entry k is combined with message byte
     * k, so the array needs at least 512 entries. outputSboxInvMask above serves the same role for
     * message_to_typeIB_output_sbox_inv.
     */
    private final static byte [] inputSboxMask = { (byte) 143, 63, 113, 49, (byte) 233, (byte) 197, (byte) 160, (byte) 166, (byte) 186, (byte) 154, 100, 111, (byte) 216, 32, (byte) 231, (byte) 154, (byte) 157, 99, 41, (byte) 249, (byte) 188, 120, 46, (byte) 200, 98, (byte) 143, 79, 124, 22, 88, (byte) 171, (byte) 177, (byte) 225, 33, (byte) 190, 62, 54, 60, 34, 110, 29, 46, 105, 96, 45, 23, 37, 126, (byte) 184, (byte) 233, 12, 44, (byte) 204, (byte) 221, 72, (byte) 135, 108, (byte) 170, (byte) 225, 90, (byte) 150, 10, 88, 36,
    		          (byte) 133, (byte) 245, 88, 87, (byte) 189, 45, (byte) 150, (byte) 169, 88, (byte) 130, (byte) 207, (byte) 146, 22, 105, (byte) 237, (byte) 237, (byte) 183, 70, 76, (byte) 188, 18, 7, 42, 17, 113, 123, 51, 24, (byte) 183, (byte) 243, 55, 73, (byte) 194, (byte) 165, (byte) 254, (byte) 190, (byte) 152, 78, 76, (byte) 165, (byte) 209, (byte) 160, (byte) 246, (byte) 228, (byte) 204, (byte) 239, 47, (byte) 213, 36, (byte) 163, (byte) 233, 41, (byte) 231, (byte) 238, 103, (byte) 244, 25, 72, (byte) 231, (byte) 215, (byte) 241, 43, 119, 80, 97, (byte) 152, (byte) 242, 49, 94,
    		          (byte) 217, 19, 51, 114, 15, (byte) 190, (byte) 184, 8, 0, 90, (byte) 167, 6, (byte) 166, 99, 114, 36, 10, 14, 65, (byte) 140, (byte) 218, 27, 55, 60, 75, (byte) 202, (byte) 233, (byte) 168, (byte) 182, (byte) 242, (byte) 241, 39, (byte) 132, 61, (byte) 163, (byte) 162, (byte) 215, (byte) 134, (byte) 236, 0, 115, 96, 82, (byte) 228, 120, (byte) 186, 25, 31, 83, (byte) 174, (byte) 135, 115, 122, 112, 87, 16, 105, 94, 68, 96, 103, 63, (byte) 190, (byte) 139, (byte) 137, (byte) 152, (byte) 197, 72, (byte) 128, 47, (byte) 225, 110, (byte) 162,
    		          (byte) 175, 72, (byte) 200, (byte) 194, 110, 28, (byte) 178, 66, 89, (byte) 216, (byte) 244, (byte) 238, 5, (byte) 217, 101, 30, (byte) 229, 17, (byte) 210, (byte) 147, (byte) 153, (byte) 216, (byte) 163, (byte) 159, 117, (byte) 232, (byte) 206, 18, 26, 119, (byte) 137, 100, 56, 120, 57, (byte) 171, 126, (byte) 253, 52, (byte) 205, (byte) 157, (byte) 195, (byte) 185, (byte) 128, 124, (byte) 220, (byte) 180, (byte) 131, (byte) 141, 127, (byte) 196, (byte) 162, 64, (byte) 254, 5, (byte) 254, (byte) 165, (byte) 221, 27, 21, 37, 14, 9, 17, 107, 81, 63,
    		          (byte) 218, 107, (byte) 186, 125, 110, (byte) 139, 87, (byte) 232, (byte) 247, (byte) 244, (byte) 255, (byte) 243, 46, 7, 63, (byte) 128, 124, (byte) 244, 114, (byte) 202, 94, 117, (byte) 245, (byte) 152, (byte) 145, (byte) 177, (byte) 134, 38, (byte) 129, 56, (byte) 196, 98, 121, 53, (byte) 212, (byte) 229, 27, (byte) 179, 37, 43, (byte) 154, 12, 99, (byte) 156, 57, (byte) 130, (byte) 129, (byte) 204, (byte) 138, (byte) 244, (byte) 242, (byte) 139, (byte) 247, (byte) 184, (byte) 254, 43, 15, (byte) 157, 62, (byte) 152, 12, 15, 65, (byte) 171, 47, 92, 74, 68, 78, 36, 61, (byte) 169, 51,
    		          (byte) 229, (byte) 168, (byte) 165, 59, (byte) 176, (byte) 245, (byte) 242, (byte) 178, 2, (byte) 192, 94, (byte) 130, (byte) 189, 73, 61, (byte) 149, 75, 24, (byte) 151, (byte) 139, (byte) 224, (byte) 184, (byte) 160, 36, (byte) 224, (byte) 158, (byte) 242, (byte) 254, 112, 47, 9, 9, 31, (byte) 238, (byte) 136, 75, (byte) 192, (byte) 203, (byte) 185, 94, 92, (byte) 154, (byte) 221, 53, 83, (byte) 165, (byte) 183, (byte) 173, (byte) 153, 114, (byte) 219, 84, 26, (byte) 153, 74, 0, 65, (byte) 206, (byte) 199, (byte) 163, (byte) 165, 11, 117, (byte) 229, (byte) 218, (byte) 212, 60,
    		          3, 97, (byte) 179, 105, 116, (byte) 195, (byte) 192, 31, (byte) 202, (byte) 204, 100, (byte) 255, 94, (byte) 233, 45, (byte) 156, 65, (byte) 174, (byte) 211, 50, (byte) 235, 126, 92, 28, 53, 84, 96, (byte) 148, 13, (byte) 182, 124, 56, 122, (byte) 196, (byte) 220, (byte) 202, 94, 119, (byte) 244, (byte) 188, 119, (byte) 246, 85, (byte) 255, 47, 25, (byte) 169, (byte) 147, (byte) 168, 12, (byte) 216, 95, (byte) 141, 25, 70, (byte) 199, 44, (byte) 141, 63, (byte) 143, 74, (byte) 210, (byte) 132, 118, 73, (byte) 153, (byte) 248, 36, 3, 56, 117, (byte) 204,
    		          (byte) 246, 34, (byte) 199, 29, 42, (byte) 138, (byte) 198, (byte) 246, 99, 36, (byte) 150, 88, 15, 16, 13, 34, (byte) 128, (byte) 224, 57, 12, (byte) 228, (byte) 208, 13, 110, (byte) 134, 16, 53 };


}
