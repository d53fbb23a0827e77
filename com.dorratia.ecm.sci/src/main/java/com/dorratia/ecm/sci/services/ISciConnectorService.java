package com.dorratia.ecm.sci.services;

import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.sci.connector.ISciConnector;
import com.dorratia.ecm.sci.connector.ISciHtmlExtractor;
import com.dorratia.ecm.sci.connector.SciHtmlExtractorType;

/**
 * 连接器服务接口.
 */
public interface ISciConnectorService {

    /**
     * 创建连接器实例.
     * 
     * @param connectorId - 连接器的ID
     * @return 连接器实例
     * @throws UAException 创建异常时
     */
    ISciConnector createConnector(String connectorId) throws UAException;

    /**
     * 创建网页订单数据提取器.
     * 
     * @param type - 提取器类型
     * @return 提取器实例
     * @throws UAException 创建异常时
     */
    ISciHtmlExtractor createHtmlExtractor(SciHtmlExtractorType type)
            throws UAException;
}
