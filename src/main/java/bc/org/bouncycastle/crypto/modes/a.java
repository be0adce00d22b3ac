package bc.org.bouncycastle.crypto.modes;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;

/**
 * CFB mode (UtilitiesSDKConstants.CIPHER_MODE_CFB) with a feedback size of one full block.
 */
public class a extends CFBBlockCipher
{
    public a(BlockCipher cipher)
    {
        super(cipher, cipher.getBlockSize() * 8);
    }
}
