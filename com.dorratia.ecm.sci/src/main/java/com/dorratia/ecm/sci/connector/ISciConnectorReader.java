/*
 * Reader handed out by a connector for successive reads; each read takes a progress monitor and
 * may end with InterruptedException.
 */
package com.dorratia.ecm.sci.connector;

import com.dorratia.ecm.sci.exceptions.SciException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISciConnectorReader<T> {
    public ConnectorListResult<T> read(IProgressMonitor monitor)
      throws SciException, InterruptedException;

    public void reset();
  }
