package local.tomas.common.xml;

/**
 * Interface for XML target.
 */
public interface XMLTarget 
{
  /**
   * Write next item to target.
   * 
   * @param index index of token
   * @param rootName root name
   * @param xml text to place under root name
   * @throws XMLException exception
   */
  public void put(int index, String rootName, String xml) throws XMLException;
  
  /**
   * Close target.
   * 
   * @throws XMLException exception
   */
  public void close() throws XMLException;
}
