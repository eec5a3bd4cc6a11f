/*
 * Keeps a static registry of type handlers and picks one for a Java class or class name, then lets
 * it turn an object into tokens on an XMLTokenGenerator. Registered handlers are tried in
 * insertion order and the first whose match accepts the class wins, so a class accepted by an
 * earlier handler never reaches a later one. An array type is resolved by finding the handler for
 * its component type and taking that handler's array handler, repeating for nested arrays. Arrays
 * with no handler for their element type use the Object handler's array handler, and any other
 * unmatched class falls back to the bean handler. The registry is filled once, in the static
 * initializer.
 */
package local.tomas.common.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import local.tomas.common.xml.impl.BeanTypeHandler;
import local.tomas.common.xml.impl.BooleanTypeHandler;
import local.tomas.common.xml.impl.ByteTypeHandler;
import local.tomas.common.xml.impl.CalendarTypeHandler;
import local.tomas.common.xml.impl.CharacterTypeHandler;
import local.tomas.common.xml.impl.CollectionTypeHandler;
import local.tomas.common.xml.impl.CustomTypeHandler;
import local.tomas.common.xml.impl.DateTypeHandler;
import local.tomas.common.xml.impl.DefaultTypeHandler;
import local.tomas.common.xml.impl.DoubleTypeHandler;
import local.tomas.common.xml.impl.EnumTypeHandler;
import local.tomas.common.xml.impl.FloatTypeHandler;
import local.tomas.common.xml.impl.IntegerTypeHandler;
import local.tomas.common.xml.impl.LongTypeHandler;
import local.tomas.common.xml.impl.MapTypeHandler;
import local.tomas.common.xml.impl.ShortTypeHandler;

public class XMLSerializer {

  /**
   * Searched front to back by findTypeHandler and findType, so the order of the add calls below
   * decides which handler wins.
   */
  private static Collection<XMLTypeHandler> handlers =
      new ArrayList<XMLTypeHandler>();
  /**
   * Fallback for non-array classes that no registered handler matches, and for names that cannot
   * be resolved to a class.
   */
  private static XMLTypeHandler defaultHandler;
  /**
   * Not in the registry. It marshalls null values, and its array handler serves arrays whose
   * element type has no registered handler.
   */
  private static XMLTypeHandler objectHandler =
      new DefaultTypeHandler(Object.class);

  static {
    // default primitive types
    handlers.add(new BooleanTypeHandler());
    handlers.add(new CharacterTypeHandler());
    handlers.add(new ByteTypeHandler());
    handlers.add(new ShortTypeHandler());
    handlers.add(new IntegerTypeHandler());
    handlers.add(new LongTypeHandler());
    handlers.add(new FloatTypeHandler());
    handlers.add(new DoubleTypeHandler());
    // data types
    handlers.add(new CalendarTypeHandler());
    handlers.add(new DateTypeHandler());
    // enums
    handlers.add(new EnumTypeHandler());
    // additional type handlers inheriting  
    // DefaultTypeHandler or BeanTypeHandler 
    // or, possibly, implementing their own
    // XMLTypeHandler
    handlers.add(new DefaultTypeHandler(String.class) {
        @Override
        public Object newInstance(Class type, String value) throws XMLException {
          // Text is the value itself, unchanged.
          return value;
        }
      });
    handlers.add(new DefaultTypeHandler(Boolean.class) {
        @Override
        public Object newInstance(Class type, String value) throws XMLException {
          // The Boolean string constructor gives true only for "true" in any letter case; any
          // other text, including null, gives false.
          return new Boolean(value);
        }
      });
    handlers.add(new DefaultTypeHandler(Character.class) {
        @Override
        public Object newInstance(Class type, String value) throws XMLException {
          // Only the first character is kept; empty text throws StringIndexOutOfBoundsException.
          return new Character(value.charAt(0));
        }
      });
    handlers.add(new DefaultTypeHandler(Byte.class) {
        @Override
        public Object newInstance(Class type, String value) throws XMLException {
          // The numeric wrapper constructors parse decimal text and throw NumberFormatException on
          // bad or out-of-range input, e.g. "300" for Byte.
          return new Byte(value);
        }
      });
    handlers.add(new DefaultTypeHandler(Short.class) {
        @Override
        public Object newInstance(Class type, String value) throws XMLException {
          return new Short(value);
        }
      });
    handlers.add(new DefaultTypeHandler(Integer.class) {
        @Override
        public Object newInstance(Class type, String value) throws XMLException {
          return new Integer(value);
        }
      });
    handlers.add(new DefaultTypeHandler(Long.class) {
        @Override
        public Object newInstance(Class type, String value) throws XMLException {
          return new Long(value);
        }
      });
    handlers.add(new DefaultTypeHandler(Float.class) {
        @Override
        public Object newInstance(Class type, String value) throws XMLException {
          return new Float(value);
        }
      });
    handlers.add(new DefaultTypeHandler(Double.class) {
        @Override
        public Object newInstance(Class type, String value) throws XMLException {
          return new Double(value);
        }
      });
    handlers.add(new CollectionTypeHandler());
    handlers.add(new MapTypeHandler());
    handlers.add(new CustomTypeHandler(XMLSerializable.class));
    defaultHandler = new BeanTypeHandler();
  }

