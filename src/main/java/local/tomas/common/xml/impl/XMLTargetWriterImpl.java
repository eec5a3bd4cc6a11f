package local.tomas.common.xml.impl;

import javax.xml.transform.Result;
import javax.xml.transform.sax.SAXResult;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTarget;
import local.tomas.common.xml.XMLTargetWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementation of a XMLTargetWriter
 * 
 * The element and attribute namespace URI is stored in the first row, if present. Following names
 * are stored with "qnm". The "att" are attribute values.
 */
public class XMLTargetWriterImpl extends XMLTargetWriter implements TokenNames {
	
	private int maxValueSize = 128;
 
	/**
	 * Sax Handler
	 * 
	 */
	private class TargetHandler extends DefaultHandler {

		private XMLTarget target;
		private int seq;

		public TargetHandler(XMLTarget target) {
			super();
			this.target = target;
			seq = 0;
		}

		private void insert(String type, String value) throws SAXException {
			try {
				// Pre-increment makes the first row number 1, and numbers rise by one per row
				// within this handler.
				target.put(++seq, type, value);

			} catch (XMLException ex) {
				// SAX callbacks can only throw SAXException, so XMLException is wrapped.
				throw new SAXException(ex);
			}
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// split character data into chunks of at most maxValueSize characters
			while ( length>0 ) {
				// A run longer than maxValueSize becomes several "chr" rows. For example, 300
				// characters with a limit of 128 give rows of 128, 128 and 44 characters. A limit
				// below 1 would keep len at zero or less, so the loop would not advance.
				int len = length;
				if ( len > maxValueSize ) {
					len = maxValueSize;
				}
				insert(CHAR_TYPE, new String(ch, start, len));
				length -= len;
				start += len;
			}
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
		 */
		@Override
		public void endDocument() throws SAXException {
			// The closing "cod" row is written before the target is closed.
			insert(DOC_END_TYPE, null);
			try {
				target.close();
			} catch (XMLException ex) {
				throw new SAXException(ex);
			}
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// A uri row is written only for a non-empty namespace and comes before its qnm.
			if ( uri != null && ! "".equals(uri) ) {
				insert(URI_TYPE, uri);
			}
			insert(QNAME_TYPE, qName);
			insert(END_TOKEN_TYPE, localName);
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#ignorableWhitespace(char[], int, int)
		 */
		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
		 */
		@Override
		public void startDocument() throws SAXException {
			insert(DOC_TYPE, null);
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			// Attribute rows come before the element's own rows. Each attribute is written as an
			// optional uri, then qnm, loc and att.
			int nAttributes = attributes.getLength();
			if ( nAttributes > 0 ) {
				for ( int i=0 ; i<nAttributes ; i++ ) {
					String attUri = attributes.getURI(i);
					if ( attUri != null && ! "".equals(attUri) ) {
						insert(URI_TYPE, attUri);
					}
					insert(QNAME_TYPE, attributes.getQName(i));
					insert(LOCAL_NAME_TYPE, attributes.getLocalName(i));
					insert(ATTRIBUTE_TYPE, attributes.getValue(i));
				}
			}
			if ( uri != null && ! "".equals(uri) ) {
				insert(URI_TYPE, uri);
			}
			insert(QNAME_TYPE, qName);
			insert(START_TOKEN_TYPE, localName);
		}


	}

	@Override
	public Result getResult(XMLTarget target) throws XMLException {
		// Each call creates a new handler, so numbering restarts at 1.
		return new SAXResult(new TargetHandler(target));
	}

	/** Return the value limit size for character data
	 * @return number of maximum characters in one source tuple value.
	 */
	@Override
	public int getMaxValueSize() {
		return maxValueSize;
	}

	/** Set the value limit size for character data
	 * @param maxValueSize number of maximum characters in one source tuple value.
	 */
	@Override
	public void setMaxValueSize(int maxValueSize) {
		this.maxValueSize = maxValueSize;
	}
	
}
