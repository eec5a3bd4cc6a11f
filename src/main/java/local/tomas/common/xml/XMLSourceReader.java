/*
 * Factory for readers that present the items of an XMLSource as a JAXP Source; createReader always
 * returns an XMLSourceReaderImpl.
 */
package local.tomas.common.xml;

import javax.xml.transform.Source;

import local.tomas.common.xml.impl.XMLSourceReaderImpl;

public abstract class XMLSourceReader {
  protected XMLSourceReader() {
  }

  public static XMLSourceReader createReader() {
    return new XMLSourceReaderImpl();
  }

  public abstract Source getSource(XMLSource source) throws XMLException;
}
