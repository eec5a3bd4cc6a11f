/*
 * Base class for the primitive handlers. It passes both the primitive class and its array class to
 * the superclass, and it writes any value as the toString text of its boxed form. Subclasses add
 * parsing and typed array access.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLTokenGenerator;
import local.tomas.common.xml.XMLTypeHandler;

public abstract class PrimitiveTypeHandler extends XMLTypeHandler {

    protected PrimitiveTypeHandler(Class<?> type, Class<?> arrayType) {
        super(type, arrayType);
    }

    protected void marshallValue(Class type, Object src, XMLTokenGenerator gen) throws XMLException {
        gen.charToken(src.toString());
    }
}
