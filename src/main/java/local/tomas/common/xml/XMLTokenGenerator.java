package local.tomas.common.xml;

/**
 * Interface for XML token generation support.
 */
public interface XMLTokenGenerator {

  /**
   * Create token for intermediate value node.
   * @param name name of param
   * @param index index of param if array element
   * @param type java class name of value node
   * @param value value or instance of simple type
   * @throws XMLException exception
   */
  public void startToken(String name, int index, String type,
                         Object value) throws XMLException;

  /**
   * Create token for intermediate value node.
   * @param name name of param
   * @param index index of param if array element
   * @param type java class name of value node
   * @param size size of node if node is array
   * @param value value or instance of simple type
   * @throws XMLException exception
   */
  public void startToken(String name, int index, String type,
                         int size, Object value) throws XMLException;

  /**
   * Create token for end of value node.
   * @param name name of param
   * @throws XMLException exception
   */
  public void endToken(String name) throws XMLException;

  /**
   * Create token for java primitive char type.
   * @param value char value
   * @throws XMLException exception
   */
  public void charToken(String value) throws XMLException;

  /**
   * Create token referencing previously serialized node.
   * @param name name of param
   * @param index index of param if array element
   * @param type java class of value node
   * @param value value or instance of simple type
   * @return true if a reference token was created
   * @throws XMLException exception
   */
  public boolean createRefToken(String name, int index,
                                Class type, Object value) throws XMLException;
}
