/*
 * Computes money totals for sales orders: line amounts rounded to cents, each order's goods total
 * plus freight, and for a merged master order the sum of its own amounts and those of its
 * referenced orders. calculateOrderTotals picks the path from the order type. The master path
 * first runs calculateTotals on the master's own lines, then folds in each referenced order's
 * stored totals, so the referenced orders need their totals set beforehand.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services.salesorder2;

import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

public final class SalesOrderTotals {

    /**
     * 计算指定单价,数量下的商品总额(未减订单折扣值)
     * <p>
     * 遵循“分”级精度
     *
     * @param unitPrice unit price
     * @param qty       quantity
     * @param discount  discount to subtract
     * @return amount rounded to two decimal places
     */
    public static BigDecimal calculateAmount(BigDecimal unitPrice, BigDecimal qty, BigDecimal discount) {
        unitPrice = BigDecimalUtil.getBigDecimal(unitPrice);
        qty = BigDecimalUtil.getBigDecimal(qty);
        discount = BigDecimalUtil.getBigDecimal(discount);
        // Each input goes through getBigDecimal before the arithmetic, and the discount is taken
        // off before rounding, so 3 × 1.005 − 0.01 = 3.005 rounds half up to 3.01.
        return unitPrice.multiply(qty).subtract(discount).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 订单汇总(包括合单母订单)
     *
     * @param order      sales order
     * @param sumFreight sum freight of merged orders or take the maximum
     */
    public static void calculateOrderTotals(SalesOrder order, boolean sumFreight) {
        if (SalesOrderType.MERGED_MASTER_ORDER == order.getOrderType()) {
            // merged
            calculateMasterTotals(order, sumFreight);
        } else {
            calculateTotals(order);
        }
    }

    /**
     * 按订单行汇总单个订单的货品金额和应收金额,并设置到订单上
     *
     * @param so sales order
     */
    public static void calculateTotals(SalesOrder so) {
        Set<SalesOrderLine> orderLines = so.getOrderLines();
        BigDecimal fold = BigDecimalUtil.ZERO;
        for (SalesOrderLine oline : orderLines) {
            // Sums the line subtotals as stored, with no rounding here, so the grand total keeps
            // whatever scale the lines have.
            fold = fold.add(BigDecimalUtil.getBigDecimal(oline.getSubTotal()));
        }
        // 运费
        BigDecimal receivableFreight = BigDecimalUtil.getBigDecimal(so.getReceivableFreight());

        // 全单无货品的运费为0
        if (orderLines.size() == 0) {
            // An order with no lines gets zero freight, and that zero is written back to the
            // order, overwriting the stored freight.
            receivableFreight = BigDecimalUtil.ZERO;
        }
        BigDecimal receivables = fold.add(receivableFreight);

        // 填充订单金额:应收货款、运费。
        so.setReceivableFreight(receivableFreight);
        so.setGrandTotal(fold);
        so.setReceivables(receivables);
    }

    /**
     * 合并母订单：聚合所有子订单的各项金额信息，并设置到主订单上。
     *
     * @param masterOrder  master order
     * @param sumFreight sum freight or not
     * @throws IllegalArgumentException if masterOrder is null
     */
    public static void calculateMasterTotals(SalesOrder masterOrder, boolean sumFreight) {
        if (masterOrder == null) {
            throw new IllegalArgumentException("Sales Order can not be null.");
        }
        // Sets the master's own goods total and freight from its lines; these are the starting
        // values the loop adds to.
        calculateTotals(masterOrder);
        Set<SalesOrder> orders = masterOrder.getRefOrders();
        // Without referenced orders, the master keeps just the totals set by calculateTotals.
        if (orders == null) {
            return;
        }

        BigDecimal freight = BigDecimalUtil.getBigDecimal(masterOrder.getReceivableFreight());
        BigDecimal grandTotal = BigDecimalUtil.getBigDecimal(masterOrder.getGrandTotal());

        BigDecimal rf = null;
        for (SalesOrder so : orders) {
            rf = BigDecimalUtil.getBigDecimal(so.getReceivableFreight());
            if (sumFreight) {
                freight = freight.add(rf);
            } else { //take max freight
                // When freight is not summed, the result is the largest of the master's own
                // freight and each referenced order's freight: 5, 8 and 6 give 8, where summing
                // would give 19.
                if (rf.compareTo(freight) > 0) {
                    freight = rf;
                }
            }
            grandTotal = grandTotal.add(BigDecimalUtil.getBigDecimal(so.getGrandTotal()));
        }

        BigDecimal receivables = grandTotal.add(freight);

        masterOrder.setReceivableFreight(freight);
        masterOrder.setGrandTotal(grandTotal);
        masterOrder.setReceivables(receivables);
    }
}
