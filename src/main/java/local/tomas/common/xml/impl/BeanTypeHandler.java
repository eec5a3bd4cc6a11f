/*
 * Writes any object as a JavaBean. Each readable property except "class" is read by reflection and
 * passed to XMLSerializer.marshall under the property name. Reading goes through setProperty,
 * which calls the property's setter when there is one. Otherwise, if the value is a Collection, it
 * calls a singular add method once per element, and getAddMethod derives that method's name from
 * the plural property name. Reflection failures are wrapped in XMLException.
 */
package local.tomas.common.xml.impl;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLSerializer;
import local.tomas.common.xml.XMLTokenGenerator;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class BeanTypeHandler extends DefaultTypeHandler {

    /**
     * One zero-length argument array, reused for every getter call.
     */
    private static final Object[] emptyArgList = new Object[0];

    public BeanTypeHandler() {
        super(Object.class);
    }

    protected void marshallValue(Class type, Object src, XMLTokenGenerator gen) throws XMLException {
        PropertyDescriptor[] propDesc = PropertyUtils.getPropertyDescriptors(type);
        for (int i = 0; i < propDesc.length; i++) {
            Method readMethod = propDesc[i].getReadMethod();
            if (readMethod != null) {
                try {
                    String name = propDesc[i].getName();
                    // skip class property
                    if ("class".equals(name)) continue;
                    // Any exception the getter throws arrives wrapped in InvocationTargetException
                    // and is rethrown as XMLException.
                    Object value = readMethod.invoke(src, emptyArgList);
                    Class valueType;
                    // A non-null value is marshalled by its runtime class, so a subclass stored in
                    // a property is written with its own properties. A null value has no class, so
                    // the declared property type is used instead.
                    if (value != null) {
                        valueType = value.getClass();
                    } else {
                        valueType = propDesc[i].getPropertyType();
                    }
                    XMLSerializer.marshall(name, valueType, value, gen);
                } catch (IllegalArgumentException e) {
                    throw new XMLException(e);
                } catch (InvocationTargetException e) {
                    throw new XMLException(e);
                } catch (IllegalAccessException e) {
                    throw new XMLException(e);
                }
            }
        }
    }

    public void setProperty(Object dest, String name, int index, Object value) throws XMLException {
        PropertyDescriptor propDesc = null;
        try {
            // Lookup failures are swallowed on purpose. A missing descriptor leads to the
            // add-method path or to the final exception.
            propDesc = PropertyUtils.getPropertyDescriptor(dest, name);
        } catch (Exception ex) {}
        Method writeMethod = null;
        if (propDesc != null) {
            writeMethod = propDesc.getWriteMethod();
        }
        if (writeMethod != null) {
            Object argList[] = new Object[] { value };
            try {
                writeMethod.invoke(dest, argList);
            } catch (Exception ex) {
                throw new XMLException(ex);
            }
        } else {
            if (value instanceof Collection) {
                Collection coll = (Collection)value;
                String methodName = getAddMethod(name);
                if (methodName != null) {
                    // An empty collection returns with nothing called, because there is no first
                    // element to choose an add method from.
                    if (coll.isEmpty()) return;
                    // The first element's runtime class chooses the add method, and that one
                    // method then receives every element. For example, a first element of type
                    // String looks for addX(String) or a method whose parameter is assignable from
                    // String.
                    Class[] elementTypes = new Class[] { coll.iterator().next().getClass() };
                    writeMethod = MethodUtils.getMatchingAccessibleMethod(dest.getClass(), methodName, elementTypes);
                    if (writeMethod != null) {
                        Object argList[] = new Object[1];
                        try {
                            for (Iterator i = coll.iterator(); i.hasNext(); ) {
                                argList[0] = i.next();
                                writeMethod.invoke(dest, argList);
                            }
                        } catch (Exception ex) {
                            throw new XMLException(ex);
                        }
                        return;
                    }
                }
            }
            // Reached when there is no setter and the value is not a Collection, the name does not
            // end in "s", or no matching add method exists.
            throw new XMLException("cannot set property " + name + " on " + type);
        }
    }

    /**
     * Checks "ies" before "s" so that "entries" gives "addEntry" rather than "addEntrie". Further
     * examples: "boxes" gives "addBox", "classes" gives "addClass", "items" gives "addItem", and
     * "data" gives null.
     */
    private String getAddMethod(String name) {
        if (name.endsWith("ies")) {
            return "add" + name.substring(0,1).toUpperCase() +
                    name.substring(1, name.length() - 3) + "y";
        } else if (name.endsWith("ses") || name.endsWith("xes")) {
            return "add" + name.substring(0,1).toUpperCase() +
                    name.substring(1, name.length() - 2);
        } else if (name.endsWith("s")) {
            return "add" + name.substring(0,1).toUpperCase() +
                    name.substring(1, name.length() - 1);
        } else {
            return null;
        }
    }
}
