/*
 * A toggle handler for a shop's order-sync jobs. Both execute and updateElement read the ShopId
 * command parameter and ask the ShopService whether that shop has jobs. execute cancels the jobs
 * if there are any and schedules them otherwise. It then asks the workbench to refresh this
 * command's elements, so updateElement relabels each menu item as stop or start with the shop
 * name.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * 订单同步线程启动命令
 *
 */
public class StartOrderSyncDaemon extends AbstractHandler implements IElementUpdater {

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        String shopIdStr = event.getParameter("oms.commandParameter.ShopId");
        // A missing, empty or non-integer id makes the command do nothing. For example, "12a" is
        // ignored, while "12" looks up shop 12.
        if (StringUtil.isEmptyOrNull(shopIdStr) || !StringUtil.isInteger(shopIdStr)) {
            return null;
        }

        ShopService shopService = (ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
        Shop shop = shopService.findById(Integer.valueOf(shopIdStr));
        // Toggles the jobs. The same hasJobs check in updateElement decides whether the label
        // offers stop or start.
        if (shopService.hasJobs(shop)) {
            shopService.cancelJobs(shop);
        } else {
            shopService.scheduleJobs(shop);
        }
        // the menu item names the next action: have it asked again
        PlatformUI.getWorkbench().getService(ICommandService.class).refreshElements(event.getCommand().getId(), null);
        return null;
    }

    /*
     * 根据线程是否处于启动状态来更新按钮的内容
     */
    public void updateElement(UIElement element, Map parameters) {
        // The parameters map holds the parameters of the contribution item being updated. Each
        // shop's item is therefore labelled separately.
        String shopIdStr = (String) parameters.get("oms.commandParameter.ShopId");
        if (StringUtil.isEmptyOrNull(shopIdStr) || !StringUtil.isInteger(shopIdStr)) {
            return;
        }

        ShopService shopService = (ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
        Shop shop = shopService.findById(Integer.valueOf(shopIdStr));
        // A shop with running jobs shows the stop text and icon. Otherwise the item shows the
        // start text and icon.
        if (shopService.hasJobs(shop)) {
            element.setText("停止订单监控 - " + shop.getName());
            element.setIcon(UAUI.getIconImageDescriptor("progress_stop.gif"));
        } else {
            element.setText("启动订单监控 - " + shop.getName());
            element.setIcon(UAUI.getIconImageDescriptor("progress_start.gif"));
        }
    }
}
