/*
 * Exposes four one-byte tag arrays, 0xA0, 0xA1, 0xB0 and 0xB1, through the nested Tags class to
 * every implementer.
 */
package com.cyvevex.digipass.sdk.models;

public interface TagConstants {
    final class Tags{
        public static final byte[] TAG_A0 = new byte[]{(byte) 0xA0};
        public static final byte[] TAG_A1 = new byte[]{(byte) 0xA1};
        public static final byte[] TAG_B0 = new byte[]{(byte) 0xB0};
        public static final byte[] TAG_B1 = new byte[]{(byte) 0xB1};
    }
}
