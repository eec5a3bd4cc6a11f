/*
 * Writes a namespaced document as typed rows through XMLTargetWriter, then replays those rows
 * through XMLSourceReader and serializes them again, expecting the original markup back. An
 * anonymous XMLTarget stores each row in order and records close, and an anonymous XMLSource hands
 * the stored rows back one by one.
 */
package local.tomas.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

public class TargetSourceTest {

    /**
     * The sample mixes a prefixed element, plain and prefixed attributes, an unprefixed child and
     * a 13-character text, so both namespaces and text splitting are exercised.
     */
    private static final String XML = "<p:doc xmlns:p=\"urn:test\" a=\"1\" p:b=\"2\">"
            + "<p:item>0123456789abc</p:item><plain c=\"3\">t</plain></p:doc>";

    private final List<String[]> rows = new ArrayList<String[]>();
    private boolean closed;

    @Test
    public void writesRowsAndReadsThemBack() throws Exception {
        XMLTargetWriter writer = XMLTargetWriter.createWriter();
        writer.setMaxValueSize(5);
        XMLTarget target = new XMLTarget() {
            public void put(int index, String type, String value) {
                // Row indexes start at 1 and rise by one for each row.
                assertEquals(rows.size() + 1, index);
                rows.add(new String[] { type, value });
            }

            public void close() {
                closed = true;
            }
        };
        TransformerFactory.newInstance().newTransformer()
                .transform(new StreamSource(new StringReader(XML)), writer.getResult(target));

        assertTrue(closed);
        assertEquals("doc", rows.get(0)[0]);
        assertEquals("cod", rows.get(rows.size() - 1)[0]);
        List<String> text = new ArrayList<String>();
        for (String[] row : rows) {
            if ("chr".equals(row[0])) {
                text.add(row[1]);
            }
        }
        // With a value size of 5, the 13 characters split into pieces of 5, 5 and 3.
        assertEquals(List.of("01234", "56789", "abc", "t"), text);

        final Iterator<String[]> it = rows.iterator();
        Source source = XMLSourceReader.createReader().getSource(new XMLSource() {
            public XMLSourceItem next() {
                if (!it.hasNext()) {
                    // Null tells the reader that the rows are used up.
                    return null;
                }
                final String[] row = it.next();
                return new XMLSourceItem() {
                    public String getType() {
                        return row[0];
                    }

                    public String getValue() {
                        return row[1];
                    }
                };
            }

            public void close() {
            }
        });
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(source, new StreamResult(out));
        // endsWith tolerates anything the transformer writes before the root element, such as an
        // XML declaration.
        assertTrue(out.toString().endsWith(XML), out.toString());
    }
}
