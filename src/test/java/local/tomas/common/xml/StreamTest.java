/*
 * Round-trips object graphs, written under a root element by XMLStreamCreator and read back by
 * XMLStreamParser. The nested types supply the cases: a plain enum, an enum with an overridden
 * toString, a class that streams itself through XMLSerializable, a JavaBean with scalar, array,
 * list, map, enum, custom and recursive properties, and a bean whose list properties only have
 * singular add methods. Every test uses the shared write and parse helpers, and write takes an
 * optional id generator. Results are compared by equality and, where sharing matters, by identity.
 */
package local.tomas.common.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

public class StreamTest {

    public enum Color { RED, GREEN }

    public enum Sign {
        /**
         * MINUS has a class body, so its class is an anonymous subclass of Sign, and both
         * constants print as symbols rather than their names.
         */
        PLUS, MINUS { @Override public String toString() { return "-"; } };

        @Override public String toString() { return "+"; }
    }

    public static class Point implements XMLSerializable {
        public int x;
        public String label;

        /**
         * Any name other than x is taken as the label, and values arrive already typed, so x must
         * come back as an Integer.
         */
        public void setFromXML(String name, Object value) {
            if ("x".equals(name)) {
                x = (Integer) value;
            } else {
                label = (String) value;
            }
        }

        /**
         * The names written here, x and label, are the ones setFromXML tells apart when reading.
         */
        public void streamToXML(XMLOutputStream out) throws XMLException {
            out.put("x", x);
            out.put("label", label);
        }
    }

    public static class Bean {
        private String name;
        private int count;
        private int[] nums;
        /**
         * items has no setter, only addItem, and starts as an empty list so that adding works on a
         * freshly created bean.
         */
        private List<String> items = new ArrayList<String>();
        private Map<String, Integer> map;
        private Color color;
        private Point point;
        private Bean child;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public int[] getNums() { return nums; }
        public void setNums(int[] nums) { this.nums = nums; }
        public List<String> getItems() { return items; }
        public void addItem(String item) { items.add(item); }
        public Map<String, Integer> getMap() { return map; }
        public void setMap(Map<String, Integer> map) { this.map = map; }
        public Color getColor() { return color; }
        public void setColor(Color color) { this.color = color; }
        public Point getPoint() { return point; }
        public void setPoint(Point point) { this.point = point; }
        public Bean getChild() { return child; }
        public void setChild(Bean child) { this.child = child; }
    }

    public static class Plurals {
        private List<String> entries = new ArrayList<String>();
        /**
         * entries and boxes pair with addEntry and addBox, covering the ies-to-y and the
         * dropped-es plural forms.
         */
        private List<String> boxes = new ArrayList<String>();

        public List<String> getEntries() { return entries; }
        public void addEntry(String entry) { entries.add(entry); }
        public List<String> getBoxes() { return boxes; }
        public void addBox(String box) { boxes.add(box); }
    }

    /**
     * A null generator skips setIdGenerator, leaving the creator's own ids.
     */
    static String write(Object obj, XMLIdGenerator gen) throws Exception {
        StringWriter out = new StringWriter();
        XMLStreamCreator creator = XMLStreamCreator.createInstance(new StreamResult(out));
        if (gen != null) {
            creator.setIdGenerator(gen);
        }
        creator.put(obj, "root");
        return out.toString();
    }

    static Object parse(String xml) throws Exception {
        return XMLStreamParser.createInstance(new StreamSource(new StringReader(xml))).parse();
    }

