/*
 * Builds one lazily created tree of sales-order filter nodes for the UI and hands out its root
 * list and its active-orders node. The tree has three groups: all orders with time-based children,
 * order status, and express print status. Each leaf overrides applyFilter to add its own date,
 * status or print-flag conditions to a Search and then the shared query rules from
 * SalesOrderQuery. Dates are computed each time applyFilter runs, not when the node is built, so a
 * node kept since yesterday still filters against the current day. The public static factory
 * methods build a new node on every call, separate from the instances held by the tree.
 */
package com.dorratia.ecm.kittyhawk.oms.ui;

import com.dorratia.base.search.Filter;
import com.dorratia.base.search.Search;
import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.kittyhawk.oms.core.query.SalesOrderQuery;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 * 订单过滤树结构定义
 *
 */
public final class SalesOrderFilterTree {

    /**
     * Created on first use by either static getter; after that the same tree and node instances
     * are always returned.
     */
    private static SalesOrderFilterTree instance = null;

    /**
     * Filled once by buildTree; getRootNodes returns this same list object, so a caller that adds
     * or removes entries changes what every later caller sees.
     */
    private List<FilterNode> rootNodes = null;
    /**
     * Points at the very node placed first under the status group, not at a copy, so it can be
     * compared by identity with entries from getRootNodes.
     */
    private FilterNode activeNode = null;

    /**
     * The constructor is private and is reached only through the two static getters; the whole
     * tree is built here in one pass.
     */
    private SalesOrderFilterTree() {
        buildTree();
    }

    /**
     * May trigger construction of the whole tree, so the first call of either getter pays the cost
     * of buildTree.
     */
    public static FilterNode getActiveNode() {
        if (instance == null) {
            instance = new SalesOrderFilterTree();
        }
        return instance.activeNode;
    }

    /**
     * Returns the three root groups in the order buildTree added them; the tree is created here if
     * neither getter has run yet.
     */
    public static List<FilterNode> getRootNodes() {
        if (instance == null) {
            instance = new SalesOrderFilterTree();
        }
        return instance.rootNodes;
    }

    /**
     * Three root groups in display order: all orders with its time-based children, order status,
     * and express print status.
     */
    private void buildTree() {
        // A new list on each build; since the constructor runs once per instance, this happens
        // once for the shared tree.
        rootNodes = new ArrayList<FilterNode>();

        // Unlike the two later groups, which use the two-argument constructor with a null id, this
        // root is itself a filter node with its own id and applyFilter.
        FilterNode node = allOrders();
        node.addChild(todayOrdered());
        node.addChild(yesterdayOrdered());
        node.addChild(thisWeekOrdered());
        node.addChild(thisMonthOrdered());
        node.addChild(todayPaid());
        node.addChild(yesterdayPaid());
        node.addChild(thisWeekCompleted());
        node.addChild(thisMonthCompleted());
        node.addChild(latest30Completed());

        // The all-orders root goes in first, so it is element 0 of the list that getRootNodes
        // returns.
        this.rootNodes.add(node);

        // 状态
        node = new FilterNode(null, "订单状态");

        // Held in a local so the same instance can be both added as a child and stored in
        // activeNode.
        FilterNode child = activeOrders();
        node.addChild(child);
        // The activeOrders node is the one getActiveNode returns.
        this.activeNode = child;

        // The remaining status children each filter on one status; adding them after activeOrders
        // keeps the active node first in this group.
        node.addChild(awaitingPayment());
        node.addChild(awaitingShipping());
        node.addChild(shipped());
        node.addChild(cancelled());
        node.addChild(completed());
        this.rootNodes.add(node);

        // 打印
        node = new FilterNode(null, "快递单打印状态");
        // The print group holds one not-printed node and two printed-date nodes.
        node.addChild(expressNotPrinted());
        node.addChild(expressTodayPrinted());
        node.addChild(expressYesterdayPrinted());
        this.rootNodes.add(node);
    }

    /**
     * Each call returns a new anonymous subclass instance, so the node inside the tree and one
     * built here are different objects.
     */
    public static FilterNode allOrders() {
        // Every node in this tree is created checked through the three-argument constructor.
        FilterNode node = new FilterNode("system.salesorder.all", "所有订单", true) {
            // Overrides the protected hook that contributes this node's conditions to the search
            // passed in.
            @Override
            protected void applyFilter(Search search) {
                // Each node adds its own filters first and calls applyDefaults last; this node
                // adds only the defaults.
                SalesOrderQuery.applyDefaults(search);
            }
        };

        return node;
    }

