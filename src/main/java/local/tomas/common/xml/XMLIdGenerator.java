package local.tomas.common.xml;

/**
 * ID generator for XML references
 */
public interface XMLIdGenerator 
{
  /**
   * Generate unique ID for object
   * @return generated ID
   */
  public int generateId();
}
