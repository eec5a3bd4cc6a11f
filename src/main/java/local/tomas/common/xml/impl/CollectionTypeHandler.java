/*
 * Writes a Collection as a start token that carries its concrete class name and size. Each element
 * follows in iterator order under "elem" with a running index, and XMLSerializer marshals each one
 * by its own type. Reading adds every "elem" child to the destination collection in the order the
 * children arrive.
 */
package local.tomas.common.xml.impl;

import java.util.Collection;
import java.util.Iterator;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLSerializer;
import local.tomas.common.xml.XMLTokenGenerator;

public class CollectionTypeHandler extends DefaultTypeHandler {
    
    /**
     * The child name used both when writing elements and when accepting them on read.
     */
    public static final String ELEMENT_FIELD = "elem";

    /**
     * Constructor de <code>CollectionTypeHandler.java</code>.
     */
    public CollectionTypeHandler() {
        super(Collection.class);
    }

    protected void marshallValue(Class type, Object src, XMLTokenGenerator gen) throws XMLException {
        int index = 0;
         // The index counts from 0 in iterator order, so for a Set or other unordered collection
         // the written order is whatever its iterator yields.
         for (Iterator i = ((Collection)src).iterator(); i.hasNext(); ) {
             Object obj = i.next();
             XMLSerializer.marshall(ELEMENT_FIELD, index++, obj,  gen);
         }
     }

    protected void marshallPrefix(
            String name,
            int index,
            Class<?> type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        // Records the concrete class of the collection, not the declared Collection type, together
        // with the element count.
        gen.startToken(name, index, src.getClass().getName(), ((Collection)src).size(), src);
    }

    public void setProperty(Object dest, String name, int index, Object value) throws XMLException {
        // Only "elem" children are accepted. Any other child name throws.
        if (!name.equals(ELEMENT_FIELD)) throw new XMLException("cannot set " + name + " on Collection"); 
        Collection coll = (Collection)dest;
        // The result of add is ignored, so a Set destination silently drops a duplicate element.
        coll.add(value);
    }
}
