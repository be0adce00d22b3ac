/*
 * Allocates rectangular byte arrays of fixed shapes for table-based AES: a 4x4 state, strips, and
 * the typeI, typeII, typeIII and typeIV tables. Each named initializer calls one generic
 * init_arrayN helper with its dimensions, so changing a table's shape means changing only those
 * numbers. Every array is newly allocated and zero-filled, to be filled in by other code.
 */
package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import java.lang.reflect.Array;

public class WbAesUtils
{

	/**
	 * Array.newInstance with a dimensions array allocates every level at once, so no sub-array is
	 * null; a negative dimension throws NegativeArraySizeException.
	 */
	static public byte[][] init_array2(int d1, int d2) {
		int[] dim1 = { d1, d2 };
		return (byte[][]) Array.newInstance(byte.class, dim1);
	}

	static public byte[][][] init_array3(int d1, int d2, int d3) {
		int[] dim1 = { d1, d2, d3 };
		return (byte[][][]) Array.newInstance(byte.class, dim1);
	}

	static public byte[][][][] init_array4(int d1, int d2, int d3, int d4) {
		int[] dim1 = { d1, d2, d3, d4 };
		return (byte[][][][]) Array.newInstance(byte.class, dim1);
	}

	static public byte[][][][][] init_array5(int d1, int d2, int d3, int d4, int d5) {
		int[] dim1 = { d1, d2, d3, d4, d5 };
		return (byte[][][][][]) Array.newInstance(byte.class, dim1);
	}

	static public byte[][][][][][] init_array6(int d1, int d2, int d3, int d4, int d5, int d6) {
		int[] dim1 = { d1, d2, d3, d4, d5, d6 };
		return (byte[][][][][][]) Array.newInstance(byte.class, dim1);
	}

	static public byte[][] init_state() {
		return init_array2(4, 4);
	}

	static public byte[][][] init_strips32() {
		return init_array3(4, 4, 4);
	}

	static public byte[][][] init_strips128() {
		return init_array3(4, 4, 16);
	}

	static public byte[][][][] init_typeIA_input_sbox() {
		return init_array4(4, 4, 2, 16);
	}

	/**
	 * Holds 4*4*256*16 = 65536 bytes.
	 */
	static public byte[][][][] init_typeIAs() {
		return init_array4(4, 4, 256, 16);
	}

	static public byte[][][][][] init_typeIV_IAs() {
		return init_array5(4, 4, 15, 2, 128);
	}

	/**
	 * Holds 9*4*4*256*4 = 147456 bytes; the typeIIIs tables have the same shape.
	 */
	static public byte[][][][][] init_typeIIs() {
		return init_array5(9, 4, 4, 256, 4);
	}

	/**
	 * Holds 9*4*4*3*2*128 = 110592 bytes.
	 */
	static public byte[][][][][][] init_typeIV_IIs() {
		return init_array6(9, 4, 4, 3, 2, 128);
	}

	static public byte[][][][][] init_typeIIIs() {
		return init_array5(9, 4, 4, 256, 4);
	}

	static public byte[][][][][][] init_typeIV_IIIs() {
		return init_array6(9, 4, 4, 3, 2, 128);
	}

	static public byte[][][][] init_typeIBs() {
		return init_array4(4, 4, 256, 16);
	}

	static public byte[][][][][] init_typeIV_IBs() {
		return init_array5(4, 4, 15, 2, 128);
	}

	static public byte[][][][] init_typeIB_output_sbox_inv() {
		return init_array4(4, 4, 2, 16);
	}
}
