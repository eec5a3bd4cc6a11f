/*
 * Exercises XMLSqlStore on a fresh private H2 in-memory database per test: objects are written
 * through store results, counted as raw rows, parsed back through store sources and deleted by id.
 * Each test runs the xml.sql schema itself, and the second test first renames every "xml" in it to
 * "doc" to check that table and column names can be configured. A proxied connection records the
 * statements the store opens so the test can require that each one is closed.
 */
package local.tomas.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SqlStoreTest {

    private Connection conn;
    private String schema;

    @BeforeEach
    public void open() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:");
        conn.setAutoCommit(false);
        // The script is read here but run inside each test, so a test can alter it first.
        schema = new String(XMLSqlStore.class.getResourceAsStream("xml.sql").readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @AfterEach
    public void close() throws Exception {
        conn.close();
    }

    /**
     * Assumes the id column is named table_id, which holds for both the original and the renamed
     * schema; it uses the raw connection, so its statements are not recorded.
     */
    private int rows(String table, int id) throws Exception {
        PreparedStatement stm = conn.prepareStatement(
                "SELECT COUNT(*) FROM " + table + " WHERE " + table + "_id = ?");
        stm.setInt(1, id);
        ResultSet rs = stm.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /** The connection, recording each statement that the store prepares on it. */
    private Connection tracked(List<Statement> statements) {
        // Every call is forwarded to the real connection, and any Statement it returns, prepared
        // or plain, is added to the list.
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    Object result = method.invoke(conn, args);
                    if (result instanceof Statement) {
                        statements.add((Statement) result);
                    }
                    return result;
                });
    }

    private static List<Object> graph() {
        // The first string is longer than the value size of 4 set in the first test, so that test
        // covers a value above that limit.
        return new ArrayList<Object>(List.of("a text longer than the value size", 42,
                new Date(1700000000123L), new HashMap<String, String>(Map.of("k", "v"))));
    }

    @Test
    public void storesReadsBackAndDeletes() throws Exception {
        conn.createStatement().execute(schema);
        List<Statement> statements = new ArrayList<Statement>();
        XMLSqlStore store = XMLSqlStore.createStore(tracked(statements));
        store.setBatchSize(3);
        store.setMaxValueSize(4);
        XMLStreamCreator.createInstance(store.getResult(1)).put(graph(), "root");
        XMLStreamCreator.createInstance(store.getResult(2)).put("second", "root");

        // More than three rows for id 1 means the graph took more rows than the batch size of 3.
        assertTrue(rows("xml", 1) > 3);
        assertEquals(graph(), XMLStreamParser.createInstance(store.getSource(1)).parse());
        store.deleteXml(1);
        assertEquals(0, rows("xml", 1));
        // After deleteXml no rows remain for id 1 and parsing its source yields null, while id 2
        // is untouched.
        assertNull(XMLStreamParser.createInstance(store.getSource(1)).parse());
        assertEquals("second", XMLStreamParser.createInstance(store.getSource(2)).parse());
        // The six store calls above (two results, three sources and one delete) open six
        // statements through the proxy, and every one must be closed once the calls finish.
        assertEquals(6, statements.size());
        for (Statement stm : statements) {
            assertTrue(stm.isClosed());
        }
    }

    @Test
    public void worksOnOtherTableAndColumnNames() throws Exception {
        conn.createStatement().execute(schema.replace("xml", "doc"));
        XMLSqlStore store = XMLSqlStore.createStore(conn);
        store.setField(XMLSqlStore.TABLE_NAME, "doc");
        store.setField(XMLSqlStore.ID_FIELD, "doc_id");
        store.setField(XMLSqlStore.SEQUENCE_FIELD, "doc_seq");
        store.setField(XMLSqlStore.TYPE_FIELD, "doc_type");
        store.setField(XMLSqlStore.VALUE_FIELD, "doc_val");
        XMLStreamCreator.createInstance(store.getResult(5)).put(graph(), "root");
        assertEquals(graph(), XMLStreamParser.createInstance(store.getSource(5)).parse());
        store.deleteXml(5);
        assertEquals(0, rows("doc", 5));
    }
}
