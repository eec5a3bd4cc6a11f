/*
 * Base handler for reference types. By default it writes a value as its toString text. Arrays are
 * treated as Object[], and each element is marshalled through XMLSerializer under "elem" with its
 * index, so every element picks a handler by its own type. Subclasses override marshallValue and
 * setProperty for structured types.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLSerializer;
import local.tomas.common.xml.XMLTokenGenerator;
import local.tomas.common.xml.XMLTypeHandler;

public class DefaultTypeHandler extends XMLTypeHandler {

    /**
     * Constructor de <code>DefaultTypeHandler.java</code>.
     */
    public DefaultTypeHandler(Class type) {
        super(type);
    }

    protected void marshallValue(Class type, Object src, XMLTokenGenerator gen) throws XMLException {
        // Writes only the text, with no child elements. Types with structure override this method.
        gen.charToken(src.toString());
    }

    protected int getArraySize(Object src) {
        return ((Object[])src).length;
    }

    protected void marshallArrayElements(
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        Object[] arr = (Object[])src;
        for (int i = 0; i < arr.length; i++) {
            // Unlike the primitive handlers, this dispatches each element through XMLSerializer,
            // so an array holding mixed subclasses writes each element with the handler for its
            // own class.
            XMLSerializer.marshall("elem", i, arr[i], gen);
        }
    }

    protected void setArrayElement(Object dest, int index, Object value) throws XMLException {
        Object[] arr = (Object[])dest;
        // A plain store. Because arrays are covariant, a value that does not fit the array's real
        // component type throws ArrayStoreException.
        arr[index] = value;
    }
}
