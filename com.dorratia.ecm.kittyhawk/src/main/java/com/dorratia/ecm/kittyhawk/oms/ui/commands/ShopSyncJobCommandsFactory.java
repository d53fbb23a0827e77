/*
 * Builds the order-sync menu at run time from the shops known to the ShopService. Each shop that
 * is active, has both a login id and a password, and whose type is an online shop gets a push item
 * that runs the start-order-sync command with that shop's id as a parameter. If no shop passes
 * these checks, a single warning item is added that opens the shop preference page. A separator
 * and two settings items, which open the order-monitor and shop preference pages, always follow.
 * If the service cannot be found, nothing at all is added.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.Separator;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

/**
 * 动态为平面购物车同步线程菜单的定制创建类
 *
 */
public class ShopSyncJobCommandsFactory extends ExtensionContributionFactory {
    /**
     * 根据当前授权的店铺列表创建控制菜单
     */
    @Override
    public void createContributionItems(IServiceLocator serviceLocator,
            IContributionRoot additions) {

        // The service is looked up by its registry id. Returning early here also leaves out the
        // settings items, so the menu stays empty.
        ShopService shopService = (ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
        if (shopService == null) {
            return;
        }

        boolean hasShop = false;
        List<Shop> allShops = shopService.getAllEntities();
        for (Shop shop : allShops) {
            // A shop is listed only when all four checks hold. For example, an active online shop
            // with a login id but an empty password gets no item.
            if (shop.getIsActive() && !StringUtil.isEmptyOrNull(shop.getLoginId())
                    && !StringUtil.isEmptyOrNull(shop.getLoginPwd())
                    && shop.getShopType().isOnlineShop()) {
                addShopDaemonItem(shop, serviceLocator, additions);
                // Records that at least one shop item was added, so the fallback below is skipped.
                hasShop = true;
            }
        }

        // Ensures the menu never opens with no daemon item. The fallback points the user to the
        // shop preferences, where the missing login data can be entered.
        if (!hasShop) {
            // there is no shop exists, add one item
            addShopDaemonItem(null, serviceLocator, additions);
        }

        // add a separator
        additions.addContributionItem(new Separator(), null);

        // settings items
        addSettingsItems(serviceLocator, additions);
    }

    /**
     * 为指定的shop添加Daemon线程控制
     * @param shop
     * @param serviceLocator
     * @param additions
     */
    private void addShopDaemonItem(Shop shop, IServiceLocator serviceLocator,
            IContributionRoot additions) {
        // Item ids are unique per shop. For example, shop id 7 gives "oms.ordersyncdaemon.7".
        String baseId = "oms.ordersyncdaemon.";
        String daemonId;
        if (shop != null) {
            daemonId = baseId + shop.getId();
        } else {
            daemonId = baseId + 0;
        }

        // without a shop, the item opens the shop preference page instead
        CommandContributionItemParameter contribParms = null;
        if (shop != null) {
            // No label or icon is set here. StartOrderSyncDaemon.updateElement fills both in from
            // the ShopId parameter, showing a start or stop text with the shop name.
            contribParms = new CommandContributionItemParameter(serviceLocator, daemonId,
                    "com.dorratia.ecm.oms.commands.StartOrderSyncDaemon", CommandContributionItem.STYLE_PUSH);
            contribParms.parameters = new HashMap<String, String>();
            // The parameter key must match the one StartOrderSyncDaemon reads in execute and
            // updateElement. The id is passed as a decimal string, which that handler parses back
            // with Integer.valueOf.
            contribParms.parameters.put("oms.commandParameter.ShopId", String.valueOf(shop.getId()));
        } else {
            // This item is passed a null id. Its behaviour comes entirely from the
            // show-preferences command and the page id parameter.
            contribParms = new CommandContributionItemParameter(serviceLocator, null,
                    "com.dorratia.solarrcp.commands.showpreferenceson", CommandContributionItem.STYLE_PUSH);
            contribParms.parameters = new HashMap<String, String>();
            contribParms.parameters.put("PreferencePageId", "com.dorratia.ecm.kittyhawk.ui.preferencePages.Shop");
            contribParms.label = "没有登录信息完整的店铺";
            contribParms.icon = RcpUIUtil.getEclipseImageDescriptor("IMG_OBJS_WARN_TSK");
        }

        // The item is built from the parameters set above, so every field must be filled in before
        // this line.
        CommandContributionItem dynamicItem = new CommandContributionItem(contribParms);
        dynamicItem.setVisible(true);
        additions.addContributionItem(dynamicItem, null);
    }

    /**
     * 添加相关的设置项内容
     * @param serviceLocator
     * @param additions
     */
    private void addSettingsItems(IServiceLocator serviceLocator, IContributionRoot additions) {
        // add a command for ordersync settings
        CommandContributionItemParameter contribParms = new CommandContributionItemParameter(
                serviceLocator, null, "com.dorratia.solarrcp.commands.showpreferenceson",
                CommandContributionItem.STYLE_PUSH);
        // The two settings items differ only in their label and the preference page they open.
        // Both use the same show-preferences command and settings icon.
        contribParms.label = "鹰眼订单设置";
        contribParms.icon = ImageManager.getSmallIconDescriptor("settings.png");
        contribParms.parameters = new HashMap<String, String>();
        contribParms.parameters.put("PreferencePageId",
                "com.dorratia.ecm.kittyhawk.ui.preferencePages.SalesOrderMonitor");

        CommandContributionItem dynamicItem = new CommandContributionItem(contribParms);
        dynamicItem.setVisible(true);
        additions.addContributionItem(dynamicItem, null);

        // add a command for shop settings
        contribParms = new CommandContributionItemParameter(
                serviceLocator, null, "com.dorratia.solarrcp.commands.showpreferenceson",
                CommandContributionItem.STYLE_PUSH);
        // This reuses the same variables for a second, independent item. The parameter object is
        // replaced with a fresh one, not changed in place.
        contribParms.label = "店铺设置";
        contribParms.icon = ImageManager.getSmallIconDescriptor("settings.png");
        contribParms.parameters = new HashMap<String, String>();
        contribParms.parameters.put("PreferencePageId",
                "com.dorratia.ecm.kittyhawk.ui.preferencePages.Shop");

        dynamicItem = new CommandContributionItem(contribParms);
        dynamicItem.setVisible(true);
        additions.addContributionItem(dynamicItem, null);
    }
}
