package local.tomas.common.xml;

/**
 * Stream of named items used for custom XML serialization.
 */
public interface XMLOutputStream 
{
  /**
   * Write next item to the stream.
   *  
   * @param name name of item
   * @param value value
   * @throws XMLException exception
   */
  public void put(String name, Object value) throws XMLException;
}
