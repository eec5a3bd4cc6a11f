/*
 * Base for per-type marshalling. marshall emits a reference token if the generator creates one;
 * otherwise it emits a start token, the subclass-written value and an end token, and null emits a
 * start token with a null value followed by an end token. Each handler owns an array handler: if
 * its arrayType is its own type it serves as its own, otherwise an inner ArrayTypeHandler hands
 * array size, element marshalling, element setting and array creation back to the outer handler's
 * abstract methods. Instances are built by reflection, through a public int constructor when
 * sizing, or from text in subclasses.
 */
package local.tomas.common.xml;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

import local.tomas.common.xml.impl.DefaultTypeHandler;

public abstract class XMLTypeHandler {
  /**
   * Default arrayType used by the one-argument constructor.
   */
  private static Class objectArrayClass = new Object[0].getClass();

  /**
   * Signature that newInstance(type, size) looks for: a public constructor taking one int, such as
   * ArrayList(int).
   */
  private static final Class[] constructorSignature = { int.class };

  /** Handler for arrays, delegating element access to the outer handler. */
  private class ArrayTypeHandler
      extends DefaultTypeHandler {

    /**
     * Being an inner class, each instance is bound to the handler that created it, and every
     * XMLTypeHandler.this call reaches that outer handler.
     */
    public ArrayTypeHandler(Class<?> type) {
      super(type);
    }

    @Override
    protected void marshallPrefix(String name, int index,
                                  Class<?> type, Object src, XMLTokenGenerator gen)
        throws XMLException {
      // The runtime class goes into the token, so an int[] records "[I". The size comes from the
      // outer handler.
      gen.startToken(name, index, src.getClass().getName(),
                     XMLTypeHandler.this.getArraySize(src), src);
    }

    @Override
    public Object newInstance(Class<?> type) throws XMLException {
      // Arrays need a length, so creating one without a size is rejected.
      throw new XMLException("newInstance() on array");
    }

    @Override
    public Object newInstance(Class<?> type, int size) throws XMLException {
      // type is the array class. For String[] and size 3, the outer newArray receives String.class
      // and 3 and gives a new String[3].
      return XMLTypeHandler.this.newArray(type.getComponentType(), size);
    }

    @Override
    protected void marshallValue(Class type, Object src, XMLTokenGenerator gen)
        throws XMLException {
      XMLTypeHandler.this.marshallArrayElements(type, src, gen);
    }

    @Override
    public void setProperty(Object dest, String name, int index, Object value)
        throws XMLException {
      // The property name is ignored and the value is stored by index.
      XMLTypeHandler.this.setArrayElement(dest, index, value);
    }
  }

  protected String name;
  protected Class<?> type;
  protected Class<?> arrayType;
  protected XMLTypeHandler arrayTypeHandler;

  /**
   * When arrayType equals type, as for a handler built for Object[] with the default arrayType,
   * the handler is its own array handler.
   */
  protected XMLTypeHandler(Class<?> type, Class<?> arrayType) {
    name = type.getName();
    this.type = type;
    this.arrayType = arrayType;
    if (arrayType.equals(type)) {
      arrayTypeHandler = this;
    } else {
      arrayTypeHandler = new ArrayTypeHandler(arrayType);
    }
  }

  protected XMLTypeHandler(Class<?> type) {
    this(type, objectArrayClass);
  }

  public Class<?> getArrayType() {
    return arrayType;
  }

  public XMLTypeHandler getArrayTypeHandler() {
    return arrayTypeHandler;
  }

  public String getName() {
    return name;
  }

  public Class<?> getType() {
    return type;
  }

  /**
   * Accepts the type and its subclasses or implementers. Boxed and primitive types do not match
   * each other: Integer.class.isAssignableFrom(int.class) is false.
   */
  public boolean match(Class<?> type) {
    return this.type.isAssignableFrom(type);
  }

