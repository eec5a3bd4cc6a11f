package local.tomas.common.xml;

/** Checked exception thrown, and wrapped, by the XML library. */
public class XMLException extends Exception {
  public XMLException(String message) {
    super(message);
  }

  public XMLException(Throwable cause) {
    super(cause);
  }

  public XMLException(String message, Throwable cause) {
    super(message, cause);
  }
}
