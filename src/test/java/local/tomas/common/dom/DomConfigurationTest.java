/*
 * Checks DomConfiguration against the config.xml resource beside this class. It covers XPath
 * lookups of values, value arrays and node arrays, Properties parsed from element text, and
 * sub-configurations, then edits to the live document and its dump, then the errors raised for a
 * bad XPath and for malformed XML. Each test loads a fresh copy, so the element added in one test
 * is not seen by another.
 */
package local.tomas.common.dom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DomConfigurationTest {

    private DomConfiguration load() throws Exception {
        return new DomConfiguration(new File(getClass().getResource("config.xml").toURI()));
    }

    @Test
    public void queriesByXPath() throws Exception {
        DomConfiguration cfg = load();
        assertEquals("80", cfg.getValue("server[@name='alpha']/@port"));
        assertArrayEquals(new String[] { "alpha", "beta" }, cfg.getValueArray("server/@name"));
        Node[] servers = cfg.getNodeArray("server");
        assertEquals(2, servers.length);
        assertEquals("server", servers[1].getNodeName());
        Properties props = cfg.getProperties("props/text()");
        assertEquals("1", props.getProperty("a"));
        assertEquals("two", props.getProperty("b"));
        // The expected value holds non-ASCII letters, so this checks that such characters in the
        // props text pass through getProperties intact.
        assertEquals("\u017dlu\u0165ou\u010dk\u00fd k\u016f\u0148", props.getProperty("c"));
        // XPath positions count from 1, so server[2] is the second server, whose port is 81.
        assertEquals("81", cfg.getSubConfiguration("server[2]").getValue("@port"));
        // Missing paths give null or an empty Properties rather than an exception.
        assertNull(cfg.getValue("missing/@x"));
        assertTrue(cfg.getProperties("missing/text()").isEmpty());
    }

    @Test
    public void addsElementsAndDumps() throws Exception {
        DomConfiguration cfg = load();
        Element e = cfg.createElement("extra");
        e.setAttributeNode(cfg.createAttribute("key", "value"));
        // The new nodes come from the configuration's own document, and the next lookup finds
        // them, so queries run against the edited DOM.
        cfg.getNode(".").appendChild(e);
        assertEquals("value", cfg.getValue("extra/@key"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cfg.dump(new PrintStream(out));
        String text = out.toString("UTF-8");
        assertTrue(text.contains("<extra key=\"value\"/>"), text);
        assertTrue(text.contains("<server name=\"beta\" port=\"81\"/>"), text);
    }

    @Test
    public void malformedInputThrows() throws Exception {
        DomConfiguration cfg = load();
        // The unclosed predicate makes the XPath invalid, and getValue reports that with an
        // unchecked exception.
        assertThrows(RuntimeException.class, () -> cfg.getValue("server[@name="));
        assertThrows(SAXException.class,
                () -> new DomConfiguration(new ByteArrayInputStream("<a><b></a>".getBytes("UTF-8"))));
    }
}
