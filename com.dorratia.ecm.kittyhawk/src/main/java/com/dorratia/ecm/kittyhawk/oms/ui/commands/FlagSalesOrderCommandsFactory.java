/*
 * Builds the flag menu at runtime. It adds one push item per flag returned by
 * SalesOrderFlagService.getAllEntities, then a separator, an item that clears the flag, another
 * separator, and an item that opens the flag preference page. The flag items and the clear item
 * all run the command com.dorratia.ecm.oms.commands.FlagSalesOrder. They differ only in whether
 * oms.commandParameter.FlagId is set, and FlagSalesOrder reads that parameter to pick the flag.
 * The preferences item runs a separate show-preferences command with a PreferencePageId parameter.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderFlagService;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

/**
 * 订单旗标选择布局工厂<br>
 * 该工厂类需要读取接口提供的支持“旗标”的列表，并动态生成一组旗标选择的命令菜单，
 * 另外添加清除订单旗标的命令项和订单旗标设置的命令项<br>
 * 需要通过显式指定<code>locator</code>和<code>root</code>参数对象的方式添加到用户界面上
 */
public class FlagSalesOrderCommandsFactory extends ExtensionContributionFactory {

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public void createContributionItems(IServiceLocator serviceLocator,
			IContributionRoot additions) {

		// 从服务注册中获取旗标信息
		SalesOrderFlagService flagService = ((SalesOrderFlagService)BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderFlagService"));
		// Without the flag service, no items at all are added, not even the clear and preferences
		// items.
		if ( flagService == null ) return ;
		List<SalesOrderFlag> flags = flagService.getAllEntities();
		// Each flag gets its icon from the service before its item is built, and flags are added
		// in the order the list returns them.
		for ( SalesOrderFlag flag : flags ) {
			addFlagItem(flag, flagService.getIcon(flag), serviceLocator, additions);
		}
		
		additions.addContributionItem(new Separator(), null);
		// Passing null for both flag and icon produces the clear item. It carries no parameters,
		// so FlagSalesOrder sees a null flag id and removes the orders' flags.
		addFlagItem(null, null, serviceLocator, additions);
		additions.addContributionItem(new Separator(), null);
		addPreferencesItem(serviceLocator, additions);
	}

	/**
	 * Builds one push item for the flag command. For a real flag, the id becomes the parameter as
	 * text, so id 12 gives "12", which FlagSalesOrder parses back with Integer.valueOf. A null or
	 * empty flag name is shown as a placeholder label. The item is added with a null visibleWhen
	 * expression.
	 */
	private void addFlagItem (SalesOrderFlag flag, ImageDescriptor icon, IServiceLocator serviceLocator, IContributionRoot additions) {
		CommandContributionItemParameter ccp = new CommandContributionItemParameter(serviceLocator, null, 
				"com.dorratia.ecm.oms.commands.FlagSalesOrder",
				CommandContributionItem.STYLE_PUSH);
		if ( flag != null ) {
			// Each item gets its own new map, so no two items share parameter values.
			ccp.parameters = new HashMap<String, String>();
			ccp.parameters.put("oms.commandParameter.FlagId", String.valueOf(flag.getId()));
			ccp.icon = icon;
			String name = flag.getName();
			if ( StringUtil.isEmptyOrNull(name) )
				name = "<未命名>";
			ccp.label = name;
		} else {
			// 增加一个清空旗帜的命令项
			ccp.label = "清除订单旗标 ";
		}
		
		CommandContributionItem item = new CommandContributionItem(ccp);
		item.setVisible(true);
		additions.addContributionItem(item, null);
	}

	/**
	 * Adds the settings item. The PreferencePageId value names the flag preference page that is
	 * passed to the show-preferences command.
	 */
	private void addPreferencesItem (IServiceLocator serviceLocator, IContributionRoot additions) {
		CommandContributionItemParameter ccp = new CommandContributionItemParameter(serviceLocator, null, 
				"com.dorratia.solarrcp.commands.showpreferenceson",
				CommandContributionItem.STYLE_PUSH);
		ccp.label = "订单旗标设置";
		ccp.icon = ImageManager.getSmallIconDescriptor("settings.png");

		ccp.parameters = new HashMap<String, String>();
		ccp.parameters.put("PreferencePageId", "com.dorratia.ecm.kittyhawk.ui.preferencePages.SalesOrderFlag");
		
		CommandContributionItem item = new CommandContributionItem(ccp);
		item.setVisible(true);
		additions.addContributionItem(item, null);
	}
	
}
