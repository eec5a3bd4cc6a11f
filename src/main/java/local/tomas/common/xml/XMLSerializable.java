package local.tomas.common.xml;

/** Interface for custom XML serialization of data and objects. */
public interface XMLSerializable {
  /**
   * Set value of attribute.
   * @param name name of attribute
   * @param value value
   * @throws XMLException exception
   */
  public void setFromXML(String name, Object value) throws XMLException;

  /**
   * Stream object to XMLOutputStream.
   * @param out XMLOutputStream to receive values
   * @throws XMLException exception
   */
  public void streamToXML(XMLOutputStream out) throws XMLException;
}
