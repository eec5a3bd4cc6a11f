/*
 * Sends one map, holding a list and a date, through three parts of the XML library: a stream round
 * trip through a string, a round trip through rows of an in-memory H2 database under id 1, and an
 * XPath query over the text written first. The DOM step reuses the string from the first write, so
 * the steps must run in this order.
 */
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import local.tomas.common.dom.DomConfiguration;
import local.tomas.common.xml.XMLSqlStore;
import local.tomas.common.xml.XMLStreamCreator;
import local.tomas.common.xml.XMLStreamParser;

/** Writes a small object as XML, reads it back, stores it in H2 and queries the XML by XPath. */
public class Example {
    public static void main(String[] args) throws Exception {
        Map<String, Object> order = new HashMap<String, Object>();
        order.put("items", new ArrayList<String>(List.of("apple", "pear")));
        order.put("date", new Date(0));

        StringWriter xml = new StringWriter();
        XMLStreamCreator.createInstance(new StreamResult(xml)).put(order, "order");
        System.out.println(xml);
        System.out.println("parsed: "
                + XMLStreamParser.createInstance(new StreamSource(new StringReader(xml.toString()))).parse());

        // An unnamed H2 in-memory database is private to this connection and is discarded when it
        // closes.
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:");
        conn.setAutoCommit(false);
        // The schema script shipped beside XMLSqlStore has to run before the store writes, because
        // the stored rows go into the tables it creates.
        conn.createStatement().execute(new String(
                XMLSqlStore.class.getResourceAsStream("xml.sql").readAllBytes(), StandardCharsets.UTF_8));
        XMLSqlStore store = XMLSqlStore.createStore(conn);
        XMLStreamCreator.createInstance(store.getResult(1)).put(order, "order");
        System.out.println("from H2: " + XMLStreamParser.createInstance(store.getSource(1)).parse());
        conn.close();

        DomConfiguration dom = new DomConfiguration(
                new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
        System.out.println("second item: " + dom.getValue("//elem[@index='1']/text()"));
    }
}
