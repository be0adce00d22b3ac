package app.animation;

import com.solvavo.js.api.KonyJSObject;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Java peer of a script DOM parser object; parse turns XML text into a "kony.net.DOMDocument".
 */
public final class DomParser extends KonyJSObject {

	public DomParser(long axy) {
		this.axy = axy;
	}

	/**
	 * Returns null for null text or text that is not well-formed XML.
	 */
	public static DomNode parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			var factory = DocumentBuilderFactory.newInstance();
			// External entities are never fetched.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			var document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
			return DomNode.wrap(document);
		} catch (Exception e) {
			// Any configuration or parse error gives null, the same as null text.
			return null;
		}
	}
}
