/*
 * Builds connectors from one extension configuration element. The constructor reads the name and
 * id attributes once, and each createConnector call instantiates the element's class attribute
 * anew and stamps the new object with that id and name.
 */
package com.dorratia.ecm.sci.factory;

import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.sci.connector.ISciConnector;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * 连接器工厂
 *
 */
public class ConnectorFactory {

	private IConfigurationElement configElement = null;
	private String connectorName;
	private String connectorId;
	
	public ConnectorFactory(final IConfigurationElement element){
		this.configElement = element;
		this.connectorName = configElement.getAttribute("name");
		this.connectorId = configElement.getAttribute("id");
	}
	
	public ISciConnector createConnector() throws UAException {
		Assert.isNotNull(configElement);
		Object result = null;
		try {
			result = configElement.createExecutableExtension("class");
			if(result instanceof ISciConnector){
				ISciConnector connector = (ISciConnector) result;
				connector.setId(connectorId);
				connector.setName(connectorName);
				return connector;
			}else{
				// A class that does not implement ISciConnector is rejected rather than returned,
				// and the error names the configured connector.
				throw new UAException("非正常的连接器："+connectorName);
			}
		} catch (CoreException e) {
			// A failed instantiation is wrapped with the connector name, and the original
			// exception is kept as the cause.
			throw new UAException("创建"+connectorName+"时发生错误："+e.getMessage(),e);
		}
	}
	
	
}
