package com.cyvevex.digipass.sdk.models;

/**
 * One crypto application of a DIGIPASS: its fixed settings from the static vector and its
 * counters from the dynamic vector.
 */
public class DigipassApplication {
    /**
     * One-based: fromStaticVector requires the nth application to have index n.
     */
    public byte index;
    public String name;
    public boolean enabled;
    public boolean dpPlus;
    /**
     * The application needs the double-length secret (a second key half at activation).
     */
    public boolean selected;
    public int responseLength;
    public int hostCodeLength;
    public boolean checkDigit;
    /**
     * 0 for decimal output, 1 for hexadecimal output.
     */
    public int outputType;
    public int dataFieldNumber;
    /**
     * Sized 8, so readSettings rejects more than 8 data fields.
     */
    public int[] dataFieldsMinLength = new int[8];
    public int[] dataFieldsMaxLength = new int[8];
    public long eventCounter;
    public long lastTimeUsed;
    /**
     * 1 response only, 2 challenge/response, 3 signature, 4 multi-mode.
     */
    public byte authenticationMode;
    public final Settings settings = new Settings();

    public static class Settings {
        public boolean timeBased;
        public boolean eventBased;
        public boolean extendedTimeStep;
        public boolean modeOverride;
        public boolean challengeMode;
        public boolean tokenDerivable;
        public boolean tokenDerivationExcluded;
        /**
         * Read from 4 unsigned bytes, so the value ranges from 0 to 4294967295.
         */
        public long codeword;
        /**
         * Exponent of the time step: 8 << timeStep seconds (15 << timeStep % 8 when extended).
         */
        public long timeStep;
        public long challengeCheck;
    }
}