    public static FilterNode todayOrdered() {
        FilterNode node = new FilterNode("system.salesorder.todayOrdered", "今日下单", true) {
            @Override
            protected void applyFilter(Search search) {
                // Taken fresh on every applyFilter call; for example a call at 15:30 gives today's
                // 00:00 as the lower bound after truncation.
                Date now = new Date();
                // Truncated to midnight; only a lower bound is set, so anything from today's
                // midnight onward matches.
                Date today = UDateUtils.truncate(now, Calendar.DATE);
                // Filters on the order date; the paid-date and completed-date nodes below use
                // their own SalesOrderQuery helpers instead.
                Filter filter = SalesOrderQuery.orderedFrom(today);
                search.addFilter(filter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    public static FilterNode yesterdayOrdered() {
        FilterNode node = new FilterNode("system.salesorder.yesterdayOrdered", "昨日下单", true) {
            @Override
            protected void applyFilter(Search search) {
                // The current time is read once, so both bounds derive from the same instant and
                // cannot straddle midnight between two reads.
                Date today = new Date();
                Date truncatedToday = UDateUtils.truncate(today, Calendar.DATE);
                // Yesterday is bounded by yesterday's midnight and today's midnight, with both
                // filters combined by AND.
                Date yesterdayDate = UDateUtils.addDays(truncatedToday, -1);

                // Example: run at 10:00 on the 5th, truncatedToday is the 5th 00:00 and
                // yesterdayDate is the 4th 00:00, giving the range from the 4th 00:00 up to the
                // 5th 00:00.
                Filter startDate = SalesOrderQuery.orderedFrom(yesterdayDate);
                Filter endDate = SalesOrderQuery.orderedBefore(truncatedToday);
                search.addFilterAnd(new Filter[]{startDate, endDate});
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    public static FilterNode thisWeekOrdered() {
        FilterNode node = new FilterNode("system.salesorder.thisWeekOrdered", "本周下单", true) {
            @Override
            protected void applyFilter(Search search) {
                // Week, month and thirty-day starts come from UDateUtils; only a lower bound is
                // applied.
                Date start = UDateUtils.getFirstWeekDay(null);
                // The start date comes from UDateUtils at the moment of the call, so the week
                // boundary moves with the current date.
                Filter startFilter = SalesOrderQuery.orderedFrom(start);

                search.addFilter(startFilter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    public static FilterNode thisMonthOrdered() {
        FilterNode node = new FilterNode("system.salesorder.thisMonthOrdered", "本月下单", true) {
            @Override
            protected void applyFilter(Search search) {
                // Same pattern as the week node, with the month start as the only bound.
                Date start = UDateUtils.getFirstMonthDay(null);
                Filter startFilter = SalesOrderQuery.orderedFrom(start);
                search.addFilter(startFilter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    /**
     * Same construction as todayOrdered, except that the lower bound applies to the paid date
     * through paidFrom.
     */
    public static FilterNode todayPaid() {
        FilterNode node = new FilterNode("system.salesorder.todayPaid", "今日收款", true) {
            @Override
            protected void applyFilter(Search search) {
                Date now = new Date();
                Date today = UDateUtils.truncate(now, Calendar.DATE);
                Filter filter = SalesOrderQuery.paidFrom(today);
                search.addFilter(filter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    /**
     * Mirrors yesterdayOrdered on the paid date: paidFrom yesterday's midnight ANDed with
     * paidBefore today's midnight.
     */
    public static FilterNode yesterdayPaid() {
        FilterNode node = new FilterNode("system.salesorder.yesterdayPaid", "昨日收款", true) {
            @Override
            protected void applyFilter(Search search) {
                Date today = new Date();
                Date truncatedToday = UDateUtils.truncate(today, Calendar.DATE);
                Date yesterdayDate = UDateUtils.addDays(truncatedToday, -1);

                Filter startDate = SalesOrderQuery.paidFrom(yesterdayDate);
                Filter endDate = SalesOrderQuery.paidBefore(truncatedToday);
                search.addFilterAnd(new Filter[]{startDate, endDate});
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    /**
     * Counts orders by completion date from the week start, not by the date they were placed.
     */
    public static FilterNode thisWeekCompleted() {
        FilterNode node = new FilterNode("system.salesorder.thisWeekCompleted", "本周成交", true) {
            @Override
            protected void applyFilter(Search search) {
                Date start = UDateUtils.getFirstWeekDay(null);
                Filter startFilter = SalesOrderQuery.completedFrom(start);

                search.addFilter(startFilter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    /**
     * Same as the week version, with the month start from UDateUtils as the completion-date lower
     * bound.
     */
    public static FilterNode thisMonthCompleted() {
        FilterNode node = new FilterNode("system.salesorder.thisMonthCompleted", "本月成交", true) {
            @Override
            protected void applyFilter(Search search) {
                Date start = UDateUtils.getFirstMonthDay(null);
                Filter startFilter = SalesOrderQuery.completedFrom(start);

                search.addFilter(startFilter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    /**
     * The start date of the thirty-day window is supplied by UDateUtils; no upper bound is added.
     */
    public static FilterNode latest30Completed() {
        FilterNode node = new FilterNode("system.salesorder.latest30Completed", "最近30日成交", true) {
            @Override
            protected void applyFilter(Search search) {
                Date start = UDateUtils.getFirstDayOfLatest30Days(null);
                Filter startFilter = SalesOrderQuery.completedFrom(start);

                search.addFilter(startFilter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    public static FilterNode expressNotPrinted() {
        FilterNode node = new FilterNode("system.salesorder.expressNotPrinted", "未打印", true) {
            @Override
            protected void applyFilter(Search search) {
                // Matches orders whose express slip has not been printed.
                Filter filter = SalesOrderQuery.expressPrinted(false);
                search.addFilter(filter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    public static FilterNode expressTodayPrinted() {
        FilterNode node = new FilterNode("system.salesorder.expressTodayPrinted", "今日打印", true) {
            @Override
            protected void applyFilter(Search search) {
                // The printed flag is required alongside the date, so an order with a print date
                // but the flag false does not match.
                Filter isPrintedFilter = SalesOrderQuery.expressPrinted(true);
                Date now = new Date();
                Date today = UDateUtils.truncate(now, Calendar.DATE);
                Filter printDateFilter = SalesOrderQuery.printedFrom(today);
                // The printed flag and the print date are ANDed, so only printed orders with a
                // print date from today onward match.
                search.addFilterAnd(new Filter[]{isPrintedFilter, printDateFilter});
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    public static FilterNode expressYesterdayPrinted() {
        FilterNode node = new FilterNode("system.salesorder.expressYesterdayPrinted", "昨日打印", true) {
            @Override
            protected void applyFilter(Search search) {
                // Same three-filter shape as the today node, with the date window narrowed to
                // yesterday's midnight up to today's midnight.
                Filter isPrintedFilter = SalesOrderQuery.expressPrinted(true);
                Date today = new Date();
                Date truncatedToday = UDateUtils.truncate(today, Calendar.DATE);
                Date yesterdayDate = UDateUtils.addDays(truncatedToday, -1);

                Filter startDate = SalesOrderQuery.printedFrom(yesterdayDate);
                Filter endDate = SalesOrderQuery.printedBefore(truncatedToday);
                // All three conditions are ANDed: printed, and a print date within yesterday's
                // bounds.
                search.addFilterAnd(new Filter[]{isPrintedFilter, startDate, endDate});
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    /**
     * This is the node stored as activeNode during buildTree and returned by getActiveNode.
     */
    public static FilterNode activeOrders() {
        FilterNode node = new FilterNode("system.salesorder.active", "未完成订单", true) {
            @Override
            protected void applyFilter(Search search) {
                // This node uses applyActiveOrders instead of applyDefaults combined with a status
                // filter.
                SalesOrderQuery.applyActiveOrders(search);
            }
        };
        return node;
    }

    /**
     * Waiting-for-payment status, with the shared defaults applied after the status filter.
     */
    public static FilterNode awaitingPayment() {
        FilterNode node = new FilterNode("system.salesorder.awaitingPayment", "等待买家付款", true) {
            @Override
            protected void applyFilter(Search search) {
                // Each status node filters on exactly one status code.
                Filter filter = SalesOrderQuery.statusIs(SalesOrderStatus.AWAITING_PAYMENT);
                search.addFilter(filter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    /**
     * Same single-status pattern, with the awaiting-shipping status.
     */
    public static FilterNode awaitingShipping() {
        FilterNode node = new FilterNode("system.salesorder.awaitingShipping", "等待发货", true) {
            @Override
            protected void applyFilter(Search search) {
                Filter filter = SalesOrderQuery.statusIs(SalesOrderStatus.AWAITING_SHIPPING);
                search.addFilter(filter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    /**
     * Same single-status pattern, with the shipped status.
     */
    public static FilterNode shipped() {
        FilterNode node = new FilterNode("system.salesorder.shipped", "已发货", true) {
            @Override
            protected void applyFilter(Search search) {
                Filter filter = SalesOrderQuery.statusIs(SalesOrderStatus.SHIPPED);
                search.addFilter(filter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    /**
     * Besides the status filter, applyFilter here changes the node's checked state, so running the
     * search has a side effect on the node.
     */
    public static FilterNode cancelled() {
        FilterNode node = new FilterNode("system.salesorder.cancelled", "交易取消", true) {
            @Override
            protected void applyFilter(Search search) {
                // Building this node's search also marks the node checked.
                setChecked(true);
                Filter filter = SalesOrderQuery.statusIs(SalesOrderStatus.CANCELLED);
                search.addFilter(filter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }

    /**
     * Same as cancelled: the checked state is set during applyFilter before the completed-status
     * filter is added.
     */
    public static FilterNode completed() {
        FilterNode node = new FilterNode("system.salesorder.completed", "交易成功", true) {
            @Override
            protected void applyFilter(Search search) {
                // Building this node's search also marks the node checked.
                setChecked(true);
                Filter filter = SalesOrderQuery.statusIs(SalesOrderStatus.COMPLETED);
                search.addFilter(filter);
                SalesOrderQuery.applyDefaults(search);
            }
        };
        return node;
    }
}
