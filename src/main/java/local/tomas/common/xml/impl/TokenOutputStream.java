/*
 * Adapts XMLOutputStream to a token generator. Each put passes the named value to
 * XMLSerializer.marshall together with gen.
 */
package local.tomas.common.xml.impl;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLOutputStream;
import local.tomas.common.xml.XMLSerializer;
import local.tomas.common.xml.XMLTokenGenerator;

class TokenOutputStream implements XMLOutputStream {

    private XMLTokenGenerator gen;

    public TokenOutputStream(XMLTokenGenerator gen) {
        this.gen = gen;
    }

    @Override
    public void put(String name, Object value) throws XMLException {
        XMLSerializer.marshall(name, value, gen);
    }

}
