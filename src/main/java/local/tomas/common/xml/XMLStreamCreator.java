package local.tomas.common.xml;

import javax.xml.transform.Result;

import local.tomas.common.xml.impl.StreamCreatorImpl;

import org.xml.sax.SAXException;

/**
 * XMLStreamCreator allows creation of XML streams from any Java objects.
 */
public abstract class XMLStreamCreator 
{

  protected XMLStreamCreator() 
  {
  }

  public static XMLStreamCreator createInstance(Result result)
  {
    return new StreamCreatorImpl(result);
  }  
  
  /**
   * Transform Java object into corresponding XML stream.
   * @param clazz java class
   * @param obj java object
   * @param rootElement root element name
   * @throws SAXException exception
   */
  public abstract void put(Class clazz, Object obj, String rootElement) throws SAXException;

  /**
   * Transform Java object into corresponding XML stream.
   * @param obj java object
   * @param rootElement root element name
   * @throws SAXException exception
   */
  public void put(Object obj, String rootElement) throws SAXException
  {
    put(obj.getClass(), obj, rootElement);
  }
  
  /**
   * Set ID generator.
   * @param generator generator of reference IDs
   */
  public abstract void setIdGenerator(XMLIdGenerator generator);
}
