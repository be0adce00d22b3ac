/*
 * Stores a bit matrix over GF(2) as rows of 64-bit words, where column col sits in word
 * (offset+col)/64 at bit (offset+col)%64, counting from the least significant bit. Accessors read,
 * write, xor and clear single bits or short runs of bits. Conversion helpers pack an integer's
 * bits, most significant first, into consecutive cells. mul_array_by_matrix combines these: it
 * spreads input bytes down a one-column vector, multiplies this matrix by that vector through
 * _mzd_mul_va into a fresh result matrix, and packs the result column back into bytes.
 */
package com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix;

import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.BerParser;

import java.lang.reflect.Array;

public class MzdMatrix {
    /**
     * Flag bits combine in flags; the constructor only ever sets mzd_flag_nonzero_excess (2), and
     * mzd_is_windowed tests bits 1 and 4.
     */
    public static final byte mzd_flag_multiple_blocks = 32;
    public static final byte mzd_flag_nonzero_excess = 2;
    public static final byte mzd_flag_nonzero_offset = 1;
    public static final byte mzd_flag_windowed_ownsblocks = 16;
    public static final byte mzd_flag_windowed_zeroexcess = 8;
    public static final byte mzd_flag_windowed_zerooffset = 4;
    public static final int mzd_paddingwidth = 3;
    public byte blockrows_log;
    public int ncols;
    public int nrows;
    public long high_bitmask = 0;
    public long low_bitmask = 0;
    public byte flags = 0;
    public short offset = 0;
    public int offset_vector = 0;
    public int row_offset = 0;
    public int rowstride;
    public long[][] rows;
    public int width;

    public MzdMatrix(int nrows, int ncols) {
        this.nrows = nrows;
        this.ncols = ncols;
        // Words per row, rounded up: 128 columns give 2 and 130 columns give 3.
        this.width = ((ncols + 63) / 64) + 0;
        // Odd widths of 3 or more get one spare word, so 130 columns give width 3 and rowstride 4.
        if (this.width >= 3 && (this.width & 1) != 0) {
            this.rowstride = this.width + 1;
        } else {
            this.rowstride = this.width;
        }
        if (this.width == 1) {
            this.high_bitmask = BerParser.lowBitsMask(ncols);
            this.low_bitmask = BerParser.lowBitsMask(ncols);
        } else {
            this.high_bitmask = BerParser.lowBitsMask(ncols % 64);
            this.low_bitmask = -1L;
        }
        // nonzero_excess is set when the last word's mask is not all ones, meaning that word is
        // only partly used by columns.
        if (this.high_bitmask != -1) {
            this.flags = (byte) 2;
        } else {
            this.flags = (byte) 0;
        }
        this.offset = (short) 0;
        this.offset_vector = 0;
        this.row_offset = 0;
        // Each row gets ncols words, which is never fewer than width.
        this.rows = (long[][]) Array.newInstance(Long.TYPE, nrows, ncols);
    }

    public int mzd_is_windowed() {
        // Nonzero when either the nonzero_offset bit (1) or the windowed_zerooffset bit (4) is
        // set.
        return this.flags & 5;
    }

    public int mzd_read_bit(int row, int col) {
        // With offset 0, column 70 reads word 1, bit 6.
        return (int) ((this.rows[row][(this.offset + col) / 64] >>> ((this.offset + col) % 64)) & 1);
    }

    public void mzd_write_bit(int row, int col, int data) {
        long[] row_words = this.rows[row];
        int i = (this.offset + col) / 64;
        // -(long)data is all ones for 1 and zero for 0, so the target bit is set or cleared; data
        // is expected to be 0 or 1.
        row_words[i] = (row_words[i] & (~(1L << ((this.offset + col) % 64)))) | ((1L << ((this.offset + col) % 64)) & (-(long) data));
    }

    public void mzd_xor_bits(int row, int colbegin, int length, long data) {
        int startblock = (this.offset + colbegin) % 64;
        int endblock = startblock + (length - 1);
        int wi = (this.offset + colbegin) / 64;
        this.rows[row][wi] = this.rows[row][wi] ^ (data << startblock);
        // A run that passes bit 63 spills into the next word; for example, startblock 60 with
        // length 8 gives endblock 67, and the next word is xored with data>>>4.
        if (endblock > 63) {
            long[] row_words = this.rows[row];
            row_words[wi + 1] = row_words[wi + 1] ^ (data >>> (64 - startblock));
        }
    }

    public void mzd_clear_bits(int row, int colbegin, int length) {
        // Mask of length low ones; length should be 1 to 64, because Java treats a shift of 64 as
        // 0.
        long mask = -1L >>> (64 - length);
        int startblock = (this.offset + colbegin) % 64;
        int endblock = startblock + (length - 1);
        int wi = (this.offset + colbegin) / 64;
        this.rows[row][wi] = this.rows[row][wi] & (~(mask << startblock));
        if (endblock > 63) {
            this.rows[row][wi + 1] = this.rows[row][wi + 1] & (~(mask >>> (64 - startblock)));
        }
    }

