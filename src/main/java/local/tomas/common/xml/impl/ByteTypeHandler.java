/*
 * Handles byte values and byte[] arrays. A value is parsed from its decimal text. An array is
 * written element by element under "elem" with its index, and each element is boxed and marshalled
 * by this handler as byte.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTokenGenerator;

public class ByteTypeHandler extends PrimitiveTypeHandler {
    
    public ByteTypeHandler() {
        super(byte.class, new byte[0].getClass());
    }

    public Object newInstance(Class<?> type, String value) throws XMLException {
        // Parses decimal text. Text outside -128..127, or text that is not a number, throws an
        // unwrapped NumberFormatException. For example, "200" fails.
        return new Byte(value);
    }

    @Override
    protected int getArraySize(Object src) {
        return ((byte[])src).length;
    }

    @Override
    protected void marshallArrayElements(
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        byte[] arr = (byte[])src;
        for (int i = 0; i < arr.length; i++) {
            // Uses this.type, which is byte.class, rather than the type parameter, which here
            // describes the array.
            marshall("elem", i, this.type, new Byte(arr[i]), gen);
        }
    }

    @Override
    protected void setArrayElement(Object dest, int index, Object value) throws XMLException {
        byte[] arr = (byte[])dest;
        // The value must be a Byte, or the cast throws ClassCastException.
        arr[index] = ((Byte)value).byteValue();
    }
}
