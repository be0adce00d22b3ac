package bc.org.bouncycastle.crypto.modes;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;

/**
 * CTR mode (UtilitiesSDKConstants.CIPHER_MODE_CTR): the block counter is the initial vector,
 * incremented after each block.
 */
public class b extends SICBlockCipher
{
    public b(BlockCipher cipher)
    {
        super(cipher);
    }
}
