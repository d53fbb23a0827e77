/*
 * Supplies SCI connectors and HTML order extractors from the Eclipse extension registry, through
 * one shared instance obtained from getInstance. On the first createConnector call, connector
 * factories are read from the connectors extension point into a map keyed by each element's id.
 * After that, each call asks the matching ConnectorFactory for a connector. Extractors are not
 * cached: each createHtmlExtractor call scans the htmlextractors extension point and instantiates
 * the class attribute of the first extractor whose type matches.
 */
package com.dorratia.ecm.sci.services.provider;

import com.dorratia.core.lang.UAException;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.sci.connector.ISciConnector;
import com.dorratia.ecm.sci.connector.ISciHtmlExtractor;
import com.dorratia.ecm.sci.connector.SciHtmlExtractorType;
import com.dorratia.ecm.sci.factory.ConnectorFactory;
import com.dorratia.ecm.sci.services.ISciConnectorService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * 连接器服务的扩展形式.
 */
public final class ExtensionConnectorService implements ISciConnectorService {
    /**
     * 单例.
     */
    private static ExtensionConnectorService instance = null;

    /**
     * 连接器Map.
     */
    private Map<String, ConnectorFactory> connectors = null;

    /**
     * 私有构造函数 .
     */
    private ExtensionConnectorService() {
    }

    /**
     * 获取对象.
     * 
     * @return 连接器服务
     */
    public static ExtensionConnectorService getInstance() {
        // The instance is created on the first call, and later calls return that same object.
        if (instance == null) {
            instance = new ExtensionConnectorService();
        }
        return instance;
    }

    @Override
    public synchronized ISciConnector createConnector(String connectorId)
            throws UAException {
        // The map is built only once. Connectors contributed to the registry after this first load
        // are not seen.
        if (connectors == null) {
            connectors = new HashMap<String, ConnectorFactory>();
            loadConnectors();
        }
        ConnectorFactory connectFactory = connectors.get(connectorId);
        // A null or unregistered id ends here, because no factory is mapped to it.
        if (connectFactory == null) {
            throw new UAException("试图创建未定义的连接器：" + connectorId);
        }
        return connectFactory.createConnector();
    }

    /**
     * 装载连接器到Map.
     */
    private void loadConnectors() {
        // 读取配置扩展信息
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
                .getExtensionPoint("com.dorratia.ecm.sci", "connectors");
        IExtension[] extensions = extensionPoint.getExtensions();
        for (int i = 0; i < extensions.length; i++) {
            IConfigurationElement[] configElements = extensions[i]
                    .getConfigurationElements();
            for (int j = 0; j < configElements.length; j++) {
                IConfigurationElement configElement = configElements[j];
                // Only elements named exactly connector are kept. If two elements share an id, the
                // later put replaces the earlier factory.
                if ("connector".equals(configElement.getName())) {
                    String id = configElement.getAttribute("id");
                    connectors.put(id, new ConnectorFactory(configElement));
                }
            }
        }
    }

    @Override
    public ISciHtmlExtractor createHtmlExtractor(SciHtmlExtractorType type)
            throws UAException {
        ISciHtmlExtractor extractor = null;
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
                .getExtensionPoint("com.dorratia.ecm.sci", "htmlextractors");
        IExtension[] extensions = extensionPoint.getExtensions();
        for (int i = 0; i < extensions.length; i++) {
            // Only the first configuration element of each extension is checked.
            IConfigurationElement configElement = extensions[i]
                    .getConfigurationElements()[0];
            // Both the element name and the type attribute are compared without regard to case.
            // The break below makes the first match win.
            if ("extractor".equalsIgnoreCase(configElement.getName())
                    && StringUtil.equalsIgnoreCase(
                            configElement.getAttribute("type"),
                            type.getTypeString())) {
                try {
                    extractor = (ISciHtmlExtractor) configElement
                            .createExecutableExtension("class");
                } catch (CoreException e) {
                    // A failure to instantiate the class is rethrown wrapped in UAException.
                    throw new UAException(e);
                }
                break;
            }
        }
        // The extractor is still null when no extension matched the requested type.
        if (extractor == null) {
            throw new UAException("没法进行网页订单提取，可能是程序文件被破坏。如果重启本软件仍然不能解决问题，请重新安装");
        }
        return extractor;
    }
}
