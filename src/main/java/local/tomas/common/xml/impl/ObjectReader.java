/*
 * Adapts one object to the SAX XMLReader interface, so that code reading XML through an XMLReader
 * receives the object as a stream of events. The constructor fixes the object, its class, the root
 * element name and the id generator, and setContentHandler must be called next, because parse
 * sends every event to that handler. parse ignores its InputSource: it opens the document, lets
 * XMLSerializer.marshall emit the object through a TokenGeneratorImpl bound to the handler, and
 * closes the document. close drops every reference, so parse must not be called after it.
 */
package local.tomas.common.xml.impl;

import java.io.IOException;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLIdGenerator;
import local.tomas.common.xml.XMLSerializer;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * SAX reader that sends one object, marshalled by XMLSerializer under a root element, to its
 * content handler.
 */
class ObjectReader implements XMLReader {

    /**
     * Stays null until setContentHandler runs, and parse fails on the first event if it is still
     * null.
     */
    private ContentHandler handler = null;
    private Class type;
    private Object obj;
    private String rootElement;
    private XMLIdGenerator idGenerator;

    public ObjectReader(Class type, Object obj, String rootElement, XMLIdGenerator idGenerator) {
	this.type = type;
	this.obj = obj;
	this.rootElement = rootElement;
	this.idGenerator = idGenerator;
    }

    public void close() {
	handler = null;
	type = null;
	obj = null;
	rootElement = null;
	idGenerator = null;
    }

    @Override
    public ContentHandler getContentHandler() {
	return handler;
    }

    @Override
    public DTDHandler getDTDHandler() {
	return null;
    }

    @Override
    public EntityResolver getEntityResolver() {
	return null;
    }

    @Override
    public ErrorHandler getErrorHandler() {
	return null;
    }

    @Override
    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
	// Any feature name reports false rather than raising SAXNotRecognizedException.
	return false;
    }

    @Override
    public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
	return null;
    }

    @Override
    public void parse(InputSource input) throws IOException, SAXException {
	// An XMLException from marshalling is rethrown as a SAXException, because the XMLReader
	// contract lets parse throw only SAXException or IOException.
	try {
	    handler.startDocument();
	    XMLSerializer.marshall(rootElement, type, obj, new TokenGeneratorImpl("", handler, idGenerator));
	    handler.endDocument();
	} catch (XMLException ex) {
	    throw new SAXException(ex);
	}
    }

    @Override
    public void parse(String systemId) throws IOException, SAXException {
    }

    @Override
    public void setContentHandler(ContentHandler handler) {
	this.handler = handler;
    }

    @Override
    public void setDTDHandler(DTDHandler handler) {
    }

    @Override
    public void setEntityResolver(EntityResolver resolver) {
    }

    @Override
    public void setErrorHandler(ErrorHandler handler) {
    }

    @Override
    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
    }

    @Override
    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
    }

}