    @Test
    public void writesAndParsesObjectGraph() throws Exception {
        Bean bean = new Bean();
        bean.setName("outer");
        bean.setCount(7);
        bean.setNums(new int[] { 1, 2, 3 });
        bean.addItem("p");
        bean.addItem("q");
        bean.setMap(new HashMap<String, Integer>(Map.of("k", 5)));
        bean.setColor(Color.GREEN);
        Point point = new Point();
        point.x = 9;
        point.label = "here";
        bean.setPoint(point);
        Bean child = new Bean();
        child.setName("inner");
        bean.setChild(child);
        List<Bean> list = new ArrayList<Bean>(List.of(bean, bean));
        // The counter lives in an array so the lambda can advance it; each call returns the next
        // number, starting at 500.
        int[] next = { 500 };

        String xml = write(list, () -> next[0]++);
        // The root takes the first id, 500, and a refid of 501 points back at the next object
        // written, the shared bean, for its second entry.
        assertTrue(xml.contains("<root id=\"500\""), xml);
        assertTrue(xml.contains("refid=\"501\""), xml);

        List<?> back = (List<?>) parse(xml);
        assertEquals(2, back.size());
        // assertSame shows the reference is resolved to one object, not two equal copies.
        assertSame(back.get(0), back.get(1));
        Bean read = (Bean) back.get(0);
        assertEquals("outer", read.getName());
        assertEquals(7, read.getCount());
        assertArrayEquals(new int[] { 1, 2, 3 }, read.getNums());
        assertEquals(List.of("p", "q"), read.getItems());
        assertEquals(Map.of("k", 5), read.getMap());
        assertEquals(Color.GREEN, read.getColor());
        assertEquals(9, read.getPoint().x);
        assertEquals("here", read.getPoint().label);
        assertEquals("inner", read.getChild().getName());
        // A null map on the child stays null after reading and is not replaced by an empty map.
        assertNull(read.getChild().getMap());

        List<?> twins = (List<?>) parse(write(
                new ArrayList<Object>(List.of(new ArrayList<String>(), new ArrayList<String>())), null));
        assertEquals(List.of(List.of(), List.of()), twins);
        // Two equal but distinct empty lists must stay distinct, so sharing is decided by
        // identity, not equals.
        assertNotSame(twins.get(0), twins.get(1));
    }

    @Test
    public void datesAndCalendarsKeepTheirMillisecond() throws Exception {
        Date date = new Date(1700000000123L);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(1600000000456L);
        List<?> back = (List<?>) parse(write(new ArrayList<Object>(List.of(date, cal)), null));
        assertEquals(date, back.get(0));
        // Calendars are compared by milliseconds, since Calendar equality also compares the time
        // zone and other settings.
        assertEquals(cal.getTimeInMillis(), ((Calendar) back.get(1)).getTimeInMillis());
    }

    @Test
    public void arraysWithRepeatedValuesReadBack() throws Exception {
        Object[] objects = { "a", 3, "a", Color.RED, 3 };
        int[] ints = { 1, 3, 1 };
        Color[] colors = { Color.RED, Color.GREEN, Color.RED };
        // The casts check that each array keeps its component type, int and Color, and not just
        // its elements.
        Object[] back = (Object[]) parse(write(new Object[] { objects, ints, colors }, null));
        assertArrayEquals(objects, (Object[]) back[0]);
        assertArrayEquals(ints, (int[]) back[1]);
        assertArrayEquals(colors, (Color[]) back[2]);
    }

    @Test
    public void enumsReadBackByNameWhateverToStringSays() throws Exception {
        Object[] signs = { Sign.PLUS, Sign.MINUS };
        // Reading back by name gives the same constants even though toString returns "+" and "-".
        assertArrayEquals(signs, (Object[]) parse(write(signs, null)));
    }

    @Test
    public void primitivesAndWrappersReadBack() throws Exception {
        Object[] values = { true, 'c', (byte) 4, (short) 5, 6L, 7.5f, 8.25d,
                new boolean[] { true, false }, new char[] { 'x', 'y' }, new byte[] { 1, 2 },
                new short[] { 3, 4 }, new long[] { 5, 6 }, new float[] { 1.5f }, new double[] { 2.5 } };
        // Each wrapper type but Integer and each primitive array type but int[] must keep its
        // exact type; both of those are covered in other tests.
        assertArrayEquals(values, (Object[]) parse(write(values, null)));
    }

    @Test
    public void pluralPropertiesFillThroughSingularAddMethods() throws Exception {
        Plurals plurals = new Plurals();
        plurals.addEntry("e");
        plurals.addBox("b");
        Plurals back = (Plurals) parse(write(plurals, null));
        assertEquals(List.of("e"), back.getEntries());
        assertEquals(List.of("b"), back.getBoxes());
    }

    @Test
    public void badInputThrowsXMLException() {
        // A document cut off before its closing tag and a property the bean lacks both fail with
        // XMLException rather than being ignored or half read.
        assertThrows(XMLException.class, () -> parse("<root type=\"java.lang.Integer\">1"));
        assertThrows(XMLException.class, () -> parse("<root type=\"" + Bean.class.getName()
                + "\"><unknown type=\"java.lang.String\">v</unknown></root>"));
    }
}
