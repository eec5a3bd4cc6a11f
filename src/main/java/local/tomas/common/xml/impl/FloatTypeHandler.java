/*
 * Handles float values and float[] arrays. A value is parsed from its text. An array is written
 * element by element under "elem" with its index, and each element is boxed and marshalled as
 * float.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTokenGenerator;

public class FloatTypeHandler extends PrimitiveTypeHandler {

    public FloatTypeHandler() {
        super(float.class, new float[0].getClass());
    }

    public Object newInstance(Class<?> type, String value) throws XMLException {
        // Parses like Double but rounds to float, so "1e40" becomes Infinity. Text that is not a
        // number throws NumberFormatException.
        return new Float(value);
    }

    protected int getArraySize(Object src) {
        return ((float[])src).length;
    }

    protected void marshallArrayElements(
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        float[] arr = (float[])src;
        for (int i = 0; i < arr.length; i++) {
            // Uses this.type, which is float.class, for every element.
            marshall("elem", i, this.type, new Float(arr[i]), gen);
        }
    }

    protected void setArrayElement(Object dest, int index, Object value) throws XMLException {
        float[] arr = (float[])dest;
        // The value must be a Float, or the cast throws ClassCastException.
        arr[index] = ((Float)value).floatValue();
    }
}