  private XMLSerializer() {
  }

  /**
   * For String[][], findTypeHandler finds the String handler, takes its array handler, then that
   * handler's array handler. For Foo[] with no Foo handler, the lookup returns null and the Object
   * handler's array handler is used.
   */
  public static XMLTypeHandler getTypeHandler(Class type) {
    XMLTypeHandler handler = findTypeHandler(type);
    if (handler == null) {
      if (type.isArray()) {
        handler = objectHandler.getArrayTypeHandler();
      } else {
        handler = defaultHandler;
      }
    }
    return handler;
  }

  /**
   * Returns null when no handler fits, leaving the fallback choice to the caller. A null from the
   * component lookup propagates out through every array level.
   */
  private static XMLTypeHandler findTypeHandler(Class type) {
    if (type.isArray()) {
      XMLTypeHandler handler = findTypeHandler(type.getComponentType());
      if (handler != null) {
        handler = handler.getArrayTypeHandler();
      }
      return handler;
    } else {
      Iterator i = handlers.iterator();
      while (i.hasNext()) {
        XMLTypeHandler handler = (XMLTypeHandler) i.next();
        if (handler.match(type)) {
          return handler;
        }
      }
    }
    return null;
  }

  /**
   * Since getTypeHandler(Class) always falls back to a handler, the null check below only matters
   * when the name resolved to no class.
   */
  public static XMLTypeHandler getTypeHandler(String name) {
    Class type = findType(name);
    XMLTypeHandler handler = null;
    if (type != null) {
      handler = getTypeHandler(type);
    }
    if (handler == null) {
      handler = defaultHandler;
    }
    return handler;
  }

  /**
   * Registered handler types are compared by exact class name before Class.forName is tried.
   * Class.forName does not accept primitive names such as "int", so those resolve only through a
   * registered handler's type. Any lookup failure gives null.
   */
  public static Class findType(String name) {
    for (Iterator i = handlers.iterator(); i.hasNext();) {
      XMLTypeHandler handler = (XMLTypeHandler) i.next();
      if (handler.getType().getName().equals(name)) {
        return handler.getType();
      }
    }
    try {
      return Class.forName(name);
    } catch (Exception ex) {}
    return null;
  }

  public static void marshall(String name, int index,
                              Class type, Object src, XMLTokenGenerator gen)
      throws XMLException {
    getTypeHandler(type).marshall(name, index, type, src, gen);
  }

  /**
   * Uses the runtime class rather than a declared type. Null goes to the Object handler with
   * Object.class, since it has no class to inspect.
   */
  public static void marshall(String name, int index,
                              Object src, XMLTokenGenerator gen)
      throws XMLException {
    if (src != null) {
      marshall(name, index, src.getClass(), src, gen);
    } else {
      objectHandler.marshall(name, index, Object.class, null, gen);
    }
  }

  public static void marshall(String name, Class type,
                              Object src, XMLTokenGenerator gen)
      throws XMLException {
    getTypeHandler(type).marshall(name, type, src, gen);
  }

  /**
   * An index of -1 marks a value that is not an array element.
   */
  public static void marshall(String name, Object src, XMLTokenGenerator gen)
      throws XMLException {
    marshall(name, -1, src, gen);
  }
}
