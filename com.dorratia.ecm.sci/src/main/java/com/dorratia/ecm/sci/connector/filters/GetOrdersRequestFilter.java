package com.dorratia.ecm.sci.connector.filters;

import com.dorratia.core.time.UDateUtils;

import java.util.Date;

/**
 * 批量取售货单请求过滤器
 * 
 */
public class GetOrdersRequestFilter extends ConnectorRequestFilter {

	private static final long serialVersionUID = 892045894769621077L;

	/**
	 * Order creation time from.
	 */
	private Date createTimeFrom = null;

	/**
	 * Order creation time to.
	 */
	private Date createTimeTo = null;

	/**
	 * Order status.
	 */
	private int orderStatus = -1;

	/**
	 * Buyer ID.
	 */
	private String buyerId = null;

	/**
	 * Rate status.
	 */
	private String rateStatus = null;

	/**
	 * Whether archived (historical) orders are queried.
	 */
	private boolean isArchive = false;

	/**
	 * Constructor. Create a new config object for getting orders.
	 * 
	 * @see #newInstance(GetOrdersRequestFilter)
	 */
	public GetOrdersRequestFilter() {
		// Repeats the field initialisers. An unset filter has no time bounds, status -1, no buyer
		// or rate status, and does not query archived orders.
		this.createTimeFrom = null;
		this.createTimeTo = null;
		this.orderStatus = -1;
		this.buyerId = null;
		this.rateStatus = null;
		this.isArchive = false;
	}

	/**
	 * Copy constructor. The dates are copied into new Date objects, so changing one filter's dates
	 * does not affect the other. The strings are shared. A null argument throws
	 * NullPointerException.
	 */
	public GetOrdersRequestFilter(GetOrdersRequestFilter c) {

		Date temp = c.getCreateTimeFrom();
		if (temp == null) {
			createTimeFrom = null;
		} else {
			createTimeFrom = new Date(temp.getTime());
		}

		temp = c.getCreateTimeTo();
		if (temp == null) {
			createTimeTo = null;
		} else {
			createTimeTo = new Date(temp.getTime());
		}

		orderStatus = c.getOrderStatus();
		buyerId = c.getBuyerId();
		rateStatus = c.getRateStatus();
		isArchive = c.isArchive();
	}

	/**
	 * The dates are stored as given, not copied, so later changes to them show in the filter.
	 * Either one may be null to leave that end open.
	 */
	public static GetOrdersRequestFilter timeFrameFilter(Date from, Date to) {
		GetOrdersRequestFilter c = new GetOrdersRequestFilter();
		c.setCreateTimeFrom(from);
		c.setCreateTimeTo(to);
		return c;
	}

	/**
	 * Create a new filter using values from a given config.
	 * 
	 * @param c
	 * @return
	 */
	public static GetOrdersRequestFilter newInstance(GetOrdersRequestFilter c) {

		return new GetOrdersRequestFilter(c);
	}

	/**
	 * Returns the order creation time from.
	 * 
	 * @return
	 */
	public Date getCreateTimeFrom() {
		return createTimeFrom;
	}

	/**
	 * Set the order creation time from.
	 * 
	 * @param createTimeFrom
	 */
	public void setCreateTimeFrom(Date createTimeFrom) {
		this.createTimeFrom = createTimeFrom;
	}

	/**
	 * Returns the order creation time to.
	 * 
	 * @return
	 */
	public Date getCreateTimeTo() {
		return createTimeTo;
	}

	/**
	 * Set the order creation time to.
	 * 
	 * @param createTimeTo
	 */
	public void setCreateTimeTo(Date createTimeTo) {
		this.createTimeTo = createTimeTo;
	}

	/**
	 * Returns the order status.
	 * 
	 * @return
	 */
	public int getOrderStatus() {
		return orderStatus;
	}

	/**
	 * Sets the order status.
	 * 
	 * @param orderStatus
	 */
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Returns the buyer ID.
	 * 
	 * @return
	 */
	public String getBuyerId() {
		return buyerId;
	}

	/**
	 * Set the buyer ID.
	 * 
	 * @param buyerId
	 */
	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	/**
	 * Returns the rate status.
	 * 
	 * @return
	 */
	public String getRateStatus() {
		return rateStatus;
	}

	/**
	 * Sets the rate status.
	 * 
	 * @param rateStatus
	 */
	public void setRateStatus(String rateStatus) {
		this.rateStatus = rateStatus;
	}

	/**
	 * Returns whether archived (historical) orders are queried.
	 * 
	 * @return
	 */
	public boolean isArchive() {
		return isArchive;
	}

	/**
	 * Sets whether archived (historical) orders are queried.
	 * 
	 * @param isArchive
	 */
	public void setArchive(boolean isArchive) {
		this.isArchive = isArchive;
	}

	/**
	 * Returns a display text of the time frame; the pattern defaults to
	 * yyyy-MM-dd HH:mm:ss when null.
	 */
	public String getTimeFrameDisplayText(String pattern) {
		// With the default pattern and no archive flag, no dates gives "所有的订单". Only a start gives
		// "<from> ~ 当前的订单". Only an end gives "截止<to>的订单". The archive flag ends the text with
		// "的历史订单" instead.
		String suffix = "";
		if (isArchive) {
			suffix = "的历史订单";
		} else {
			suffix = "的订单";
		}

		if ((this.createTimeFrom == null) && (this.createTimeTo == null)) {
			return "所有" + suffix;
		}

		// The default pattern is applied only after the no-dates case has returned, because only
		// dates need formatting.
		if (pattern == null) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		String text = "";
		if (this.createTimeFrom == null) {
			text = text + "截止";
		} else {
			text = text
					+ UDateUtils.format(createTimeFrom, pattern)
					+ " ~ ";
		}

		if (this.createTimeTo == null) {
			text = text + "当前";
		} else {
			text = text
					+ UDateUtils.format(createTimeTo, pattern);
		}

		text = text + suffix;

		return text;
	}

	@Override
	public String toString() {
		// Uses the default pattern, so logs show the time frame and archive flag but no other
		// criteria.
		return getTimeFrameDisplayText(null);
	}

}