    public long mzd_read_bits(int x, int y, int length) {
        int spot = (this.offset + y) % 64;
        int word = (this.offset + y) / 64;
        long temp = 0;
        // Within one word, the left shift drops bits above the run and the right shift below drops
        // bits beneath it; for example, spot 4 and length 8 shift left by 52 and then right by 56,
        // leaving columns y..y+7 in bits 0..7.
        if (length + spot <= 64) {
            temp = this.rows[x][word] << (64 - (spot + length));
        } else {
            long temp2 = this.rows[x][word + 1] << ((64 - spot) - length);
            temp = temp2 | (this.rows[x][word] >>> (spot + length - 64));
        }
        long temp3 = temp >>> (64 - length);
        return temp3;
    }

    public void mzd_set_ui(int value) {
        // Equals -1L<<offset, which selects the bits from offset upward in the first word.
        long mask_begin = -1L << (64 - (64 - this.offset));
        long mask_end = BerParser.lowBitsMask((this.ncols + this.offset) % 64);
        if (this.width == 1) {
            // Single-word rows are cleared one bit at a time through mzd_write_bit.
            for (int i = 0; i < this.nrows; i++) {
                for (int j = 0; j < this.ncols; j++) {
                    mzd_write_bit(i, j, 0);
                }
            }
            return;
        }
        for (int i = 0; i < this.nrows; i++) {
            long[] row_start = this.rows[i];
            // The first word keeps its bits below offset, middle words are zeroed, and the last
            // word keeps only the bits outside mask_end.
            row_start[0] = row_start[0] & (-1 ^ mask_begin);
            for (int j = 1; j < this.width - 1; j++) {
                this.rows[i][j] = 0;
            }
            long[] row_end = this.rows[i];
            row_end[this.width - 1] = row_end[this.width - 1] & (-1 ^ mask_end);
        }
    }

    /**
     * For every set bit (i,j) of C, word 0 of row j of A, masked with
     * BerParser.lowBitsMask(this.ncols%64), is xored into word 0 of this row i. Each result row is
     * therefore C's row times A over GF(2), and only the first word of each row takes part.
     */
    public void _mzd_mul_va(MzdMatrix C, MzdMatrix A, int clear) {
        if (clear > 0) {
            mzd_set_ui(0);
        }
        int i = 0;
        int l = C.nrows;
        int k = C.ncols;
        while (i < l) {
            int j = 0;
            while (j < k) {
                if (C.mzd_read_bit(i, j) > 0) {
                    this.rows[i][0] ^= A.rows[j][0] & BerParser.lowBitsMask(this.ncols % 64);
                }
                j++;
            }
            i++;
        }
    }

    public void mzd_mul_naive(MzdMatrix A, MzdMatrix B) {
        _mzd_mul_va(A, B, 1);
    }

    public void scalar2matrix_offset(int data, int bitcount, int row, int col) {
        // Bits are written most significant first, and j restarts at col on every row; for
        // example, 0xA5 with bitcount 8 in a one-column matrix fills rows row..row+7 with
        // 1,0,1,0,0,1,0,1.
        int mask = 0 + 1;
        for (int i = row; i < this.nrows && bitcount > 0; i++) {
            for (int j = col; j < this.ncols && bitcount > 0; j++) {
                mzd_write_bit(i, j, (data >>> (bitcount - mask)) & mask);
                bitcount--;
            }
        }
    }

    public int matrix2scalar_offset(int length, int nrows_offset, int ncols_offset) {
        int i = nrows_offset;
        int row_count = this.nrows;
        int j = ncols_offset;
        int l = this.ncols;
        int k = 0;
        // Reads cells in the same order as scalar2matrix_offset, so the first cell becomes bit
        // length-1 of the result.
        while (i < row_count && length > 0) {
            int temp_i = i;
            int j2 = j;
            while (j2 < l && length > 0) {
                k |= (1 & mzd_read_bit(temp_i, j2)) << (length - 1);
                length--;
                j2++;
            }
            i++;
        }
        return k;
    }

    public void byte2vector_offset(byte data, int row) {
        scalar2matrix_offset(data, 8, row, 0);
    }

    public byte vector2byte_offset(int row) {
        return (byte) matrix2scalar_offset(8, row, 0);
    }

    public byte[] mul_array_by_matrix(byte[] input_byte) {
        int index = 0;
        int subindex = 0;
        // Only nrows/8 input bytes are read, and input_byte must hold at least that many; byte i
        // fills vector rows 8i..8i+7.
        int row_byte = this.nrows / 8;
        MzdMatrix temp_mat = new MzdMatrix(this.nrows, 1);
        for (int i = 0; i < row_byte; i++) {
            temp_mat.byte2vector_offset(input_byte[i], index);
            index += 8;
        }
        MzdMatrix temp_mat2 = new MzdMatrix(this.nrows, temp_mat.ncols);
        // Result bit i is the parity of row i of this matrix ANDed with the vector; this.ncols
        // must not exceed nrows, because the vector has only nrows rows.
        temp_mat2.mzd_mul_naive(this, temp_mat);
        byte[] array_output = new byte[row_byte];
        for (int i2 = 0; i2 < row_byte; i2++) {
            array_output[i2] = temp_mat2.vector2byte_offset(subindex);
            subindex += 8;
        }
        return array_output;
    }

    public byte[] mul_array_by_matrix_128x128(byte[] input_byte) {
        // Sizes come from this matrix, so a 128x128 matrix takes 16 bytes and returns 16.
        return mul_array_by_matrix(input_byte);
    }
}
