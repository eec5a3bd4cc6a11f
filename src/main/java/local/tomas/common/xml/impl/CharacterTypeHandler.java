/*
 * Handles char values and char[] arrays. A value is taken from the first character of its text. An
 * array is written element by element under "elem" with its index, and each element is boxed and
 * marshalled as char.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTokenGenerator;

public class CharacterTypeHandler extends PrimitiveTypeHandler {
    
    public CharacterTypeHandler() {
        super(char.class, new char[0].getClass());
    }

    public Object newInstance(Class<?> type, String value) throws XMLException {
        // Only the first character is kept: "ab" gives 'a'. An empty string throws
        // StringIndexOutOfBoundsException.
        return new Character(value.charAt(0));
    }

    protected int getArraySize(Object src) {
        return ((char[])src).length;
    }

    protected void marshallArrayElements(
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        char[] arr = (char[])src;
        for (int i = 0; i < arr.length; i++) {
            // Uses this.type, which is char.class, for every element regardless of the type
            // parameter.
            marshall("elem", i, this.type, new Character(arr[i]), gen);
        }
    }

    protected void setArrayElement(Object dest, int index, Object value) throws XMLException {
        char[] arr = (char[])dest;
        // The value must be a Character, or the cast throws ClassCastException.
        arr[index] = ((Character)value).charValue();
    }
}
