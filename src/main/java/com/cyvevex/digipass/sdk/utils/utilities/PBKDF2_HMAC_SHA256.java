/*
 * Derives key bytes from a password and salt with PBKDF2 over HMAC-SHA256. Each output block is
 * the XOR of a chain of HMACs keyed by the password. The MAC and the scratch block are fields that
 * every call on the instance reuses, so calls on one instance must not overlap.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class PBKDF2_HMAC_SHA256 {
    private final Mac mac = new HMac(new SHA256Digest());
    private final int macSize = this.mac.getMacSize();
    private final byte[] block = new byte[this.macSize];

    public byte[] generateDerivedKey(byte[] password, byte[] salt, int iterationCounter, int outputLength) {
        // The buffer is rounded up to whole MAC blocks. For example, outputLength 40 with macSize
        // 32 gives k = 2 and a 64-byte buffer, which is cut back to 40 bytes at the end.
        byte[] key = new byte[((((outputLength + this.macSize) - 1) / this.macSize) * this.macSize)];
        int  k = ((outputLength + this.macSize) - 1) / this.macSize;
         byte[] INT = new byte[4];

        // Block indices start at 1, not 0, and are appended to the salt as four big-endian bytes.
        for (int i = 1; i <= k; i++) {
            // big-endian block index
            INT[0] = (byte) (i >> 24);
            INT[1] = (byte) (i >>> 16);
            INT[2] = (byte) (i >>> 8);
            INT[3] = (byte) i;

            // j is where this block's 32 bytes start in key; the XOR loop below also writes from
            // this offset.
            int j = (i - 1) * this.macSize;
            KeyParameter keyParameters = new KeyParameter(password);
            this.mac.init(keyParameters);
            // A null salt is skipped, so the first HMAC then covers only the block index.
            if (salt != null) {
                this.mac.update(salt, 0, salt.length);
            }
            this.mac.update(INT, 0, INT.length);
            this.mac.doFinal(this.block, 0);
            System.arraycopy(this.block, 0, key, j, this.block.length);

            // The first HMAC was already copied into key, so iterationCounter 1 (or less) adds
            // nothing more. Each later round feeds the previous HMAC back in and XORs it into the
            // block.
            for (int r = 1; r < iterationCounter; r++) {
                this.mac.init(keyParameters);
                this.mac.update(this.block, 0, this.block.length);
                this.mac.doFinal(this.block, 0);
                // accumulate each iteration into the current output block
                for (int n = 0; n != this.block.length; n++) {
                    int l = n + j;
                    key[l] = (byte) (key[l] ^ this.block[n]);
                }
            }
        }
        // Bytes past outputLength in the last block are dropped.
        byte[] byteArray = new byte[outputLength];
        System.arraycopy(key, 0, byteArray, 0, outputLength);
        return byteArray;
    }
}
