/*
 * Builds the post parameters for Taobao's order list query and export, for either current or
 * archived orders. The constructor takes the seller identity read from the query form. applyFilter
 * then resets the other fields and copies dates, buyer, order status and rate status from a
 * GetOrdersRequestFilter. setAction and setOrderType can change the kind of request, and
 * toNameValuePairs assembles the final array. Because applyFilter resets the action and order
 * type, those setters must be called after it. Current queries send date and time strings, while
 * archived ones send a year and a month range.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

import com.dorratia.core.string.StringUtil;
import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.sci.connector.filters.GetOrdersRequestFilter;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;

/**
 * Value object that holds post parameters for the list 
 * orders query. Also includes default postparam values.  
 * 
 */
public class TaobaoOrderListQuery {

	private String userType;
	private String officialShop;
	private String sellerNumId;
	private String validEndTime;
	/**
	 * The date parts are filled only by applyFilter in non-archive mode and are not cleared by
	 * resetDefaults. They keep earlier values until the next non-archive filter.
	 */
	private String createTimeFromDate; 
	private String createTimeFromTime = "00:00"; 

	private String createTimeToDate;
	private String createTimeToTime = "00:00";

	//This is for archives
	private String yearFrom;
	/**
	 * The year and months are set only by applyFilter in archive mode and are sent only with the
	 * archive parameters.
	 */
	private String monthFrom;
	private String monthTo;

	//Take this from filter 
	private String buyerId = "";
	/**
	 * ALL is sent when the filter gives order status -1.
	 */
	private String orderStatus = "ALL";
	private String rateStatus = "ALL";

	private String orderType = "orderList";

	/**
	 * Chooses both the submit event name and the action path in toNameValuePairs.
	 */
	private TaobaoHttpOrderListAction action = TaobaoHttpOrderListAction.QUERY_ACTION;


	/**
	 * Create a new TaobaoOrderListQuery. That will hold request 
	 * parameters required for specifying a Taobao order query. 
	 * 
	 * @param userType
	 * @param officialShop
	 * @param sellerNumID
	 */
	public TaobaoOrderListQuery(String userType, String officialShop, String sellerNumID) {
		this.userType = userType;
		this.officialShop = officialShop;
		this.sellerNumId = sellerNumID;			
	}

	/**
	 * Apply a request filter on this query post params. Will reset defaults.  
	 * @param filter
	 * @param isArchive
	 */
	public void applyFilter(GetOrdersRequestFilter filter, boolean isArchive) {

		//Always resets to some defaults. 
		this.resetDefaults();
		
		FastDateFormat dateFmt = FastDateFormat.getInstance("yyyy-MM-dd");
		FastDateFormat timeFmt = FastDateFormat.getInstance("HH:ss");	

		// The filter must not be null, because its getters are called without a check. For
		// example, a from time of 10:40 is truncated to 10:00, while a to time of 10:40 is rounded
		// to 11:00 and 10:20 would round to 10:00. A missing date sends an empty date with time
		// 00:00.
		if (isArchive == false) {

			//Time from
			Date udate = filter.getCreateTimeFrom(); 
			if (udate == null) {
				createTimeFromDate = "";	
				createTimeFromTime = "00:00";
			} else {
				udate = DateUtils.truncate(udate, Calendar.HOUR);
				createTimeFromDate = dateFmt.format(udate);			
				createTimeFromTime = timeFmt.format(udate);				
			}
			
			//Time To
			udate = filter.getCreateTimeTo();
			if (udate == null) {
				createTimeToDate = "";
				createTimeToTime = "00:00";
			} else {

				udate = DateUtils.round(udate, Calendar.HOUR);
				createTimeToDate = dateFmt.format(udate);			
				createTimeToTime = timeFmt.format(udate);				
			}
		} else {

			//Year and month from
			Date udate = filter.getCreateTimeFrom();
			// In archive mode, a missing from date sends year 0 with empty months. The to date is
			// read only when a from date exists, and a missing to date ends the range at month 12.
			if (udate == null) {
				yearFrom = "0";
				monthFrom = "";
				monthTo = "";
			} else {
				yearFrom  = String.valueOf(UDateUtils.getYear(udate));
				monthFrom = String.valueOf(UDateUtils.getMonthOfYear(udate));

				//Month To
				udate = filter.getCreateTimeTo();
				if (udate == null) {
					monthTo = "12";
				} else {
					monthTo = String.valueOf(UDateUtils.getMonthOfYear(udate));
				}
			}
		}

		if (!StringUtil.isEmptyOrNull(filter.getBuyerId())) 
			buyerId = filter.getBuyerId(); 
		else buyerId = ""; 


		// A code of -1 means any status. Other codes go through TaobaoOrderStatusMapper.fromCode,
		// which turns unknown codes into NOT_PAID, and that status's toString text is sent.
		if (filter.getOrderStatus() != -1) 
			orderStatus = TaobaoOrderStatusMapper.fromCode(filter.getOrderStatus()).toString(); 
		else orderStatus = "ALL";


		if (!StringUtil.isEmptyOrNull(filter.getRateStatus()))
			rateStatus = filter.getRateStatus(); 
		else rateStatus = "ALL"; 

	}


