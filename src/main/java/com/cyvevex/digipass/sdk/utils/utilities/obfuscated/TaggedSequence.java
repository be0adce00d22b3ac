package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * An application-specific value built from an element vector. All behaviour comes from
 * ApplicationSpecificValue.
 */
public final class TaggedSequence extends ApplicationSpecificValue
{
    /**
     * Creates an application specific object holding the given
     * <code>ElementVector</code>.
     *
     * @param tagNumber The application specific tag number.
     * @param vector  A <code>ElementVector</code>
     * collection of objects.
     * @see ElementVector
     */
    public TaggedSequence(int tagNumber, ElementVector vector)
    {
        super(tagNumber, vector);
    }
}
