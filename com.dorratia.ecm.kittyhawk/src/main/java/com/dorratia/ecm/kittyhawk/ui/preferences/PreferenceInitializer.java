/*
 * Registers the plug-in's default preference values, which the store returns for any key the user
 * has not saved. The keys are plain strings shared with the pages that read them. A key with no
 * default here reads as the store's built-in empty or false value.
 */
package com.dorratia.ecm.kittyhawk.ui.preferences;

import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.model.shipment.ExpressPaymentType;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer 
extends AbstractPreferenceInitializer 
{
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    @Override
    public void initializeDefaultPreferences() {
        // Writes into the same store that Activator hands to the preference pages, such as
        // ExpressPrintShipTimePreferencePage.
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();

        store.setDefault(PreferenceKeys.key, false);
        // 显示打印预览
        store.setDefault("printPreview", true);
        // 打印宝贝名称
        store.setDefault("printGoodsName", false);
        // 打印商品数量
        store.setDefault("printGoodsNumber", false);
        // 打印买家ID
        store.setDefault("printBuyerImId", true);
        // 打印发货备注
        store.setDefault("printDeliverNotes", true);
        // 打印发件人名称及签名
        store.setDefault("printSenderNameSign", true);
        // 打印发件时间
        store.setDefault("printSendTime", true);
        // 快递单打印时复制宝贝名称
        store.setDefault("expressPrintCopyGoodsName", true);
        // 快递单上宝贝名称的警告长度
        store.setDefault("expressPringGoodsNameWarningLength", 30);
        // X轴微调
        store.setDefault("printXOffset", "0");
        // Y轴微调
        store.setDefault("printYOffset", "0");
        // Only the switch gets a default; shipTimeShiftPoint has none, so until it is saved it
        // reads as an empty string and the ship-time page checks no row.
        store.setDefault("shipTimeShiftEnabled", false);
        // Stored as the enum constant's string form, so code that reads this key gets that string
        // back.
        store.setDefault("expressPaymentType", 
                ExpressPaymentType.CASH.toString());
        // true, 一个订单打印一张快递单
        store.setDefault("expressPrintSingle", true);
        // 使用默认的快递单打印机
        store.setDefault("expressUseDefaultPrinter", true);
        // 新订单同步间隔15分钟
        store.setDefault("newOrderSyncTimer", 15 * 60 * 1000);
        // 未付款订单同步间隔5分钟
        store.setDefault("unpaidOrderSyncTimer", 5 * 60 * 1000);
        store.setDefault("orderStatusAfterExpressPrint", SalesOrderStatus.AWAITING_SHIPPING);
        store.setDefault("accFreightInMergeOrder", false);  
        
    }

}
