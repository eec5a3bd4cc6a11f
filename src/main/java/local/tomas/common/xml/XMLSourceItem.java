package local.tomas.common.xml;

/**
 * Interface for one item of XML source.
 */
public interface XMLSourceItem {
  /**
   * Get item type.
   * @return item type
   * @throws XMLException exception
   */
  public String getType() throws XMLException;
  
  /**
   * Get value of item.
   * @return value of item
   * @throws XMLException exception
   */
  public String getValue() throws XMLException;
}
