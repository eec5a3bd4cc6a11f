/*
 * SAX handler that rebuilds an object graph from elements. Each start pushes a StackEntry. Each
 * end pops it and attaches its value to the parent, through the parent's XMLTypeHandler, or into a
 * HashMap when the parent had no type attribute. Objects are registered by id in objectMap, so an
 * element with refid reuses an earlier instance. The last popped entry is kept in result, so after
 * the root closes getResult returns the root's object.
 */
package local.tomas.common.xml.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLSerializer;
import local.tomas.common.xml.XMLTypeHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class StreamParserHandler extends DefaultHandler {

    private static class StackEntry {

	public String name;
	public String index;
	public Object obj;
	public Class type;
	public XMLTypeHandler handler;
	public String id;

	public StackEntry(String name, String index, Object obj, Class type, XMLTypeHandler handler, String id) {
	    this.name = name;
	    this.index = index;
	    this.obj = obj;
	    this.type = type;
	    this.handler = handler;
	    this.id = id;
	}

    }

    /**
     * Open elements, innermost on top.
     */
    private Stack<StackEntry> stack = new Stack<StackEntry>();
    /**
     * Text collected since the last start or end tag.
     */
    private StringBuffer chars;
    private StackEntry result = null;
    private Map<String,Object> objectMap = new HashMap<String,Object>();

    public StreamParserHandler() {
    }

    private StackEntry pop() {
	return result = stack.pop();
    }

    private StackEntry peek() {
	return stack.peek();
    }

    private void push(String name, String index, Object obj, Class type, XMLTypeHandler handler, String id) {
	stack.push(new StackEntry(name, index, obj, type, handler, id));
	// Cleared on every push, so result only holds an entry once that element and everything inside
	// it has closed.
	result = null;
	if (obj != null) {
	    objectMap.put(id, obj);
	}
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	String id = attributes.getValue("id");
	String refid = attributes.getValue("refid");
	String index = attributes.getValue("index");
	String typeName = attributes.getValue("type");
	String size = attributes.getValue("size");
	Class type = null;
	XMLTypeHandler handler = null;
	Object obj = null;
	// A reference takes the earlier object from objectMap and keeps refid as its id. When the id
	// is unknown, obj and type both stay null.
	if (refid != null) {
	    obj = objectMap.get(refid);
	    if (obj != null) {
		type = obj.getClass();
	    }
	    id = refid;
	} else if (typeName != null) {
	    try {
		type = XMLSerializer.findType(typeName);
		handler = XMLSerializer.getTypeHandler(type);
		if (size != null) {
		    obj = handler.newInstance(type, Integer.parseInt(size));
		}
	    } catch (Exception e) {
		throw new SAXException(e);
	    }
	} else {
	    // An element without a type or refid becomes a map that holds its children's values by
	    // element name, with a null handler.
	    obj = new HashMap();
	}
	push(localName, index, obj, type, handler, id);
	chars = new StringBuffer();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	StackEntry elem = pop();
	StackEntry top;
	try {
	    // A leaf value is built from its text. For example, a typed element with text "42" gets
	    // handler.newInstance(type, "42"), registered under its id.
	    if (elem.obj == null && chars.length() > 0) {
		elem.obj = elem.handler.newInstance(elem.type,
			chars.toString());
		objectMap.put(elem.id, elem.obj);
	    }
	    if (!stack.isEmpty()) {
		top = peek();
		// The parent is created lazily, the first time one of its children closes.
		if (top.obj == null) {
		    top.obj = top.handler.newInstance(top.type);
		    objectMap.put(top.id, top.obj);
		}
		// -1 when the element had no index attribute.
		int index = -1;
		if (elem.index != null) {
		    index = Integer.parseInt(elem.index);
		}
		if (top.handler != null) {
		    top.handler
			    .setProperty(top.obj, elem.name, index, elem.obj);
		} else {
		    ((Map) top.obj).put(elem.name, elem.obj);
		}
	    }
	} catch (XMLException ex) {
	    throw new SAXException(ex);
	} finally {
	    // Reset so the parent's collected text holds only characters that follow its last child.
	    chars = new StringBuffer();
	}
    }

    @Override
    public void characters(char[] ch, int start, int length)
	    throws SAXException {
	// Text outside the root element is ignored.
	if (!stack.isEmpty() && length > 0) {
	    chars.append(ch, start, length);
	}
    }

    public Object getResult() {
	if (result == null) {
	    return null;
	} else {
	    return result.obj;
	}
    }

}
