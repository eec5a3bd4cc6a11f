/*
 * Parses an XML Source into an object. It pipes the source through an identity Transformer into a
 * SAXResult whose handler is a StreamParserHandler, then returns the object that handler rebuilt.
 */
package local.tomas.common.xml.impl;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLStreamParser;

public class StreamParserImpl extends XMLStreamParser {
    private Source source;

    public StreamParserImpl(Source source) {
	this.source = source;
    }

    @Override
    public Object parse() throws XMLException {
	TransformerFactory tFactory = TransformerFactory.newInstance();
	try {
	    // An empty value allows no protocol for fetching external DTDs. A factory that does not
	    // recognise the attribute throws IllegalArgumentException, and parsing then continues
	    // without the restriction.
	    tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	} catch (IllegalArgumentException ex) {
	    // factory does not support restricting external DTD access
	}
	Transformer transformer;
	try {
	    transformer = tFactory.newTransformer();
	    transformer.setOutputProperty(OutputKeys.INDENT,"no");
	    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	} catch (TransformerConfigurationException ex) {
	    throw new XMLException("error creating transformer", ex);
	}
	StreamParserHandler handler = new StreamParserHandler();
	try {
	    // The transform drives every SAX event into the handler; errors from the handler surface
	    // as a TransformerException.
	    transformer.transform(source, new SAXResult(handler));
	} catch (TransformerException ex) {
	    throw new XMLException(ex);
	}
	// Null when no element was completed.
	return handler.getResult();
    }
}
