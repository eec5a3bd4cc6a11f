/*
 * Handles short values and short[] arrays. A value is parsed from its decimal text. An array is
 * written element by element under "elem" with its index, and each element is boxed and marshalled
 * as short.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTokenGenerator;

public class ShortTypeHandler extends PrimitiveTypeHandler {

    public ShortTypeHandler() {
        super(short.class, new short[0].getClass());
    }

    public Object newInstance(Class<?> type, String value) throws XMLException {
        // Decimal text only. Text outside -32768..32767, such as "40000", or text that is not a
        // number throws NumberFormatException.
        return new Short(value);
    }

    @Override
    protected int getArraySize(Object src) {
        return ((short[])src).length;
    }

    @Override
    protected void marshallArrayElements(
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        short[] arr = (short[])src;
        for (int i = 0; i < arr.length; i++) {
            // Uses this.type, which is short.class, for every element.
            marshall("elem", i, this.type, new Short(arr[i]), gen);
        }
    }

    @Override
    protected void setArrayElement(Object dest, int index, Object value)
            throws XMLException {
        short[] arr = (short[])dest;
        // The value must be a Short, or the cast throws ClassCastException.
        arr[index] = ((Short)value).shortValue();
    }
}
