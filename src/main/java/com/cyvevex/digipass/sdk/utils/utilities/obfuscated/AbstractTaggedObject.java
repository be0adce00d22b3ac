package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * Base for a tagged value: a tag number, an explicit flag, and a value that may be null.
 */
public abstract class AbstractTaggedObject extends DerValueBase
        implements Activatable {

    /**
     * Whether the tagging is explicit; defaults to <code>true</code>.
     */
    boolean explicit = true;

    /**
     * The tagged value, may be <code>null</code>.
     */
    Asn1Element value = null;

    /**
     * The tag number.
     */
    int tagNo;

    /**
     * Create a tagged object in the explicit form with the given tag number.
     */
    public AbstractTaggedObject(int tagNo, Asn1Element value) {
        this.explicit = true;
        this.tagNo = tagNo;
        this.value = value;
    }

    /**
     * Create a tagged object in the explicit or implicit form with the given tag number.
     * A choice value is always tagged explicitly.
     */
    public AbstractTaggedObject(boolean explicit, int tagNo, Asn1Element value) {
        if (value instanceof ChoiceValue) {
            this.explicit = true;
        } else {
            this.explicit = explicit;
        }
        this.tagNo = tagNo;
        this.value = value;
    }

    @Override
    final boolean asn1Equals(Asn1Value other) {
        if (other instanceof AbstractTaggedObject) {
            AbstractTaggedObject taggedObject = (AbstractTaggedObject) other;

            if (tagNo == taggedObject.tagNo && explicit == taggedObject.explicit) {
                if (this.value == null || taggedObject.value == null) {
                    return this.value == taggedObject.value;
                }
                return this.value.getDERObject().equals(taggedObject.value.getDERObject());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Explicitness is left out of the hash, which still agrees with equals.
        int code = tagNo;

        if (value != null) {
            code ^= value.hashCode();
        }

        return code;
    }

    /**
     * Returns the DER form of the held value, or <code>null</code> if there is none.
     */
    public final Asn1Value getBaseObject() {
        return value != null ? value.getDERObject() : null;
    }

    @Override
    public final Asn1Value toDERObject() {
        return getDERObject();
    }

    @Override
    public String toString() {
        // A null value prints as, for example, "[3]null".
        return "[" + tagNo + "]" + value;
    }

    @Override
    abstract void encode(DerOutput out) throws IOException;
}
