/*
 * Wraps a DOM node and answers XPath queries against it, returning nodes, node values, arrays of
 * either, nested configurations, or Properties parsed from a node's text. Each parsing constructor
 * passes its input through the createFrom overloads: a URL or File is opened as a stream, the
 * stream is wrapped in an InputSource, and Xerces parses it into a document whose root element
 * becomes the context node. Each query has a static form that takes an explicit context node and
 * an instance form that uses root. XPath failures surface as unchecked RuntimeExceptions that keep
 * the original cause.
 */
package local.tomas.common.dom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DomConfiguration {
    
    /**
     * Context node for every instance query; getSubConfiguration passes the result of getNode
     * through unchanged, so this is null when the path matched nothing.
     */
    protected Node root = null;
    
    public DomConfiguration(Node root) {
        this.root = root;
    }

    public DomConfiguration(URL url) throws IOException, SAXException {
        this(createFrom(url));
    }

    public DomConfiguration(File file) throws IOException, SAXException {
        this(createFrom(file));
    }

    public DomConfiguration(InputStream in) throws SAXException, IOException {
        this(createFrom(in));
    }

    public DomConfiguration(InputSource in) throws SAXException, IOException {
        this(createFrom(in));
    }

    /**
     * The stream is opened and closed here, and the finally block closes it even when parsing
     * throws.
     */
    private static Node createFrom(URL url) throws IOException, SAXException {
        InputStream in = url.openStream();
        Node result;
        try {
            result = createFrom(in);
        } finally {
            in.close();
        }
        return result;
    }

    private static Node createFrom(File file) throws IOException, SAXException {
        InputStream in = new FileInputStream(file);
        Node result;
        try {
            result = createFrom(in);
        } finally {
            in.close();
        }
        return result;
    }

    /**
     * The caller's stream is not closed on this path, so a stream given to the InputStream
     * constructor stays owned by the caller.
     */
    private static Node createFrom(InputStream in)
            throws SAXException, IOException {
        return createFrom(new InputSource(in));
    }

    private static Node createFrom(InputSource source)
            throws SAXException, IOException {
        DOMParser parser = new DOMParser();
        // do not resolve external entities
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.parse(source);
        // The document element, not the Document, is returned, so relative paths start under the
        // root element: for <config><server><port>80</port></server></config>, the path
        // "server/port" selects the port element.
        return parser.getDocument().getDocumentElement();
    }

    /**
     * Runs an identity transform of root with indentation and a UTF-8 encoding declaration. Any
     * failure's stack trace goes to the same stream, and the stream is flushed in both cases.
     */
    public void dump(PrintStream out) {
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            Source source = new DOMSource(root);
            Result result = new StreamResult(out);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(source, result);
        } catch (Exception ex) {
            ex.printStackTrace(out);
        }
        out.flush();
    }

    /**
     * The new element belongs to root's document but is not attached anywhere; the caller must
     * append it.
     */
    public Element createElement(String tagName) {
        return root.getOwnerDocument().createElement(tagName);
    }

    public Attr createAttribute(String name, String value) {
        Attr attr = root.getOwnerDocument().createAttribute(name);
        attr.setValue(value);
        return attr;
    }

    public Node getNode(String path) {
        return getNode(root, path);
    }

    public Node[] getNodeArray(String path) {
        return getNodeArray(root, path);
    }

    /**
     * Copies the XPath NodeList into an array; a path that matches nothing gives a zero-length
     * array.
     */
    public static Node[] getNodeArray(Node node, String path) {
        try {
            NodeList nl = XPathAPI.selectNodeList(node, path);
            int l = nl.getLength();
            Node[] result = new Node[l];
            for (int i = 0; i < l; i++) {
                result[i] = nl.item(i);
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public String getValue(String path) {
        return getValue(root, path);
    }

    /**
     * Returns null when nothing matched. Element nodes have a null DOM node value, so
     * "server/port" yields null, while "server/port/text()" yields "80".
     */
    public static String getValue(Node node, String path) {
        Node found = getNode(node, path);
        if (found == null) {
            return null;
        }
        return found.getNodeValue();
    }

    public String[] getValueArray(String path) {
        return getValueArray(root, path);
    }

    /**
     * Gives one entry per matched node, holding that node's DOM value under the same
     * element-versus-text rule as getValue.
     */
    public static String[] getValueArray(Node node, String path) {
        Node[] nodes = getNodeArray(node, path);
        String[] result = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            result[i] = (nodes[i] != null ? nodes[i].getNodeValue() : null);
        }
        return result;
    }

    /**
     * Returns the first matching node, or null when none matches.
     */
    public static Node getNode(Node node, String path) {
        try {
            return XPathAPI.selectSingleNode(node, path);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The matched node is wrapped without copying, so the sub-configuration shares the parent's
     * DOM and each sees the other's changes.
     */
    public static DomConfiguration getSubConfiguration(
            Node node, String path) {
        return new DomConfiguration(getNode(node, path));
    }

    public DomConfiguration getSubConfiguration(String path) {
        return new DomConfiguration(getNode(path));
    }

    /**
     * The matched node's value is read as properties-file text: a value of "a=1\nb=2" gives a=1
     * and b=2. A missing node or null value gives an empty Properties.
     */
    public static Properties getProperties(Node node, String path) {
        Properties prop = new Properties();
        String value = getValue(node, path);
        if (value != null) {
            StringReader reader = new StringReader(value);
            try {
                prop.load(reader);
                reader.close();
            } catch (IOException ex) {
            }
        }
        return prop;
    }

    public Properties getProperties(String path) {
        return getProperties(root, path);
    }

}
