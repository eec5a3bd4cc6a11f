/*
 * Hands both directions to the object itself. Writing passes streamToXML a TokenOutputStream that
 * wraps the generator. Reading passes each child's name and value to setFromXML.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLSerializable;
import local.tomas.common.xml.XMLTokenGenerator;

public class CustomTypeHandler extends DefaultTypeHandler {
    
    /**
     * The bound to XMLSerializable is what makes the casts in both methods hold.
     */
    public CustomTypeHandler(Class<? extends XMLSerializable> type) {
        super(type);
    }

    protected void marshallValue(Class type, Object src, XMLTokenGenerator gen) throws XMLException {
        XMLSerializable obj = (XMLSerializable)src;
        obj.streamToXML(new TokenOutputStream(gen));
    }

    public void setProperty(Object dest, String name, int index, Object value)
            throws XMLException {
        XMLSerializable obj = (XMLSerializable)dest;
        obj.setFromXML(name, value);
    }
}
