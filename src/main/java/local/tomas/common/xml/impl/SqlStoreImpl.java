/*
 * Stores XML as rows in a SQL table, one row per token, keyed by a document id and a sequence
 * number, with a type column and a value column. getResult gives the writer a SqlTarget that
 * batches inserts and commits every batchSize rows and again on close. getSource runs a select
 * ordered by sequence and wraps the rows in a SqlSource, which the reader turns back into a SAX
 * source. Table and column names come from fieldMap. Every SQL string is rebuilt from that map on
 * each call, so setField takes effect on the next getSource, getResult or deleteXml.
 */
package local.tomas.common.xml.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import local.tomas.common.xml.XMLException;
import local.tomas.common.xml.XMLSource;
import local.tomas.common.xml.XMLSourceItem;
import local.tomas.common.xml.XMLSourceReader;
import local.tomas.common.xml.XMLSqlStore;
import local.tomas.common.xml.XMLTarget;
import local.tomas.common.xml.XMLTargetWriter;

public class SqlStoreImpl extends XMLSqlStore implements TokenNames {

    /**
     * Inner, not static, because it uses the outer conn for commits and reads batchSize on every
     * put, so a changed batch size applies to targets that are already open.
     */
    private class SqlTarget implements XMLTarget {

	private int id;
	private PreparedStatement stm;
	private int recordCount;

	public SqlTarget(int id, PreparedStatement stm) {
	    this.id = id;
	    this.stm = stm;
	    recordCount = 0;
	}

	@Override
	public void put(int seq, String type, String value) throws XMLException {
	    try {
		stm.setInt(1, id);
		stm.setInt(2, seq);
		stm.setString(3, type);
		stm.setString(4, value);
		stm.addBatch();
		// With the default batch size of 1000, the 1000th put runs the batch and commits, and the
		// counter restarts for the next batch. A batch size of zero or less flushes on every put,
		// because the incremented count is always at least 1.
		if (++recordCount >= batchSize) {
		    stm.executeBatch();
		    recordCount = 0;
		    conn.commit();
		}
	    } catch (SQLException ex) {
		throw new XMLException(ex);
	    }
	}

	@Override
	public void close() throws XMLException {
	    try {
		// Flushes the last partial batch. For example, 2500 puts with a batch size of 1000 leave
		// 500 rows to send here. The statement is closed even when no rows are pending.
		if (recordCount > 0) {
		    stm.executeBatch();
		    conn.commit();
		    recordCount = 0;
		}
		stm.close();
	    } catch (SQLException ex) {
		throw new XMLException(ex);
	    }
	}

    }

    /**
     * Walks the rows of the select one at a time, in the order the query returns them, which is by
     * sequence.
     */
    private static class SqlSource implements XMLSource {

	private ResultSet rs;

	private static final class Item implements XMLSourceItem {

	    private String type;
	    private String value;

	    public Item(String type, String value) {
		this.type = type;
		this.value = value;
	    }

	    @Override
	    public String getType() {
		return type;
	    }

	    @Override
	    public String getValue() {
		return value;
	    }

	}

	public SqlSource(ResultSet rs) {
	    this.rs = rs;
	}

	@Override
	public XMLSourceItem next() throws XMLException {
	    try {
		// Returning null marks the end of the stream for the reader's loop.
		if (!rs.next()) {
		    return null;
		}
		// Column 1 is the type and column 2 is the value, matching the column order in
		// getSelectSql.
		return new Item(rs.getString(1), rs.getString(2));
	    } catch (SQLException ex) {
		throw new XMLException(ex);
	    }
	}

	@Override
	public void close() throws XMLException {
	    try {
		// The statement is fetched before the result set is closed, because JDBC methods on a
		// closed ResultSet throw. Closing the statement releases the one that getSource prepared.
		Statement stm = rs.getStatement();
		rs.close();
		stm.close();
	    } catch (SQLException ex) {
		throw new XMLException(ex);
	    }
	}

    }

    /**
     * Shared with every SqlTarget, which commits on it.
     */
    private Connection conn;
    private int batchSize = 1000;
    /**
     * Keyed by the field constants passed to setField and getField, with table and column names as
     * values.
     */
    private Map<Integer, String> fieldMap = new HashMap<Integer, String>();
    private XMLSourceReader reader = XMLSourceReader.createReader();
    private XMLTargetWriter writer = XMLTargetWriter.createWriter();

