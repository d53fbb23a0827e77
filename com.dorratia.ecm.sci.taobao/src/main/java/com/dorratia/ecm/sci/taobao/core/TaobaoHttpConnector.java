/*
 * Connector that logs in to Taobao and fetches sales orders, handing all HTTP work to an internal
 * session object with the same simple name. There are two fetch paths. One takes explicit order
 * codes and fetches each order's detail page in turn. The other takes a filter, fetches an order
 * export first and then completes each exported order from its detail page. Both log in when the
 * session is not logged in, log in again after a session timeout, and give up with SciException
 * after maxRetries timeouts.
 */
package com.dorratia.ecm.sci.taobao.core;

import com.dorratia.core.string.StringUtil;
import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.sci.connector.AbstractSciConnector;
import com.dorratia.ecm.sci.connector.ConnectorListResult;
import com.dorratia.ecm.sci.connector.ISciConnectorReader;
import com.dorratia.ecm.sci.connector.filters.GetOrdersRequestFilter;
import com.dorratia.ecm.sci.exceptions.SciAuthenticationException;
import com.dorratia.ecm.sci.exceptions.SciException;
import com.dorratia.ecm.sci.exceptions.SciSessionTimeoutException;
import com.dorratia.ecm.sci.taobao.internal.core.TaobaoHttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * 淘宝网SCI实现。
 * <p>
 * 实际申请登录，执行HTTP连接的类。
 * 
 */
public class TaobaoHttpConnector extends AbstractSciConnector {
    /**
     * 发生HTTP会话超时时，重新登录并重试的最大次数。
     */
    private static int maxRetries = 3;

    /** 淘宝网的登陆账号和密码。 */
    private String loginName;
    private String loginPassword;
    private int loginType;

    /**
     * The internal session that holds the HTTP state; login, logout and reset all act on it.
     */
    private com.dorratia.ecm.sci.taobao.internal.core.TaobaoHttpConnector session;

    public TaobaoHttpConnector() {
        this.session = new com.dorratia.ecm.sci.taobao.internal.core.TaobaoHttpConnector();

        // The login type is fixed at 3 here and again in setUp; it is not read from the
        // parameters.
        this.loginType = 3;
    }

    @Override
    public boolean needLogin() {
        return Boolean.TRUE;
    }

    @Override
    public void setUp(Map<String, String> parameters) {
        // Expects the keys sci.owner.id, sci.login.name and sci.login.pwd; a missing key yields
        // null from the map.
        setOwnerId(parameters.get("sci.owner.id"));

        this.loginName = parameters.get("sci.login.name");
        this.loginPassword = parameters.get("sci.login.pwd");
        this.loginType = 3;

        this.setOccupied();
    }

    @Override
    public void tearDown() {
        super.tearDown();
    }

    @Override
    public void login() throws SciAuthenticationException, SciException {
        this.session.login(this.loginName, this.loginPassword, this.loginType);
    }

    @Override
    public void logout() throws SciException {
        this.session.logout();
    }

    @Override
    public void reset() throws SciException {
        // Reset only logs the session out; the stored credentials remain, so the next fetch can
        // log in again.
        this.session.logout();
    }

    /**
     * 使用HTTP客户端连接方式，从淘宝网获取指定订单。
     * 
     * @param orderCodes
     * @param receiveOnly
     * @param monitor
     * @return
     * @throws SciAuthenticationException
     * @throws SciException
     */
    @Override
    public ConnectorListResult<SalesOrder> getSalesOrderList(String[] orderCodes,
            boolean receiveOnly, IProgressMonitor monitor)
            throws SciAuthenticationException, SciException, InterruptedException {
        // 最大化的操作数：登陆、多个订单明细的查询。
        // 每个步骤进行一次判断，监控是否取消的状态。
        int workload = 1 + 4 + 10 * (orderCodes.length);
        // The total work is 1 for the start, 4 for login and 10 per order; three orders give 35
        // units.
        SubMonitor subMonitor = SubMonitor.convert(monitor, "正在提取订单信息...", workload);
        subMonitor.worked(1);

        ConnectorListResult<SalesOrder> result = new ConnectorListResult<SalesOrder>();
        if ( !this.session.isLoggedIn() ) {
            subMonitor.setTaskName("正在登录淘宝网...");
            login();
            subMonitor.worked(4);
        }
        // Resized to the per-order work alone, so with or without a login the remaining bar is 10
        // units per order, for example 30 for three orders.
        subMonitor.setWorkRemaining(orderCodes.length * 10);
        checkCancelled(subMonitor);

        // retry counts timeouts across the whole batch, not per order, so three timeouts spread
        // over different orders also end the loop.
        int retry = 0;
        int i = 0;
        while ( i < orderCodes.length && retry < maxRetries ) {
            try {
                String orderCode = orderCodes[i];

                subMonitor.setTaskName("提取订单数据: " + orderCode);
                SalesOrder salesOrder = this.session.getOrderDetail(orderCode);
                if ( salesOrder != null ) {
                    result.add(salesOrder);
                }
                // i advances only after a fetch returns. A null detail is skipped without being
                // added, while a timeout leaves i unchanged so the same order is retried after
                // login.
                i++;
                subMonitor.worked(10);
                checkCancelled(subMonitor);
            } catch (SciSessionTimeoutException e) {
                retry += 1;
                // 超时，重新登录后，重试当前订单。
                login();
            }
        }// end while
        checkCancelled(subMonitor);
        subMonitor.done();

        // Orders already collected are discarded when the retry limit is reached, because the
        // exception replaces the result.
        if ( retry >= maxRetries ) {
            throw new SciException("由于发生多次HTTP会话超时，本次订单导入操作不能完成！\n"
                    + "请检查您的淘宝账号是否存在问题，如需技术服务请联系我们。");
        }

        return result;
    }// end method

