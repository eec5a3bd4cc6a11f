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
   * @param type type of item
   * @param value value of item
   * @throws XMLException exception
   */
  public void put(int index, String type, String value) throws XMLException;
  
  /**
   * Close target.
   * 
   * @throws XMLException exception
   */
  public void close() throws XMLException;
}
