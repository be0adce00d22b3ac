package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The elements of a constructed value, in order.
 */
public class ElementVector {
    /**
     * Keeps insertion order; both encoding and equality depend on it.
     */
    final List<Asn1Element> elements = new ArrayList<Asn1Element>();

    public void add(Asn1Element element) {
        elements.add(element);
    }

    public Asn1Element get(int index) {
        return elements.get(index);
    }

    /**
     * The DER encodings of the elements, one after the other.
     */
    byte[] getEncoded() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Asn1Element element : elements) {
            // Parsers among the elements are loaded here, which reads their content from the
            // stream.
            bytes.write(element.getDERObject().getEncoded());
        }
        return bytes.toByteArray();
    }
}