    /**
     * 使用HTTP客户端连接方式，从淘宝网获取指定订单。
     * 
     * @param filter query condition
     * @param monitor progress monitor
     * @return
     * @throws SciAuthenticationException
     * @throws SciException
     */
    @Override
    public ConnectorListResult<SalesOrder> getSalesOrderList(GetOrdersRequestFilter filter,
            IProgressMonitor monitor)
            throws SciAuthenticationException, SciException, InterruptedException {
        // The caller's filter object is changed in place, so its dates may differ after this call.
        normalizeFilter(filter);

        SubMonitor subMon = SubMonitor.convert(monitor, "正在提取订单信息...", 100);
        ConnectorListResult<SalesOrder> connectorResult = new ConnectorListResult<SalesOrder>();

        // 未登录状态，首先进入登录状态。
        if ( !this.session.isLoggedIn() ) {
            subMon.setTaskName("正在登录淘宝网 ...");
            checkCancelled(subMon);

            login();

            subMon.worked(10);
            subMon.setTaskName("成功登录淘宝网，准备下载订单数据...");
            checkCancelled(subMon);
        }

        // When no login was needed, its 10 units are dropped, leaving 90: 50 for the export and 40
        // for the details.
        subMon.setWorkRemaining(90);
        // 导出订单列表，然后再逐个获取HTML页面订单详情信息补齐。
        int i = 0;
        Map<String, SalesOrder> ordersMap = null;

        SubMonitor newChild = subMon.newChild(50);
        // The 50-unit export child is split into 10 ticks for the session's export call.
        NullSafeProgressMonitor tmpMonitor = new NullSafeProgressMonitor(
                SubMonitor.convert(newChild, 10));

        // On a timeout, i is counted and login is done again before the next try; a success breaks
        // out before that login. After the third timeout, login still runs once more before the
        // loop ends.
        while (i < maxRetries) {
            try {
                checkCancelled(subMon);
                ordersMap = this.session.exportOrders(filter, filter.isArchive(), tmpMonitor);

                break;
            } catch (SciSessionTimeoutException e) {
                i++;
            }

            login();
        } // end while

        if ( i >= maxRetries ) {
            throw new SciException("由于发生多次HTTP会话超时，本次订单导入操作不能完成！\n"
                    + "请检查您的淘宝账号是否存在问题，如需技术服务请联系我们。");
        }

        checkCancelled(subMon);
        // 获取订单详细信息数据。
        if ( ordersMap != null ) {
            int orderSize = ordersMap.size();
            SubMonitor remainderSubMon = SubMonitor.convert(subMon.newChild(40),
                    "提取订单详细信息", orderSize);

            for ( Iterator<SalesOrder> iterator = ordersMap.values()
                    .iterator(); iterator.hasNext();) {
                SalesOrder order = iterator.next();
                String orderCode = order.getExtOrderCode();

                if ( remainderSubMon != null ) {
                    remainderSubMon.setTaskName("提取订单详细信息【订单：" + orderCode + "】");
                }
                // Detail fetching here has no timeout retry, so a SciSessionTimeoutException
                // propagates out of this method; a null detail leaves the exported order
                // unchanged.
                SalesOrder detailOrder = this.session.getOrderDetail(orderCode);
                if ( detailOrder == null ) {
                    continue;
                }

                /*
                 * 实现当前订单与其订单详情的合并。
                 */
                order.setPaymentMethod(detailOrder.getPaymentMethod());
                // 收货人信息，以订单详情页面的为准。
                String detailContactName = detailOrder.getContacts()
                        .getName();
                // Each contact field is overwritten only when the detail page supplied a non-empty
                // value; otherwise the export value is kept.
                if ( !StringUtil.isEmptyOrNull(detailContactName) ) {
                    order.getContacts()
                            .setName(detailContactName);
                }
                String detailContactMobile = detailOrder.getContacts()
                        .getMobile();
                if ( !StringUtil.isEmptyOrNull(detailContactMobile) ) {
                    order.getContacts()
                            .setMobile(detailContactMobile);
                }
                String detailContactHomePhone = detailOrder.getContacts()
                        .getHomePhone();
                if ( !StringUtil.isEmptyOrNull(detailContactHomePhone) ) {
                    order.getContacts()
                            .setHomePhone(detailContactHomePhone);
                }
                // 付款流水号，以订单详情页面的为准。
                order.setPaymentCode(detailOrder.getPaymentCode());
                // ”买家确认收货时间“，以订单详情页面的为准。
                order.setDateBuyerConfirmReceive(detailOrder.getDateBuyerConfirmReceive());
                // Like the payment code and confirm date above, this is copied even when the
                // detail value is null, so a null from the detail page replaces the export value.
                order.setIsBuyerConfirmReceive(detailOrder.getIsBuyerConfirmReceive());
                // 合并两者订单项，以订单详情页面的为准。
                mergeOrderLines(order, detailOrder);

                remainderSubMon.worked(1);
                checkCancelled(remainderSubMon);
            }// end for
        }// end if
        checkCancelled(subMon);

        // 更新结果。
        if ( ordersMap != null ) {
            connectorResult.add(new ArrayList<SalesOrder>(ordersMap.values()));
        }
        return connectorResult;
    }// end method

