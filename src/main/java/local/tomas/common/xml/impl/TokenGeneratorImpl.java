/*
 * Emits SAX element events to a ContentHandler. startToken opens an element with a fresh id and
 * optional index, type and size attributes; charToken writes text; endToken closes the element.
 * Each started object is remembered by identity together with its id. createRefToken can then emit
 * an empty element whose refid points to that earlier element, instead of writing the object
 * again.
 */
package local.tomas.common.xml.impl;

import java.util.IdentityHashMap;
import java.util.Map;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLIdGenerator;
import local.tomas.common.xml.XMLTokenGenerator;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class TokenGeneratorImpl implements XMLTokenGenerator {

    protected String nsu;
    protected ContentHandler handler;
    protected XMLIdGenerator idGenerator;

    /**
     * Keyed by reference, so equal but distinct objects still get their own elements.
     */
    private Map<Object, Integer> objectMap = new IdentityHashMap<Object, Integer>();

    public TokenGeneratorImpl(String nsu, ContentHandler handler, XMLIdGenerator idGenerator) {
	this.nsu = nsu;
	this.handler = handler;
	this.idGenerator = idGenerator;
    }

    public ContentHandler getHandler() {
	return handler;
    }

    public void setHandler(ContentHandler handler) {
	this.handler = handler;
    }

    public void startToken(String name, int index, String className, int size, Object obj) throws XMLException {
	try {
	    AttributesImpl atts = new AttributesImpl();
	    int id = idGenerator.generateId();
	    atts.addAttribute(nsu, "id", "id", null, String.valueOf(id));
	    // A negative index or size means the attribute is left out; StreamParserHandler treats a
	    // missing attribute as absent.
	    if (index >= 0) {
		atts.addAttribute(nsu, "index", "index", null, String.valueOf(index));
	    }
	    if (className != null) {
		atts.addAttribute(nsu, "type", "type", null, className);
	    }
	    if (size >= 0) {
		atts.addAttribute(nsu, "size", "size", null, String.valueOf(size));
	    }
	    handler.startElement(nsu, name, name, atts);
	    // The object is registered only after startElement succeeds, so a failed start leaves it
	    // unregistered.
	    objectMap.put(obj, new Integer(id));
	} catch (SAXException ex) {
	    throw new XMLException(ex);
	}
    }

    public void startToken(String name, int index, String className, Object obj) throws XMLException {
	// A size of -1 leaves out the size attribute.
	startToken(name, index, className, -1, obj );
    }

    public void endToken(String name) throws XMLException {
	try {
	    handler.endElement(nsu, name, name);
	} catch (SAXException ex) {
	    throw new XMLException(ex);
	}
    }

    public void charToken(String str) throws XMLException {
	try {
	    handler.characters(str.toCharArray(), 0, str.length());
	} catch (SAXException ex) {
	    throw new XMLException(ex);
	}
    }

    /**
     * Returns false when src was never started, so the caller can write it in full. Otherwise it
     * writes an empty element with its own new id and a refid holding the id recorded for src. For
     * example, an object first written with id 3 becomes an element with refid="3".
     */
    public boolean createRefToken(String name, int index, Class type, Object src) throws XMLException {
	Integer refid = objectMap.get(src);
	if (refid == null) {
	    return false;
	} else {
	    try {
		AttributesImpl atts = new AttributesImpl();
		int id = idGenerator.generateId();
		atts.addAttribute(nsu,"id","id",null, String.valueOf(id));
		if (index >= 0) {
		    atts.addAttribute(nsu, "index", "index", null, String.valueOf(index));
		}
		atts.addAttribute(nsu,"refid","refid",null, refid.toString());
		handler.startElement(nsu, name, name, atts);
		handler.endElement(nsu, name, name);
		return true;
	    }
	    catch (SAXException ex) {
		throw new XMLException(ex);
	    }
	}
    }

}
