package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * A SEQUENCE read with indefinite length; it is written back in DER form.
 */
public class BerSequences extends DerSequences {

    BerSequences(ElementVector vector, boolean set) {
        super(vector, set);
    }

    /**
     * Always a SEQUENCE, never a SET; the set parsers call the constructor directly.
     */
    public static BerSequences fromVector(ElementVector vector) {
        return new BerSequences(vector, false);
    }
}
