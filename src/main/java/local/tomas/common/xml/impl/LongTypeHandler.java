/*
 * Handles long values and long[] arrays. A value is parsed from its decimal text. An array is
 * written element by element under "elem" with its index, and each element is boxed and marshalled
 * as long.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTokenGenerator;

public class LongTypeHandler extends PrimitiveTypeHandler {
    public LongTypeHandler() {
        super(long.class, new long[0].getClass());
    }

    public Object newInstance(Class<?> type, String value) throws XMLException {
        // Decimal text only. Text outside the long range, or text that is not a number, throws
        // NumberFormatException.
        return new Long(value);
    }

    protected int getArraySize(Object src) {
        return ((long[])src).length;
    }

    protected void marshallArrayElements(
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        long[] arr = (long[])src;
        for (int i = 0; i < arr.length; i++) {
            // Uses this.type, which is long.class, for every element.
            marshall("elem", i, this.type, new Long(arr[i]), gen);
        }
    }

    protected void setArrayElement(Object dest, int index, Object value) throws XMLException {
        long[] arr = (long[])dest;
        // The value must be a Long, or the cast throws ClassCastException.
        arr[index] = ((Long)value).longValue();
    }
}