  /**
   * Needs an accessible no-argument constructor; any reflection failure is wrapped in
   * XMLException.
   */
  public Object newInstance(Class<?> type) throws XMLException {
    try {
      return type.newInstance();
    } catch (Exception ex) {
      throw new XMLException(ex);
    }
  }

  /**
   * The base handler always throws; handlers that build values from text override this.
   */
  public Object newInstance(Class<?> type, String value) throws XMLException {
    throw new XMLException(name + ".newInstance(\"" + value
                           + "\") not implemented");
  }

  /**
   * For ArrayList and 10, the int constructor is found and new ArrayList(10) is returned. A class
   * without one fails the lookup and falls back to the no-argument path; failures inside the
   * constructor are wrapped in XMLException.
   */
  public Object newInstance(Class<?> type, int size) throws XMLException {
    Constructor constructor = null;
    try {
      constructor = type.getConstructor(constructorSignature);
    } catch (Exception ex) {
    }
    if (constructor == null) {
      return newInstance(type);
    } else {
      Object[] argList =  { new Integer(size) };
      try {
        return constructor.newInstance(argList);
      } catch (Exception ex) {
        throw new XMLException(ex);
      }
    }
  }

  /**
   * type is the element type, not the array class.
   */
  public Object newArray(Class<?> type, int size) throws XMLException {
    return Array.newInstance(type, size);
  }

  /**
   * The reference check comes first, so an object the generator already knows becomes a reference
   * token and is not marshalled again. Null values skip both the reference check and the value
   * body.
   */
  public void marshall(String name, int index, Class<?> type, Object src,
                       XMLTokenGenerator gen) throws XMLException {
    if (src == null) {
      marshallNullPrefix(name, index, type, gen);
      marshallNullSuffix(name, type, gen);
    } else {
      if (!marshallRef(name, index, type, src, gen)) {
        marshallPrefix(name, index, type, src, gen);
        marshallValue(type, src, gen);
        marshallSuffix(name, type, gen);
      }
    }
  }

  public void marshall(String name, Class<?> type, Object src,
                       XMLTokenGenerator gen)
      throws XMLException {
    marshall(name, -1, type, src, gen);
  }

  public boolean marshallRef(String name, int index,
                              Class<?> type, Object src, XMLTokenGenerator gen)
      throws XMLException {
    return gen.createRefToken(name, index, type, src);
  }

  protected void marshallNullPrefix(String name, int index, Class<?> type,
                                    XMLTokenGenerator gen) throws XMLException {
    gen.startToken(name, index, type.getName(), null);
  }

  protected void marshallNullSuffix(String name, Class<?> type,
                                    XMLTokenGenerator gen) throws XMLException {
    gen.endToken(name);
  }

  protected void marshallPrefix(String name, int index, Class<?> type,
                                Object src, XMLTokenGenerator gen)
      throws XMLException {
    // A primitive declared type keeps its own name, e.g. "int" rather than the boxed src's
    // java.lang.Integer. Otherwise the runtime class is used, so a subclass instance records its
    // own class.
    Class t;
    if (type.isPrimitive()) {
      t = type;
    } else {
      t = src.getClass();
    }
    gen.startToken(name, index, t.getName(), src);
  }

  protected void marshallSuffix(String name, Class<?> type,
                                XMLTokenGenerator gen) throws XMLException {
    gen.endToken(name);
  }

  protected abstract void marshallValue(Class type, Object src,
                                        XMLTokenGenerator gen)
      throws XMLException;

  protected abstract int getArraySize(Object src);

  protected abstract void marshallArrayElements(Class type, Object src,
                                                XMLTokenGenerator gen)
      throws XMLException;

  protected abstract void setArrayElement(Object dest, int index, Object value)
      throws XMLException;

  /**
   * Rejects every property here; the array handler overrides this to set elements by index, and
   * other handlers may override it too.
   */
  public void setProperty(Object dest, String name, int index, Object value)
      throws XMLException {
    throw new XMLException("Cannot set property " + name + " on " +
                           type);
  }

}
