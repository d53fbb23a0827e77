/*
 * Converts Taobao order exports into the trade model. The two CSV readers share one loop. It reads
 * a header row, then reads rows through nextLine and treats any row whose width differs from the
 * header as a message row. One reader builds SalesOrder objects keyed by order code, and the other
 * keeps raw line data. The HTML path reads the page as text and hands it to the html-package
 * parser. It then maps the resulting TaobaoOrderData onto a SalesOrder with its contacts, delivery
 * address and lines.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

import com.dorratia.core.contacts.phone.ChinaPhoneUtils;
import com.dorratia.ecm.extmodels.taobao.OrderItem;
import com.dorratia.ecm.extmodels.taobao.TaobaoOrderStatus;
import com.dorratia.ecm.extmodels.taobao.TaobaoOrderStatusSource;
import com.dorratia.ecm.extmodels.taobao.TaobaoOrderData;
import com.dorratia.ecm.kittyhawk.model.common.Gender;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.geography.PlainLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderType;
import com.dorratia.ecm.sci.exceptions.SciException;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public final class TaobaoOrderParser {
    /**
     * Returns an empty map when the file has only a header. It returns null when a "no data"
     * message row appears and throws when the query-range message appears. Rows with the same
     * order code overwrite each other, so the last one wins.
     */
    public static Map<String, SalesOrder> parseCsvOrders(InputStream is,
                                                         String charset)
        throws SciException {
        // SalesOrder集合，以ExtOrderCode为键
        Map<String, SalesOrder> salesOrdersMap = new HashMap<>();

        // One timestamp is taken for the whole batch, so every order converted from this file gets
        // the same date.
        Date currentDate = new Date();
        try {
            // CSVFormat.DEFAULT does no header handling, so the first record is the header and is
            // read by hand below.
            CSVParser parser = new CSVParser(new InputStreamReader(is, charset), CSVFormat.DEFAULT);
            String[] line = null;

            // 第一行为标题行
            String[] values = nextLine(parser);
            // The header width is the reference for every row. On empty input it is 0, and the
            // loop ends at once because nextLine keeps returning null.
            int valuesCount = values == null ? 0 : values.length;

            while ((line = nextLine(parser)) != null) {
                // 列数与标题行不一致的行：判断是否无数据或超出查询限制
                if (valuesCount != line.length) {
                    String firstValue = line[0];

                    // 用这个字符串头来判断现在没有数据
                    if (firstValue != null && firstValue.startsWith("没有数据")) {
                        // Callers get null here instead of an empty map, so "no data" can be told
                        // apart from "no valid rows".
                        return null;
                    }

                    // 时间范围超出了查询限制。
                    if (firstValue != null && firstValue
                        .startsWith("为了给您提供更好的查询性能")) {
                        throw new SciException("查询时间范围超出淘宝的限制！");
                    }

                    // 其它未知情况
                    continue;
                }

                // The row is converted before it is stored, and the key comes from the same helper
                // that built the order.
                TaobaoExportedCsvOrderData orderHelper = new TaobaoExportedCsvOrderData(line);
                SalesOrder order = orderHelper.toSalesOrder(currentDate);

                // 放入Map
                salesOrdersMap.put(orderHelper.getOrderCode(), order);
            }
        } catch (UnsupportedEncodingException ex) {
            throw new SciException("解析订单csv文件出现问题，不支持此种编码方式:" + charset, ex);
        } catch (IOException ex) {
            throw new SciException("读取淘宝返回的csv文件出现问题，具体原因为：", ex);
        }

        return salesOrdersMap;
    }
    
    /**
     * Runs the same loop as parseCsvOrders, but keeps every matching row in file order, including
     * repeated order codes. No conversion to SalesOrder happens here.
     */
    public static List<TaobaoExportedCsvOrderLineData> parseCsvOrderLines(InputStream is,
            String charset) throws SciException {
        // SalesOrderLineData集合
        List<TaobaoExportedCsvOrderLineData> salesOrderLineDatas = new ArrayList<>();
        
        try {
            CSVParser parser = new CSVParser(new InputStreamReader(is, charset), CSVFormat.DEFAULT);
            String[] line = null;
            
            // 第一行为标题行
            String[] values = nextLine(parser);
            int valuesCount = values == null ? 0 : values.length;
            
            while ((line = nextLine(parser)) != null) {
                // 列数与标题行不一致的行：判断是否无数据或超出查询限制
                if (valuesCount != line.length) {
                    String firstValue = line[0];
                    
                    // 用这个字符串头来判断现在没有数据
                    if (firstValue != null && firstValue.startsWith("没有数据")) {
                        return null;
                    }
                    
                    // 时间范围超出了查询限制。
                    if (firstValue != null && firstValue
                            .startsWith("为了给您提供更好的查询性能")) {
                        // Unlike parseCsvOrders, the query-range message also yields null here, so
                        // callers cannot tell it from "no data".
                        return null;
                    }
                    
                    // 其它未知情况
                    continue;
                }
                
                TaobaoExportedCsvOrderLineData taobaoExportedCsvOrderLineData = new TaobaoExportedCsvOrderLineData(line);
                
                // 放入集合
                salesOrderLineDatas.add(taobaoExportedCsvOrderLineData);
            }
        } catch (UnsupportedEncodingException ex) {
            // Encoding and read failures are reported as for the order CSV, not as no data.
            throw new SciException("解析订单csv文件出现问题，不支持此种编码方式:" + charset, ex);
        } catch (IOException ex) {
            throw new SciException("读取淘宝返回的csv文件出现问题，具体原因为：", ex);
        }
        
        return salesOrderLineDatas;
    }

    /**
     * 读取下一行的各列，没有更多行时返回null。
     */
    private static String[] nextLine(CSVParser parser) throws IOException {
        try {
            // Each call asks the parser for its iterator and takes one record from the current
            // position, so the header and the rows come out in sequence.
            Iterator<CSVRecord> records = parser.iterator();
            return records.hasNext() ? records.next().values() : null;
        } catch (UncheckedIOException ex) {
            // Read errors raised inside the CSV iterator arrive wrapped in UncheckedIOException.
            // Unwrapping them lets the callers' IOException handlers turn them into SciException.
            throw ex.getCause();
        }
    }

    /**
     * The whole stream is read as text first. IOException reaches the caller as is, not wrapped in
     * SciException as on the CSV paths.
     */
    public static SalesOrder parseHtmlOrderStream(InputStream stream,
                                                  String charset)
        throws IOException {
        String htmlText = TaobaoHttpUtils.readText(stream, charset);
        return parseHtmlOrder(htmlText);
    }

    public static SalesOrder parseHtmlOrder(String htmlText) {
        // The html-package class has the same simple name as this one, so it is named in full. A
        // null result means the page gave no order, and null is passed back.
        TaobaoOrderData orderData = com.dorratia.ecm.sci.taobao.internal.core.html.TaobaoOrderParser
            .parse(htmlText);

        if (orderData == null) {
            return null;
        }

        SalesOrder order = new SalesOrder();
        order.setOrderType(SalesOrderType.NORMAL_ORDER);

        // 转换状态
        TaobaoOrderStatus sts = TaobaoOrderStatus
            .fromDescription(orderData.getStatusDescription(), TaobaoOrderStatusSource.HTML_ORDER_DETAILS);
        // The code is taken before the null check, and it drives both the stored status and the
        // shipped flag further down.
        int stsCode = TaobaoOrderStatusMapper.toCode(sts);

        if (sts == null) {
            // When the description is not recognised, a fixed placeholder takes the place of the
            // Taobao status text.
            order.setExtOrderStatus("未成功解析 ");
        } else {
            order.setExtOrderStatus(sts.getCsvDesc());
        }
        order.setOrderStatus(stsCode);

        order.setExtOrderCode(orderData.getOrderCode());

        // 转换联系人信息
        Contacts contacts = new Contacts();
        contacts.setName(orderData.getContactName());
        contacts.setGender(Gender.UNKNOWN);
        String phone = orderData.getContactHomePhone();
        // A single phone field goes to the mobile slot if ChinaPhoneUtils sees a mobile number,
        // and to the home phone slot otherwise. A null number leaves both unset.
        if (phone != null) {
            if (ChinaPhoneUtils.isMobile(phone)) {
                contacts.setMobile(phone);
            } else {
                contacts.setHomePhone(phone);
            }
        }
        contacts.setEmail(orderData.getEmail());
        contacts.setIsDefault(true);
        contacts.setWangWangId(orderData.getBuyerAccount());
        contacts.setIsActivate(true);

        // 转换联系人的DeliveryAddress
        PlainLocation pl = new PlainLocation();
        ShipmentLocation srcLoc = orderData.getShipmentLocation();
        // When the page has no shipment location, the contact still gets an empty PlainLocation,
        // but the order's delivery location is set to null.
        if (srcLoc != null) {
            pl.setCountryName(srcLoc.getCountryName());
            pl.setRegionName(srcLoc.getRegionName());
            pl.setCityName(srcLoc.getCityName());
            pl.setDistrictName(srcLoc.getDistrictName());
            pl.setAddress2(srcLoc.getAddress2());
            pl.setZipCode(srcLoc.getZipCode());
        }

        contacts.setDeliveryAddress(pl);

        // 放入SalesOrder
        order.setContacts(contacts);
        order.setDeliveryLocation(srcLoc);

        order.setPaymentMethod(orderData.getPaymentMethod());
        order.setPaymentCode(orderData.getPaymentCode());

        // * Buyer (买家)
        order.setBuyerNotes(orderData.getBuyerNotes());
        order.setOrderComments(orderData.getRemark());

        order.setDateOrdered(orderData.getCreateTime());
        // * Payment (付款)
        order.setDatePaid(orderData.getPayTime());
        // The paid flag depends only on whether a pay time was parsed. The receipt flag below
        // likewise depends only on a confirm time.
        order.setIsPaid(order.getDatePaid() != null);
        order.setDateBuyerConfirmReceive(orderData.getBuyerConfirmTime());
        order.setIsBuyerConfirmReceive(
            order.getDateBuyerConfirmReceive() != null);

        order.setReceivableFreight(orderData.getPostage());
        // The items total becomes the grand total and the total amount becomes the receivables,
        // with postage kept apart as receivable freight.
        order.setGrandTotal(orderData.getItemsTotal());
        order.setReceivables(orderData.getTotalAmount());

        // * Shipment (发货)
        switch (stsCode) {
        // Only these three status codes mark the order as shipped. Every other code, including the
        // one mapped from an unrecognised status, leaves it unshipped.
        case SalesOrderStatus.COMPLETED:
        case SalesOrderStatus.SHIPPED:
        case SalesOrderStatus.AWAITING_RATING:
            order.setIsShipped(true);
            break;
        default:
            order.setIsShipped(false);
        }

        // 处理OrderItem
        for (OrderItem item : orderData.getOrderItems()) {
            // Each item becomes one line, with price, discount and subtotal copied as given and
            // not recomputed.
            SalesOrderLine orderLine = new SalesOrderLine();
            orderLine.setSalesName(item.getItemTitle());
            orderLine.setRawAttributes(item.getSkuProperties());
            orderLine.setQuantityOrdered(item.getQuantity());

            // * 转换好金额
            orderLine.setListPrice(item.getUnitPrice());
            orderLine.setDiscountAmount(item.getDiscount());
            orderLine.setSubTotal(item.getAmount());

            // 加入到订单
            order.addOrderLine(orderLine);
            // The link is set both ways: the order holds the line, and the line points back to its
            // order.
            orderLine.setSalesOrder(order);
        }

        return order;
    }
}
