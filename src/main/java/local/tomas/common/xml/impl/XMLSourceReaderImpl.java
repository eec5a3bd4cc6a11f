/*
 * Turns an XMLSource of type and value items back into SAX events by exposing it as an XMLReader
 * inside a SAXSource. When a transformer parses that source, parse(InputSource) drains the items
 * in order. Each item is dispatched by its type to a Processor, which either fires a
 * ContentHandler event or stores a uri, qName, localName or attribute for the next element event.
 * Those name parts and attributes must therefore come before the start or end token they belong
 * to. The source is closed once reading ends or fails.
 */
package local.tomas.common.xml.impl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLSource;
import local.tomas.common.xml.XMLSourceItem;
import local.tomas.common.xml.XMLSourceReader;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class XMLSourceReaderImpl extends XMLSourceReader implements TokenNames {

    /**
     * Holds the pending name parts and attributes between items. The setters for DTD, entity and
     * error handlers, features and properties ignore their arguments, and the matching getters
     * return false or null.
     */
    private class SourceHandler implements XMLReader {

	private ContentHandler handler = null;
	private XMLSource source;
	/**
	 * Reset to an empty string after each element or attribute event, so a value applies only to
	 * the next one.
	 */
	private String uri = "";
	private String qName = null;
	private String localName = null;
	private AttributesImpl attributes = new AttributesImpl();
	private Map<String, Processor> processors;

	private abstract class Processor {
	    public abstract void process(String value) throws SAXException;
	}

	public SourceHandler(XMLSource source) throws SAXException {
	    this.source = source;
	    this.processors = new HashMap<String, Processor>();
	    // The processors call handler, so setContentHandler must be called before parse; a
	    // transformer does this when it reads the SAXSource.
	    processors.put(DOC_TYPE, new Processor() {
		@Override
		public void process(String value) throws SAXException {
		    handler.startDocument();
		}
	    });
	    processors.put(DOC_END_TYPE, new Processor() {
		@Override
		public void process(String value) throws SAXException {
		    handler.endDocument();
		}
	    });
	    processors.put(CHAR_TYPE, new Processor() {
		@Override
		public void process(String value) throws SAXException {
		    handler.characters(value.toCharArray(), 0, value.length());
		}
	    });
	    // The item value is the local name. The pending attributes, uri and qName are reset in a
	    // finally block, so a failed event does not carry them into the next element.
	    processors.put(START_TOKEN_TYPE, new Processor() {
		@Override
		public void process(String value) throws SAXException {
		    try {
			handler.startElement(uri, value, qName, attributes);
		    } finally {
			attributes = new AttributesImpl();
			uri = "";
			qName = null;
		    }
		}
	    });
	    processors.put(END_TOKEN_TYPE, new Processor() {
		@Override
		public void process(String value) throws SAXException {
		    try {
			// Attributes are not reset here, since the start token already consumed them.
			handler.endElement(uri, value, qName);
		    } finally {
			uri = "";
			qName = null;
		    }
		}
	    });
	    processors.put(ATTRIBUTE_TYPE, new Processor() {
		@Override
		public void process(String value) throws SAXException {
		    try {
			// The attribute uses the uri, qName and localName from earlier items. For example, the
			// items loc "id", qnm "id", att "3" and then tok "item" produce an item element with
			// id="3".
			attributes.addAttribute(uri, localName, qName, null, value);
		    } finally {
			uri = "";
			qName = null;
			localName = null;
		    }
		}
	    });
	    processors.put(URI_TYPE, new Processor() {
		@Override
		public void process(String value) throws SAXException {
		    uri = value;
		}
	    });
	    processors.put(QNAME_TYPE, new Processor() {
		@Override
		public void process(String value) throws SAXException {
		    qName = value;
		}
	    });
	    processors.put(LOCAL_NAME_TYPE, new Processor() {
		@Override
		public void process(String value) throws SAXException {
		    localName = value;
		}
	    });
	}

	private void process(String type, String value) throws SAXException {
	    // Looks up the processor by the item's type tag from TokenNames.
	    processors.get(type).process(value);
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
	    return false;
	}

	@Override
	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
	    return null;
	}

	@Override
	public void parse(InputSource input) throws IOException, SAXException {
	    try {
		try {
		    XMLSourceItem item;
		    while ((item = source.next()) != null) {
			process(item.getType(), item.getValue());
		    }
		} finally {
		    // Closes the source whether the loop ends normally or throws.
		    source.close();
		}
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

    @Override
    public Source getSource(XMLSource source) throws XMLException {
	try {
	    // Builds a new reader for each call, so each returned source replays its XMLSource once.
	    return new SAXSource(new SourceHandler(source), new InputSource());
	} catch (SAXException e) {
	    throw new XMLException(e);
	}
    }

}
