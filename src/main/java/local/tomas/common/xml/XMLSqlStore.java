/*
 * Gives a JAXP Source and Result for XML held under an integer id in the database behind a JDBC
 * Connection, and deletes by id. createStore always returns an SqlStoreImpl. String fields, a
 * maximum value size and a batch size are configured through the setters.
 */
package local.tomas.common.xml;

import java.sql.Connection;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import local.tomas.common.xml.impl.SqlStoreImpl;

public abstract class XMLSqlStore 
{
  /**
   * The five constants, 0 to 4, are the field keys accepted by setField and getField.
   */
  public static final int TABLE_NAME      = 0;
  public static final int ID_FIELD        = 1;
  public static final int SEQUENCE_FIELD  = 2;
  public static final int TYPE_FIELD      = 3;
  public static final int VALUE_FIELD     = 4;
  
  protected XMLSqlStore()
  {
  }
  
  public static XMLSqlStore createStore(Connection conn)
  {
    return new SqlStoreImpl(conn);
  }
  
  public abstract void setField(int field, String value);
  
  public abstract String getField(int field);
  
  public abstract void setMaxValueSize(int size);
  
  public abstract int getMaxValueSize();
  
  public abstract int getBatchSize();
  
  public abstract void setBatchSize(int size);

  public abstract Source getSource(int id) throws XMLException;
  
  public abstract Result getResult(int id) throws XMLException;
  
  public abstract void deleteXml(int id) throws XMLException;
}
