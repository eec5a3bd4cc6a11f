/*
 * Handles double values and double[] arrays. A value is parsed from its text. An array is written
 * element by element under "elem" with its index, and each element is boxed and marshalled as
 * double.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTokenGenerator;

public class DoubleTypeHandler extends PrimitiveTypeHandler {
    
    public DoubleTypeHandler() {
        super(double.class, new double[0].getClass());
    }

    public Object newInstance(Class<?> type, String value) throws XMLException {
        // Accepts the forms that Double.toString writes, such as "1.5E10", "NaN" and "-Infinity",
        // so written values read back unchanged. Bad text throws NumberFormatException.
        return new Double(value);
    }

    protected int getArraySize(Object src) {
        return ((double[])src).length;
    }

    protected void marshallArrayElements(
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        double[] arr = (double[])src;
        for (int i = 0; i < arr.length; i++) {
            // Uses this.type, which is double.class, for every element.
            marshall("elem", i, this.type, new Double(arr[i]), gen);
        }
    }

    protected void setArrayElement(Object dest, int index, Object value) throws XMLException {
        double[] arr = (double[])dest;
        // The value must be a Double, or the cast throws ClassCastException.
        arr[index] = ((Double)value).doubleValue();
    }
}
