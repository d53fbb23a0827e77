/*
 * Base implementation of ISciConnector that stores the id, name and owner id, and tracks an
 * occupied flag that setOccupied raises and tearDown clears. login and logout do nothing here, so
 * subclasses that need a session override them, while needLogin and setUp are left for subclasses
 * to define.
 */
package com.dorratia.ecm.sci.connector;

import com.dorratia.ecm.sci.exceptions.SciAuthenticationException;
import com.dorratia.ecm.sci.exceptions.SciException;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 抽象SCI连接器 
 * 
 */
public abstract class AbstractSciConnector
  implements ISciConnector
{
  private String connectorId;
  private String connectorName;
  private String ownerId;
  
  private boolean occupied = false;

  public String getId()
  {
    return this.connectorId;
  }
  
  public String getName()
  {
    return this.connectorName;
  }
  
  public String getOwnerId()
  {
    return this.ownerId;
  }
  
  protected void setOwnerId(String ownerId)
  {
    this.ownerId = ownerId;
  }

  public boolean isOccupied()
  {
    return this.occupied;
  }

  public abstract boolean needLogin();

  public void setOccupied()
  {
    this.occupied = true;
  }

  public void setId(String connectorId)
  {
    this.connectorId = connectorId;
  }
  
  public void setName(String connectorName)
  {
    this.connectorName = connectorName;
  }
  
  public void login()
    throws SciAuthenticationException, SciException
  {
  }

  public void logout()
    throws SciException
  {
  }
  
  public abstract void setUp(Map<String,String> properties);

  public void tearDown()
  {
    this.occupied = false;
  }

  /**
   * Lets long loops stop early: a null monitor means cancellation can never be seen, otherwise a
   * cancelled monitor becomes an InterruptedException that the caller propagates.
   */
  protected void checkCancelled(IProgressMonitor monitor) throws InterruptedException {
    if (monitor == null) {
      return;
    }
    if (monitor.isCanceled())
      throw new InterruptedException();
  }
}
