/*
 * Serializes an object into the given Result by running an identity Transformer, with indented XML
 * output, over a SAXSource whose XMLReader is an ObjectReader. Element ids come from idGenerator.
 * It defaults to this instance's own counter and can be replaced through setIdGenerator before
 * calling put.
 */
package local.tomas.common.xml.impl;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;

import local.tomas.common.xml.XMLIdGenerator;
import local.tomas.common.xml.XMLStreamCreator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StreamCreatorImpl extends XMLStreamCreator implements
		XMLIdGenerator {

	private static final Log log = LogFactory.getLog(StreamCreatorImpl.class);

	private Result result;
	private int lastId = 0;
	private XMLIdGenerator idGenerator = this;

	public StreamCreatorImpl(Result result) {
		this.result = result;
	}

	/**
	 * The first call returns 1. The counter is kept across put calls, so ids do not repeat within
	 * one creator.
	 */
	public int generateId() {
		return ++lastId;
	}

	@Override
	public void put(Class type, Object obj, String rootElement)
			throws SAXException {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		} catch (TransformerConfigurationException ex) {
			throw new SAXException("error creating transformer", ex);
		}

		// The reader is built with whichever generator is current, so setIdGenerator must be
		// called before put to take effect.
		ObjectReader reader = new ObjectReader(type, obj, rootElement,
				idGenerator);

		try {
			transformer.transform(new SAXSource(reader, new InputSource()),
					result);
			// Reached only after a successful transform; on a TransformerException the error is
			// logged and rethrown as a SAXException.
			reader.close();
		} catch (TransformerException ex) {
			log.error("transformation error", ex);
			throw new SAXException("transformation error", ex);
		}
	}

	@Override
	public void setIdGenerator(XMLIdGenerator idGenerator) {
		this.idGenerator = idGenerator;
	}

}
