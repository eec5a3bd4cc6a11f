/*
 * Factory for writers whose JAXP Result feeds an XMLTarget; createWriter always returns an
 * XMLTargetWriterImpl, and it holds a settable maximum value size.
 */
package local.tomas.common.xml;

import javax.xml.transform.Result;

import local.tomas.common.xml.impl.XMLTargetWriterImpl;

public abstract class XMLTargetWriter 
{
  protected XMLTargetWriter()
  {
  }
  
  public static XMLTargetWriter createWriter()
  {
    return new XMLTargetWriterImpl();
  }
    
  public abstract void setMaxValueSize(int size);
  
  public abstract int getMaxValueSize();
  
  public abstract Result getResult(XMLTarget out) throws XMLException;
}
