/*
 * Handles int values and int[] arrays. A value is parsed from its decimal text. An array is
 * written element by element under "elem" with its index, and each element is boxed and marshalled
 * as int.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTokenGenerator;

public class IntegerTypeHandler extends PrimitiveTypeHandler {
    
    public IntegerTypeHandler() {
        super(int.class, new int[0].getClass());
    }

    public Object newInstance(Class<?> type, String value) throws XMLException {
        // Decimal text only. Text outside -2147483648..2147483647, or text like "1.0", throws
        // NumberFormatException.
        return new Integer(value);
    }

    @Override
    protected int getArraySize(Object src) {
        return ((int[])src).length;
    }

    @Override
    protected void marshallArrayElements(
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        int[] arr = (int[])src;
        for (int i = 0; i < arr.length; i++) {
            // Uses this.type, which is int.class, rather than the type parameter.
            marshall("elem", i, this.type, new Integer(arr[i]), gen);
        }
    }

    @Override
    protected void setArrayElement(Object dest, int index, Object value) throws XMLException {
        int[] arr = (int[])dest;
        // The value must be an Integer, or the cast throws ClassCastException.
        arr[index] = ((Integer)value).intValue();
    }
}
