/*
 * Empty serializable base type for connector request filters; GetOrdersRequestFilter extends it
 * with the order query criteria.
 */
package com.dorratia.ecm.sci.connector.filters;

import java.io.Serializable;

/**
 * 请求取数过滤器，保存用户对销售单的筛选条件，一般描述为搜索模板。
 * SCI请求配置(Connector Request Configuration)
 * 
 */
public abstract class ConnectorRequestFilter implements Serializable {

	private static final long serialVersionUID = -1555457541264868409L;

	
}
