/*
 * Exposes a W3C DOM node to the script VM as a scripting object. The VM reads properties through
 * getTable by name, and each answer comes from the wrapped node. Node results are wrapped again
 * through the VM factory, so nested nodes come back as the same kind of object. Child lists and
 * attribute maps are built into fresh LuaTable values on each read.
 */
package app.animation;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DomNode extends KonyJSObject {

	private Node node = null;

	public DomNode(Object object, long axy) {
		this.node = (Node) object;
		this.axy = axy;
	}


	
	/**
	 * Returns null for any node that is not a Document, and also when fetching the root element
	 * throws.
	 */
	private DomNode wrapDocumentElement() {
		try {
			if (node instanceof Document) {
				return wrap(((Document)node).getDocumentElement());
			}
		} catch (Exception e) {

		}
		return null;
	}


	/**
	 * Starts with n itself and skips forward over non-element nodes such as text, returning null
	 * when no element is left.
	 */
	private static Node nextElement(Node n) {
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return n;
	}


	/**
	 * Null stays null. Otherwise the VM creates an object in the DOM document namespace, and
	 * DomNodeLibrary.createInstance builds it as a DomNode around javaNode.
	 */
	public static DomNode wrap(Object javaNode) {
		return javaNode != null ? ((DomNode) KonyJSVM.createJSObject("kony.net.DOMDocument", new Object[] {javaNode})) : null;
	}


	/**
	 * Nodes that are neither Document nor Element yield an empty table; matching descendants are
	 * added in the order the NodeList gives.
	 */
	final LuaTable selectByTagName(String tagName) {
		var nodeList = (NodeList) null;
		if (node instanceof Document) {
			nodeList = ((Document)node).getElementsByTagName(tagName);
		} else if(node instanceof Element) {
			nodeList = ((Element)node).getElementsByTagName(tagName);
		} 
		var nodes = new LuaTable();
		if (nodeList != null) {
			var i = 0;
			for (var length = nodeList.getLength(); i < length; ++i) {
				nodes.add(wrap(nodeList.item(i)));
			}			
		}
		return nodes;
	}
	

	@Override
	public final Object getTable(Object name) {
		var ret = (Object)null;
		// Unknown property names match no case and return null.
		switch(((String)name).intern()) {
		case "nodeName":
			ret = node.getNodeName();
			break;
		case "documentElement":
			ret = wrapDocumentElement();
			break;
		case "textContent":
			ret = node.getTextContent();
			break;
		case "firstElementChild":
			ret = wrap(nextElement(node.getFirstChild()));
			break;
		case "nextElementSibling":
			ret = wrap(nextElement(node.getNextSibling()));
			break;
		case "parentNode":
			ret = wrap(node.getParentNode());
			break;
		case "childNodes":
			var nodes = new LuaTable();
			ret = nodes;
			var childNodes = node.getChildNodes();
			if (childNodes != null) {
				var i = 0;				
				for (var length = childNodes.getLength(); i < length; ++i) {
					nodes.add(wrap(childNodes.item(i)));
				}			
			}
			break;
		case "attributes":
			var map = new LuaTable();
			var namedNodeMap = (NamedNodeMap) null;
			// For a Document, the root element's attributes are read, because the Document node
			// itself carries none.
			if (node instanceof Document) {
				namedNodeMap = ((Document) node).getDocumentElement().getAttributes();
			} else if(node instanceof Element) {
				namedNodeMap = node.getAttributes();
			} 
			if (namedNodeMap != null) {
				var i = 0;				
				for (var length = namedNodeMap.getLength(); i < length; ++i) {
					var attr = (Attr) namedNodeMap.item(i);
					map.setTable(attr.getName(), attr.getValue());
				}
			}
			ret = map;
			break;
		}
		return ret;
	}

}
