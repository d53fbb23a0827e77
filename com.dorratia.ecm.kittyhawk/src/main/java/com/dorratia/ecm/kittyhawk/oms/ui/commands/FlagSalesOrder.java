/*
 * Applies one flag, or no flag, to every selected sales order and saves the orders with one update
 * call. doProcess reads the flag id from the command parameter oms.commandParameter.FlagId, which
 * FlagSalesOrderCommandsFactory puts on each menu item. It resolves that id through
 * SalesOrderFlagService, sets the flag on each order, and then passes the whole list to
 * SalesOrderService.update. updateElement reads the same parameter, so an item carrying "default"
 * shows the default flag's icon instead of text. Both services are looked up by string key in
 * BizServiceRegistry on every call.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderFlagService;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * <p>
 * 更改订单的旗标信息<br>
 * </p>
 * <p>
 * 功能的实现比较简单，以下是基本的步骤：<br>
 * <ul>
 * <li>获取被选中的订单对象列表</li>
 * <li>获取指定的旗标ID，为null时代表清除订单的旗标状态（设置旗标对象为null值）</li>
 * <li>更改订单对象的旗标状态</li>
 * <li>更改订单对象列表的持久化版本</li>
 * </ul>
 * </p>
 * <p>
 * 默认的旗标获取采用了自定义命令参数的方法（参考<code>FlagSalesOrderCommandsFactory</code>），如果指定的参数值为"default"，则使用默认的旗标信息<br>
 * 默认旗标样式的动态变更，主要是通过实现<code>IElementUpdater</code>接口的<code>updateElement()</code>方法实现
 * </p>
 */
public class FlagSalesOrder extends AbstractSalesOrderProcessingHandler
		implements IElementUpdater {

	public FlagSalesOrder() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doProcess(ExecutionEvent event) throws ExecutionException {
		
		List<SalesOrder> orders = getSelectedOrders ();
		// A null or empty selection stops here with an error dialog, so no service is looked up
		// and nothing is saved.
		if ( orders == null || orders.size() == 0 ) {
			// 没有任何订单进行更改，直接提示用户进行调整
			UAMessageDialog.openError(getActiveWorkbenchWindow().getShell(), "标记订单", null, "未选中任何订单，请先选择需要标记的订单！");
			return ;
		}
		
		// 需要重点关注一下怎样处理默认旗帜的名称和创建方式问题，需要结合上面的FlagSalesOrderCommandsFactory工厂来一起考虑
		String flagIdValue = event.getParameter("oms.commandParameter.FlagId");
		SalesOrderFlagService flagService = ((SalesOrderFlagService)BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderFlagService"));
		// With no flag service registered, the command returns without a message and leaves the
		// orders untouched.
		if ( flagService == null ) return ;
		
		SalesOrderFlag flagValue = null;
		// There are three cases. A missing parameter, as on the factory's clear item, gives null
		// and clears the flag. "default" in any letter case takes the service's default flag.
		// Anything else is parsed as an integer id, so "7" looks up flag 7, and a non-numeric
		// value throws NumberFormatException from Integer.valueOf.
		if ( flagIdValue == null ) flagValue = null;
		else if ( StringUtil.equalsIgnoreCase("default", flagIdValue) )
			flagValue = flagService.getDefaultFlag();
		else
			flagValue = flagService.findFlag(Integer.valueOf(flagIdValue));
		
		for ( SalesOrder so : orders )
			so.setFlag(flagValue);
		
		SalesOrderService soService = ((SalesOrderService)BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService"));
		// The flags are set on the in-memory orders first, and then the whole list is persisted in
		// a single call.
		soService.update(orders);
	}

	@SuppressWarnings({"rawtypes"})
	@Override
	public void updateElement(UIElement element, Map parameters) {
		String flagIdValue = (String) parameters.get("oms.commandParameter.FlagId");
		// Only the "default" item is restyled; items with a numeric id or no id keep the label and
		// icon the factory gave them.
		if ( StringUtil.equalsIgnoreCase("default", flagIdValue) ) {
			// 如果是默认创建的，则需要代入默认的旗标样式主题
			SalesOrderFlagService flagService = ((SalesOrderFlagService)BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderFlagService"));
			SalesOrderFlag defaultFlag = flagService.getDefaultFlag();
			// With no default flag, a fixed text label is shown; otherwise the text is emptied so
			// that only the icon appears.
			if ( defaultFlag == null ) element.setText("旗标");
			else {
				// 如果存在默认的旗帜，则默认创建为图标样式
				element.setText("");
				element.setIcon(flagService.getIcon(defaultFlag));
			}
		}
	}
	
}
