/*
 * Writes a Map as a start token that carries its concrete class name and size. One "entry" child
 * follows per entry, in entrySet iteration order. The nested entry handler writes each entry as a
 * "key" child and a "value" child. On reading, each entry must arrive as a Map from which the key
 * and value are looked up under those two names and put into the destination.
 */
package local.tomas.common.xml.impl;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLSerializer;
import local.tomas.common.xml.XMLTokenGenerator;
import local.tomas.common.xml.XMLTypeHandler;

public class MapTypeHandler extends DefaultTypeHandler {

    public static final String ENTRY_FIELD = "entry";
    public static final String KEY_FIELD = "key";
    public static final String VALUE_FIELD = "value";

    /**
     * Handles a single entry. The key and the value are each marshalled through XMLSerializer, so
     * each one is written with the handler for its own runtime type.
     */
    private static class MapEntryHandler extends DefaultTypeHandler {
        public MapEntryHandler() {
            super(Entry.class);
        }

        protected void marshallValue(Class type, Object src, XMLTokenGenerator gen) throws XMLException {
            Entry entry = (Entry)src;
            XMLSerializer.marshall(KEY_FIELD, entry.getKey(), gen);
            XMLSerializer.marshall(VALUE_FIELD, entry.getValue(), gen);
        }
        
        protected void marshallPrefix(
            String name,
            int index,
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
            // Passes null where the map prefix passes a class name, and passes no size, because an
            // entry is read back as a key/value pair and never rebuilt as an Entry.
            gen.startToken(name, index, null, src);
        }
    }

    /**
     * One entry handler per map handler, reused for every entry.
     */
    private XMLTypeHandler entryHandler = new MapEntryHandler();

    /**
     * Constructor de <code>MapTypeHandler.java</code>.
     */
    public MapTypeHandler() {
        super(Map.class);
    }

    protected void marshallValue(Class type, Object src, XMLTokenGenerator gen) throws XMLException {
        int index = 0;
         for (Iterator i = ((Map)src).entrySet().iterator(); i.hasNext(); ) {
             Entry entry = (Entry)i.next();
             // The index counts from 0 in entrySet order.
             entryHandler.marshall(ENTRY_FIELD, index++, Entry.class, entry, gen);
         }
     }

    protected void marshallPrefix(
            String name,
            int index,
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        gen.startToken(name, index, src.getClass().getName(), ((Map)src).size(), src);
    }

    public void setProperty(
            Object dest,
            String name,
            int index,
            Object value) throws XMLException {
        // Only "entry" children are accepted. Any other child name throws.
        if (!name.equals(ENTRY_FIELD)) throw new XMLException("cannot set " + name + " on Map"); 

        // The value must be a Map. If "key" or "value" is missing from it, get returns null in
        // that place. A later entry whose key equals an earlier one replaces the earlier value
        // through put.
        final Map v = (Map)value;
        ((Map)dest).put(v.get(KEY_FIELD), v.get(VALUE_FIELD));
    }
}
