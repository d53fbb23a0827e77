/*
 * Turns sales orders into an ExpressOrder for ExpressPrintFiller. Each order becomes one
 * ShipmentInfo, and the payment type, ship date, flags and print settings for the whole request
 * are read from the plugin preference store. The single-order overload wraps its argument in a
 * list, and the list overload does the per-order mapping and then fills the shared fields.
 * computeShipDate decides between today and tomorrow from a configured HH:mm shift point.
 */
package com.dorratia.ecm.kittyhawk.express;

import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.order.dto.ExpressOrder;
import com.dorratia.ecm.kittyhawk.order.dto.OrderFlags;
import com.dorratia.ecm.kittyhawk.order.dto.PrintSettings;
import com.dorratia.ecm.kittyhawk.order.dto.ShipmentInfo;
import com.dorratia.ecm.kittyhawk.model.shipment.ExpressPaymentType;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.core.services.salesorder2.SalesOrderHierarchy;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

public class PrintRequestBuilder {

    /**
     * Builds the request that with a list of shipment
     * information, flags and other information necessary for printing.
     * 
     * @param order    The SalesOrder that uses express to ship.
     * @return the print request for the given order
     */
    public static ExpressOrder buildRequest(SalesOrder order) {
        // Throws an IllegalArgumentException for a null order.
        if (order == null) {
            throw new IllegalArgumentException("Order can not be null.");
        }
        List<SalesOrder> orders = new ArrayList<SalesOrder>(1);
        orders.add(order);
        return buildRequest(orders);
    }
    
    /**
     * Builds one ShipmentInfo per order, in list order. All orders share the payment type, ship
     * date, flags and print settings taken from preferences. An empty list gives a request with no
     * shipment infos.
     */
    public static ExpressOrder buildRequest(List<SalesOrder> orders) {
        // The service is looked up by its registry key and is used only to total each order's
        // quantity.
        SalesOrderService service = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
        
        ExpressOrder rootOrder = new ExpressOrder();
        
        for (SalesOrder order : orders) {
            ShipmentInfo shipmentInfo = new ShipmentInfo();
            Shop shop = order.getShopSource();
            // The origin is left unset when the shop or its shipper address is missing.
            if (shop != null && shop.getShipperAddress() != null) {
                shipmentInfo.setOrigin(shop.getShipperAddress().getLocationInfo());
            }
            
            shipmentInfo.setDestination(order.getDeliveryLocation());
            shipmentInfo.setBuyerImId(SalesOrderHierarchy.getContactsImId(order));
            shipmentInfo.setDeliveryNotes(order.getDeliveryNotes());
            // Converts the total to a plain string without trailing zeros: 3.000 becomes "3" and
            // 1.50 becomes "1.5". toPlainString keeps 10, which stripTrailingZeros turns into
            // 1E+1, printing as "10".
            shipmentInfo.setGoodsNumber(service.getTotalQuantity(order).stripTrailingZeros().toPlainString());
            shipmentInfo.setGoodsName(order.getGoodsNameInExpressBill());
            shipmentInfo.setPaymentMethod(order.getPaymentMethod());
            
            rootOrder.addShipmentInfo(shipmentInfo);
        }
        
        // The stored preference string is mapped back to a payment type by its value.
        rootOrder.setPaymentType(ExpressPaymentType.getByValue(Activator.getDefault()
                .getPreferenceStore().getString("expressPaymentType")));
        
        rootOrder.setShipDate(computeShipDate(
                Activator.getDefault().getPreferenceStore().getBoolean("shipTimeShiftEnabled"),
                Activator.getDefault().getPreferenceStore().getString("shipTimeShiftPoint")));
        
        addFlags(rootOrder);
        
        addPrintSettings(rootOrder);
        
        return rootOrder;
    }

    // Shifts the ship date to the next day once the current time is past the "HH:mm" shift point.
    private static Date computeShipDate(boolean shiftEnabled, String shiftPoint) {
        Date shipDate = null;
        Date now = new Date();
        if (shiftEnabled) {
            // A shift point that is not exactly five characters long turns the shift off, so the
            // order ships today.
            if (shiftPoint == null || shiftPoint.length() != 5) {
                return now;
            }

            // Both times are compared as HH:mm text split into hour and minute. For example, with
            // shift point 16:30, at 16:45 the hours are equal and 45 > 30, so the order ships
            // tomorrow. At 16:30 exactly it ships today, and at 15:59 it also ships today.
            String nowText = UDateUtils.format(now, "HH:mm");
            Integer shiftHour;
            Integer shiftMinute;
            Integer hour;
            Integer minute;
            try {
                shiftHour = Integer.valueOf(shiftPoint.substring(0, 2));
                // substring(3) skips the character at index 2, whatever the separator is.
                shiftMinute = Integer.valueOf(shiftPoint.substring(3));
                hour = Integer.valueOf(nowText.substring(0, 2));
                minute = Integer.valueOf(nowText.substring(3));
                if (hour > shiftHour) {
                    shipDate = UDateUtils.addDays(now, 1);
                } else if (hour < shiftHour) {
                    shipDate = now;
                } else {
                    if (minute > shiftMinute) {
                        shipDate = UDateUtils.addDays(now, 1);
                    } else {
                        shipDate = now;
                    }
                }
            } catch (NumberFormatException e) {
                // A shift point with non-numeric parts falls back to shipping today.
                shipDate = now;
            }
        } else {
            shipDate = now;
        }
        return shipDate;
    }

    private static void addPrintSettings(ExpressOrder request) {
        PrintSettings settings = new PrintSettings();

        IPreferenceStore pstore = Activator.getDefault().getPreferenceStore();
        float xOffset;
        float yOffset;
        // When the default-printer preference is on, useDefaultPrinter is set. Otherwise printerName
        // holds the printer name that ExpressPrintFiller.getSpecifiedPrinterName returns.
        if (pstore.getBoolean("expressUseDefaultPrinter")) {
            settings.setUseDefaultPrinter(true);
        } else {
            settings.setUseDefaultPrinter(false);
            settings.setPrinterName(pstore.getString("expressSpecifiedPrinter"));
        }
        
        try {
            // Both offsets fall back to 0 together if either fails to parse. For example, "2.5"
            // with "abc" gives 0 and 0, not 2.5 and 0.
            xOffset = new Float(pstore.getString("printXOffset")).floatValue();
            yOffset = new Float(pstore.getString("printYOffset")).floatValue();
        } catch (NumberFormatException nfe) {
            xOffset = 0.0f;
            yOffset = 0.0f;
        }
        settings.setXOffset(xOffset);
        settings.setYOffset(yOffset);
        
        request.setPrintSettings(settings);
    }
    
    private static void addFlags(ExpressOrder request) {
        // Each flag is copied from the boolean preference of the same name. printPreview decides
        // which path ExpressPrintFiller.run takes.
        OrderFlags flags = new OrderFlags();
        IPreferenceStore pstore = Activator.getDefault().getPreferenceStore();
        
        flags.setPrintBuyerImId(pstore.getBoolean("printBuyerImId"));
        flags.setPrintDeliverNotes(pstore.getBoolean("printDeliverNotes"));
        flags.setPrintGoodsName(pstore.getBoolean("printGoodsName"));
        flags.setPrintGoodsNumber(pstore.getBoolean("printGoodsNumber"));
        flags.setPrintSenderNameSign(pstore.getBoolean("printSenderNameSign"));
        flags.setPrintSendTime(pstore.getBoolean("printSendTime"));
        flags.setPrintPreview(pstore.getBoolean("printPreview"));
        
        request.setFlags(flags);
    }

}