	/**
	 * Set the order type
	 * 
	 * @param value
	 */
	public void setOrderType(String value) {
		// Call this after applyFilter, because applyFilter resets the order type to orderList.
		this.orderType = value; 
	}

	/**
	 * Call this after applyFilter, because applyFilter resets the action to QUERY_ACTION.
	 */
	public void setAction(TaobaoHttpOrderListAction action) {
		this.action = action; 
	}


	/**
	 * Resets to defaults. 
	 */
	public void resetDefaults() {

		//Defaults. 
		this.createTimeFromTime = "00:00";
		this.createTimeToTime = "00:00";
		this.buyerId = "";
		this.orderStatus = "ALL";
		this.rateStatus = "ALL";
		// Cleared so that the next archive request takes a fresh default end time in
		// toNameValuePairs.
		this.validEndTime = null; 
		this.orderType = "orderList";
		this.action = TaobaoHttpOrderListAction.QUERY_ACTION; 
	}

	/**
	 * Converts into post parameters. 
	 * 
	 * @param isArchive
	 * @return
	 */
	public NameValuePair[] toNameValuePairs(boolean isArchive) {

		NameValuePair [] postParams = null; 

		String submitEvent = ""; 
		// The export action posts event_submit_do_apply_export and any other action posts
		// event_submit_do_query, each with the value 1.
		if (action == TaobaoHttpOrderListAction.EXPORT_ACTION) {
			submitEvent = "event_submit_do_apply_export";
		} else {
			submitEvent = "event_submit_do_query"; 
		}

		
		if (isArchive == false) {

			/*
			 * The set of parameters depends on whether the active orders 
			 * or the archived orders are queried. 
			 */
			//Non archives
			final NameValuePair [] postParamsLocal = new NameValuePair [] {
					new NameValuePair(submitEvent, "1")
					,new NameValuePair("action", action.getActionString())
					,new NameValuePair("user_type", userType)
					,new NameValuePair("pageNum", "1")
					,new NameValuePair("isArchive", "false")
					,new NameValuePair("order", "desc")
					,new NameValuePair("order_type", orderType)
					,new NameValuePair("isArchiveDefault", "0")
					,new NameValuePair("isQueryMore", "false")
					,new NameValuePair("select_shop_name", "")
					,new NameValuePair("isOwnOfficialShop", officialShop)
					,new NameValuePair("sellerNumID", sellerNumId)
					,new NameValuePair("_fmt.q._0.a", "")
					,new NameValuePair("_fmt.q._0.bi", createTimeFromDate)
					,new NameValuePair("_fmt.q._0.biz", createTimeFromTime)
					,new NameValuePair("_fmt.q._0.bizo", createTimeToDate)
					,new NameValuePair("_fmt.q._0.bizor", createTimeToTime)
					,new NameValuePair("_fmt.q._0.b", buyerId)
					,new NameValuePair("_fmt.q._0.au", orderStatus)
					,new NameValuePair("_fmt.q._0.c", rateStatus)
					,new NameValuePair("_fmt.q._0.bizord", "")
					,new NameValuePair("_fmt.q._0.l", "ALL")
					,new NameValuePair("_fmt.q._0.t", "ALL")
					,new NameValuePair("_fmt.q._0.sh", "ALL")
					,new NameValuePair("fromTag", "true")
			};

			postParams = postParamsLocal; 

		} else {
			// The default is stored in the field, so later archive calls reuse it until
			// resetDefaults or applyFilter clears it.
			if (StringUtil.isEmptyOrNull(validEndTime)) {
				validEndTime = TaobaoHttpUtils.defaultStartDateText(); 
			}

			//Archives
			final NameValuePair [] postParamsLocal = new NameValuePair [] {
					new NameValuePair(submitEvent, "1")
					,new NameValuePair("action", action.getActionString())
					,new NameValuePair("user_type", userType)
					,new NameValuePair("pageNum", "1")
					,new NameValuePair("isArchive", "true")
					,new NameValuePair("order", "desc")
					,new NameValuePair("order_type", orderType)
					,new NameValuePair("isArchiveDefault", "0")
					,new NameValuePair("isQueryMore", "false")
					,new NameValuePair("select_shop_name", "")
					,new NameValuePair("isOwnOfficialShop", officialShop)
					,new NameValuePair("sellerNumID", sellerNumId)

					//This is for archives
					,new NameValuePair("validBizOrderTimeEnd", validEndTime)
					,new NameValuePair("_fmt.q._0.a", "")

					//These are for archives
					,new NameValuePair("_fmt.q._0.bizorde", yearFrom) //Year from
					,new NameValuePair("_fmt.q._0.bizorder", monthFrom)  //Month from
					,new NameValuePair("_fmt.q._0.bizorderm", monthTo) //Month to 


					,new NameValuePair("_fmt.q._0.b", buyerId)
					,new NameValuePair("_fmt.q._0.au", orderStatus)
					,new NameValuePair("_fmt.q._0.c", rateStatus)
					,new NameValuePair("_fmt.q._0.bizord", "")
					,new NameValuePair("_fmt.q._0.l", "ALL")
					,new NameValuePair("_fmt.q._0.t", "ALL")
					,new NameValuePair("_fmt.q._0.sh", "ALL")
			};

			postParams = postParamsLocal; 
		}

		return postParams; 

	}
}
