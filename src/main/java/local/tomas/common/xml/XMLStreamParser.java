package local.tomas.common.xml;

import javax.xml.transform.Source;

import local.tomas.common.xml.impl.StreamParserImpl;

/**
 * XMLStreamParser allows creation of Java objects from XML streams.
 * 
 * @see XMLStreamCreator
 */
public abstract class XMLStreamParser 
{
  protected XMLStreamParser()
  {
  }

  public static XMLStreamParser createInstance(Source source)
  {
    return new StreamParserImpl(source);
  }  
  
  public abstract Object parse() throws XMLException;
}