    /**
     * creates default store object
     * 
     * @param conn
     *            opened connection
     */
    public SqlStoreImpl(Connection conn) {
	this.conn = conn;
	setField(TABLE_NAME, "xml");
	setField(ID_FIELD, "xml_id");
	setField(SEQUENCE_FIELD, "xml_seq");
	setField(TYPE_FIELD, "xml_type");
	setField(VALUE_FIELD, "xml_val");
    }

    @Override
    public void setField(int field, String value) {
	fieldMap.put(new Integer(field), value);
    }

    @Override
    public String getField(int field) {
	return fieldMap.get(new Integer(field));
    }

    @Override
    public int getMaxValueSize() {
	return writer.getMaxValueSize();
    }

    @Override
    public void setMaxValueSize(int size) {
	writer.setMaxValueSize(size);
    }

    @Override
    public int getBatchSize() {
	return batchSize;
    }

    @Override
    public void setBatchSize(int batchSize) {
	this.batchSize = batchSize;
    }

    @Override
    public Source getSource(int id) throws XMLException {
	try {
	    // On success the statement is not closed here; SqlSource closes it through the result set.
	    // It is closed here only when setting the parameter or running the query fails.
	    PreparedStatement stm = conn.prepareStatement(getSelectSql());
	    try {
		stm.setInt(1, id);
		return reader.getSource(new SqlSource(stm.executeQuery()));
	    } catch (SQLException e) {
		stm.close();
		throw e;
	    }
	} catch (SQLException e) {
	    throw new XMLException(e);
	}
    }

    @Override
    public Result getResult(int id) throws XMLException {
	try {
	    // SqlTarget owns the new statement and closes it in its close, after flushing the last
	    // batch.
	    return writer.getResult(new SqlTarget(id, conn.prepareStatement(getInsertSql())));
	} catch (SQLException e) {
	    throw new XMLException(e);
	}
    }

    @Override
    public void deleteXml(int id) throws XMLException {
	try (PreparedStatement stm = conn.prepareStatement(getDeleteSql())) {
	    stm.setInt(1, id);
	    stm.executeUpdate();
	} catch (SQLException ex) {
	    throw new XMLException(ex);
	}
    }

    /**
     * With the defaults this builds "INSERT INTO xml(xml_id, xml_seq, xml_type,
     * xml_val)\nVALUES(?, ?, ?, ?)". The placeholders are filled in the same order by
     * SqlTarget.put. Names are inserted unquoted, so they must be valid SQL identifiers.
     */
    private String getInsertSql() {
	StringBuffer sql = new StringBuffer();
	sql.append("INSERT INTO ").append(getField(TABLE_NAME)).append('(');
	sql.append(getField(ID_FIELD)).append(", ");
	sql.append(getField(SEQUENCE_FIELD)).append(", ");
	sql.append(getField(TYPE_FIELD)).append(", ");
	sql.append(getField(VALUE_FIELD)).append(")\n");
	sql.append("VALUES(?, ?, ?, ?)");
	return sql.toString();
    }

    /**
     * ORDER BY on the sequence column returns tokens in the order they were written, which the
     * reader depends on to rebuild elements.
     */
    private String getSelectSql() {
	StringBuffer sql = new StringBuffer();
	sql.append("SELECT ");
	sql.append(getField(TYPE_FIELD)).append(", ");
	sql.append(getField(VALUE_FIELD)).append("\n");
	sql.append("FROM ").append(getField(TABLE_NAME)).append("\n");
	sql.append("WHERE ").append(getField(ID_FIELD)).append(" = ?\n");
	sql.append("ORDER BY ").append(getField(SEQUENCE_FIELD));
	return sql.toString();
    }

    private String getDeleteSql() {
	StringBuffer sql = new StringBuffer();
	sql.append("DELETE FROM ").append(getField(TABLE_NAME)).append("\n");
	sql.append("WHERE ").append(getField(ID_FIELD)).append(" = ?");
	return sql.toString();
    }

}
