/*
 * Handles boolean values and boolean[] arrays. A value is built from its text with the Boolean
 * string constructor. An array is written element by element under "elem" with its index, and each
 * element is boxed and marshalled as boolean.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTokenGenerator;

public class BooleanTypeHandler extends PrimitiveTypeHandler {
    
    public BooleanTypeHandler() {
        super(boolean.class, new boolean[0].getClass());
    }

    public Object newInstance(Class<?> type, String value) throws XMLException {
        // The String constructor yields true only for "true" in any letter case. Any other text,
        // null included, gives false.
        return new Boolean(value);
    }

    protected int getArraySize(Object src) {
        return ((boolean[])src).length;
    }

    protected void marshallArrayElements(
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        boolean[] arr = (boolean[])src;
        for (int i = 0; i < arr.length; i++) {
            marshall("elem", i, this.type, new Boolean(arr[i]), gen);
        }
    }

    protected void setArrayElement(Object dest, int index, Object value) throws XMLException {
        boolean[] arr = (boolean[])dest;
        // The value must be a Boolean, or the cast throws ClassCastException.
        arr[index] = ((Boolean)value).booleanValue();
    }
}
