package com.dorratia.ecm.sci.connector;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.sci.connector.filters.GetOrdersRequestFilter;
import com.dorratia.ecm.sci.exceptions.SciAuthenticationException;
import com.dorratia.ecm.sci.exceptions.SciException;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * SCI 连接器
 * 
 */
public interface ISciConnector {

	/**
	 * 连接器拥有者ID属性名。
	 */
	String PROP_OWNER_ID = "sci.owner.id";
	/**
	 * The credential keys are plain strings, like PROP_OWNER_ID. Callers and connectors must use
	 * these constants so the keys match.
	 */
	String PROP_LOGIN_NAME = "sci.login.name";
	String PROP_LOGIN_PWD = "sci.login.pwd";

	/**
	 * 返回连接器ID
	 * 
	 * @return
	 */
	String getId();

	/**
	 * 置连接器ID
	 * 
	 */
	void setId(String id);

	/**
	 * 取连接器名称
	 * 
	 * @return
	 */
	String getName();

	/**
	 * 置连接器名称
	 * 
	 */
	void setName(String name);

	/**
	 * 返回连接器所有者ID
	 * 
	 * @return
	 */
	String getOwnerId();

	/**
	 * 检查是否需要认证信息.如果需要认证则必须在使用此连接器前进行登录{@link #login()}。
	 * 
	 * @return true 需要认证信息<br>
	 *         false 不需要认证信息
	 * @see #login()
	 */
	boolean needLogin();

	/**
	 * 连接前设置初始条件。
	 * 
	 * @param props
	 */
	void setUp(Map<String, String> props);
	
	/**
	 * 释放连接器
	 */
	void tearDown();

	/**
	 * 设置已经使用，或标记已经占用。
	 */
	void setOccupied();

	/**
	 * 检查已经占用。
	 * 
	 * @return true 已经占用<br>
	 *         false 已经释放
	 * @see #setOccupied()
	 */
	boolean isOccupied();

	/**
	 * 重置连接器状态。
	 * 
	 * @throws SciException
	 */
	void reset() throws SciException;

	/**
	 * 与服务器连接并通过用户认证。
	 * 
	 * @throws SciAuthenticationException
	 * @throws SciException
	 */
	void login() throws SciAuthenticationException, SciException;

	/**
	 * 结束连接，注销用户。
	 * 
	 * @throws SciException
	 */
	void logout() throws SciException;

	/**
	 * 通过订单编号，批量取订单。
	 * 
	 * @param orderCodes
	 *            订单编号列表。<br>
	 *            <p>
	 *            如果订单编号为空、空数组、空字符串，或数组中的所有元素都是空字符串或空白，<br>
	 *            则返回所有订单。
	 * </P>
	 * @param monitor
	 *            进度监视器。 <br>
	 *            <p>
	 *            用户可以通过程序中的进度监视器取消正在创建的列表。
	 *            </P>
	 * @return
	 * @throws SciAuthenticationException
	 * @throws SciException
	 * @throws InterruptedException
	 */
	ConnectorListResult<SalesOrder> getSalesOrderList(String[] orderCodes, boolean oneByOne,
			IProgressMonitor monitor) throws SciAuthenticationException,
			SciException, InterruptedException;

	/**
	 * Selects orders by the filter's criteria instead of by codes. A default filter has no time
	 * bounds, status -1, and no buyer or rate status.
	 */
	ConnectorListResult<SalesOrder> getSalesOrderList(GetOrdersRequestFilter filter,
			IProgressMonitor monitor)
			throws SciAuthenticationException, SciException,
			InterruptedException;

	/**
	 * 订单取数读取器。用于连续读取
	 * 
	 * @param filter
	 * @return
	 * @throws SciAuthenticationException
	 * @throws SciException
	 */
	ISciConnectorReader<SalesOrder> createSalesOrderReader(GetOrdersRequestFilter filter)
			throws SciAuthenticationException, SciException;

}
