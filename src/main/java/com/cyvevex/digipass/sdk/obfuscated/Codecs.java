package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Number and digit conversions shared by the activation and code generation.
 */
public final class Codecs {

    private Codecs() {
    }

    public static final class Encoding {

        private Encoding() {
        }

        /**
         * Decimal to hexadecimal, ten digits at a time: each group of 10 digits gives the 8 hex
         * characters of its 32-bit value, and a shorter last group of n digits gives
         * (8n + 9) / 10 characters. For example "0000000255" gives "000000FF".
         */
        public static String encode(String decimal) {
            StringBuffer buffer = new StringBuffer();
            // An empty string gives "". Any non-digit makes parseLong throw NumberFormatException.
            for (int i = 0; i < decimal.length(); i += 10) {
                String group = decimal.substring(i, Math.min(i + 10, decimal.length()));
                String hex = Long.toHexString(Long.parseLong(group)).toUpperCase();
                // Ten digits give 8 characters, and three digits give (24 + 9) / 10 = 3.
                int width = (group.length() * 8 + 9) / 10;
                for (int pad = hex.length(); pad < width; pad++) {
                    buffer.append('0');
                }
                buffer.append(hex);
            }
            return buffer.toString();
        }

        /**
         * The low 32 bits, unsigned.
         */
        public static long normalize(long value) {
            return value & 0xFFFFFFFFL;
        }

        /**
         * Big-endian unsigned value of length bytes (at most 8).
         */
        public static long toLong(byte[] bytes, int offset, int length) {
            long value = 0;
            for (int i = offset; i < offset + length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending into the value.
                value = (value << 8) | (bytes[i] & 0xFF);
            }
            return value;
        }

        /**
         * The low 32 bits as 4 big-endian bytes.
         */
        public static byte[] toBytes(long value) {
            // Higher bits are dropped, e.g. 0x100000001 gives 00 00 00 01.
            return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
        }

        /**
         * The value of an ASCII hex digit (either case), or -1.
         */
        public static byte digitValue(byte ascii) {
            // Any other byte, including negative ones, falls through to -1.
            if (ascii >= '0' && ascii <= '9') {
                return (byte) (ascii - '0');
            }
            if (ascii >= 'A' && ascii <= 'F') {
                return (byte) (ascii - 'A' + 10);
            }
            if (ascii >= 'a' && ascii <= 'f') {
                return (byte) (ascii - 'a' + 10);
            }
            return -1;
        }
    }
}
