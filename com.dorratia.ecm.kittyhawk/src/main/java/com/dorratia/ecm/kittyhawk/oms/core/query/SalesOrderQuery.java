/*
 * Static builders of Search objects and Filters for sales order lists. findByShop starts a search
 * by shop and optional status, and applyDefaults and applyActiveOrders add filters to an existing
 * search. The Filter methods pair an inclusive lower bound with an exclusive upper bound, so
 * orderedFrom(d1) with orderedBefore(d2) selects d1 ≤ dateOrdered < d2, and adjacent ranges never
 * overlap.
 */
package com.dorratia.ecm.kittyhawk.oms.core.query;

import com.dorratia.base.search.Filter;
import com.dorratia.base.search.Search;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;

import java.util.Date;

/**
 * Search filters on SalesOrder properties. Lower bounds are inclusive, upper bounds exclusive.
 */
public final class SalesOrderQuery {

	private SalesOrderQuery() {
	}

	/**
	 * All orders of the shop, child orders included; a null status matches every status.
	 */
	public static Search findByShop(Shop shop, Integer orderStatus) {
		Search search = new Search();
		search.addFilterEqual("shopSource", shop);
		if (orderStatus != null) {
			// Status is an Integer code compared for equality; null leaves it unfiltered.
			search.addFilterEqual("orderStatus", orderStatus);
		}
		return search;
	}

	/**
	 * Order lists show top-level orders only: the children of a merged order appear under it.
	 */
	public static void applyDefaults(Search search) {
		// Child orders of a merge point to their parent, so only rows with a null parentOrder are
		// kept.
		search.addFilter(Filter.isNull("parentOrder"));
	}

	/**
	 * Orders still in progress (status between ACTIVE_BEGINNING and ACTIVE_END).
	 */
	public static void applyActiveOrders(Search search) {
		// A half-open range: a status equal to ACTIVE_END is excluded.
		search.addFilterAnd(new Filter[] { Filter.greaterOrEqual("orderStatus", SalesOrderStatus.ACTIVE_BEGINNING),
				Filter.lessThan("orderStatus", SalesOrderStatus.ACTIVE_END) });
		// Active lists also show top-level orders only.
		applyDefaults(search);
	}

	public static Filter statusIs(int status) {
		return Filter.equal("orderStatus", status);
	}

	public static Filter orderedFrom(Date date) {
		// With a date of midnight on one day and orderedBefore at midnight the next, exactly that
		// day's orders match.
		return Filter.greaterOrEqual("dateOrdered", date);
	}

	public static Filter orderedBefore(Date date) {
		return Filter.lessThan("dateOrdered", date);
	}

	public static Filter paidFrom(Date date) {
		return Filter.greaterOrEqual("datePaid", date);
	}

	public static Filter paidBefore(Date date) {
		return Filter.lessThan("datePaid", date);
	}

	/**
	 * A trade is completed when the buyer confirms receipt.
	 */
	public static Filter completedFrom(Date date) {
		// No upper-bound counterpart is defined, so completion ranges are open-ended.
		return Filter.greaterOrEqual("dateBuyerConfirmReceive", date);
	}

	public static Filter expressPrinted(boolean printed) {
		return Filter.equal("isExpressPrinted", printed);
	}

	public static Filter printedFrom(Date date) {
		// Pairs with printedBefore to give a half-open print-date range.
		return Filter.greaterOrEqual("dateExpressPrinted", date);
	}

	public static Filter printedBefore(Date date) {
		return Filter.lessThan("dateExpressPrinted", date);
	}
}
