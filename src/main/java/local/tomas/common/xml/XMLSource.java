package local.tomas.common.xml;

/**
 * Interface for XML source.
 */
public interface XMLSource 
{
  /** 
   * Get next item from source.
   * 
   * @return item
   * @throws XMLException exception
   */
  public XMLSourceItem next() throws XMLException;
  
  /**
   * Close source.
   * @throws XMLException exception
   */
  public void close() throws XMLException;
}
