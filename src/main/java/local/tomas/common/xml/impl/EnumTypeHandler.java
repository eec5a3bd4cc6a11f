package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTokenGenerator;
import local.tomas.common.xml.XMLTypeHandler;

/**
 * Handles enum constants and enum arrays, written as text.
 */
public class EnumTypeHandler extends XMLTypeHandler {
    public EnumTypeHandler() {
        super(Enum.class, new Enum[0].getClass());
    }

    protected void marshallValue(Class type, Object src, XMLTokenGenerator gen) throws XMLException {
        // Reading matches the constant's name, so the name is written, whatever toString returns.
        gen.charToken(((Enum)src).name());
    }

    protected int getArraySize(Object src) {
        return ((Enum[])src).length;
    }

    protected void marshallArrayElements(
            Class type,
            Object src,
            XMLTokenGenerator gen) throws XMLException {
        Enum[] arr = (Enum[])src;
        for (int i = 0; i < arr.length; i++) {
            marshall("elem", i, this.type, arr[i], gen);
        }
    }

    protected void setArrayElement(Object dest, int index, Object value) throws XMLException {
        Enum[] arr = (Enum[])dest;
        arr[index] = (Enum)value;
    }
    
    public Object newInstance(Class<?> type, String value) throws XMLException {
        // type is the enum class, or the class of a constant with a body, whose superclass is the
        // enum. A name that matches no constant throws IllegalArgumentException.
        final Class<Enum> enumType = (Class<Enum>)(type.isEnum() ? type : type.getSuperclass());
        return Enum.valueOf(enumType, value);
    }
}