    @Override
    public ISciConnectorReader<SalesOrder> createSalesOrderReader(GetOrdersRequestFilter filter)
            throws SciAuthenticationException, SciException {
        return new TaobaoSalesOrderReader(this, filter);
    }

    /**
     * @param f
     */
    private void normalizeFilter(GetOrdersRequestFilter f) {
        TaobaoHttpUtils.normalizeDateRange(f);

        /*
         * 修正“已成交”查询时间。
         * 对于“已成交”的订单查询，如果跨年，修正到起始年份的年末。
         */
        if ( f.getCreateTimeFrom() == null || !f.isArchive() ) {
            return;
        }

        // Only archived queries with a start date reach this point. Example: a range that starts
        // in November of one year and ends in February of the next has start < end, so the end
        // becomes December 31 of the start year. The time of day stays at the current time,
        // because only year, month and day are set.
        int start = UDateUtils.getYear(f.getCreateTimeFrom());
        int end = UDateUtils.getYear(f.getCreateTimeTo());
        if ( start < end ) {
            Calendar cal = Calendar.getInstance();
            cal.set(start, Calendar.DECEMBER, 31);
            f.setCreateTimeTo(cal.getTime());
        }
    }// end method

    /**
     * <p>
     * 把从“订单详情”页面提取的订单项，与从订单列表提取的订单项两者数据合并。
     * 以“订单详情”页面提取的订单项为准。
     * </p>
     * <ol>
     * <li>在模板订单的订单项中按商品名称匹配订单详情的订单项。</li>
     * <li>如果存在，则设置其产品代码。</li>
     * <li>如果不存在，则不设置该项产品数据。</li>
     * </ol>
     * 
     * @param templateOrder 模板订单：即从订单列表提取的订单
     * @param detailOrder 当前订单：“订单详情”页面提取的订单。
     * @return the 订单详情 value: SalesOrder
     */
    private SalesOrder mergeOrderLines(SalesOrder templateOrder, SalesOrder detailOrder) {
        Set<SalesOrderLine> sourceItems = templateOrder.getOrderLines();
        Set<SalesOrderLine> targetItems = detailOrder.getOrderLines();

        // 清除引用，由模板订单引用作为依赖。
        templateOrder.setOrderLines(targetItems);

        for ( SalesOrderLine detailItem : targetItems) {
            // Each detail line is re-pointed at the export order, which now holds the detail line
            // set.
            detailItem.setSalesOrder(templateOrder);

            String itemName = detailItem.getSalesName();
            for ( SalesOrderLine item : sourceItems) {
                // Lines are matched by exact sales name and the first match wins; an unmatched
                // detail line keeps whatever product code it already had.
                if ( StringUtil.equals(itemName, item.getSalesName()) ) {
                    detailItem.setProductCode(item.getProductCode());
                    break;
                }
            }
        }

        // Clearing the old set empties the export lines in place; anything else still holding that
        // set sees it empty.
        sourceItems.clear();
        sourceItems = null;

        return templateOrder;
    }// end mergeOrderLines()

}// end class
