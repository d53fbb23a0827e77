/*
 * Translates between the program's integer SalesOrderStatus codes and TaobaoOrderStatus values in
 * both directions. Several codes share one Taobao status, so a round trip does not always return
 * the starting code. For example, REJECTED becomes DROP and comes back as CANCELLED, and NEW
 * becomes NOT_PAID and comes back as AWAITING_PAYMENT.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

import com.dorratia.ecm.extmodels.taobao.TaobaoOrderStatus;
import com.dorratia.ecm.extmodels.taobao.TaobaoOrderStatusSource;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;

/**
 * Mapper from sci order status to extmodel order status objects.
 * 
 */
public final class TaobaoOrderStatusMapper {

	/**
	 * Any code without a case falls to NOT_PAID, so the result is never null.
	 */
	public static TaobaoOrderStatus fromCode(final int code) {

		TaobaoOrderStatus status = null; 

		switch (code) {
		case SalesOrderStatus.COMPLETED:
			status = TaobaoOrderStatus.SUCCESS; 
			break; 

		case SalesOrderStatus.CANCELLED:
		case SalesOrderStatus.REJECTED:
			status = TaobaoOrderStatus.DROP; 
			break; 

		case SalesOrderStatus.REFUNDED:
		case SalesOrderStatus.AWAITING_REFUNDING:
			status = TaobaoOrderStatus.REFUNDING;
			break; 

		case SalesOrderStatus.AWAITING_PAYMENT:
		case SalesOrderStatus.NEW:
			status = TaobaoOrderStatus.NOT_PAID; 
			break; 

		case SalesOrderStatus.AWAITING_PICKING:
		case SalesOrderStatus.AWAITING_PACKING:
		case SalesOrderStatus.AWAITING_SHIPPING:
		case SalesOrderStatus.AWAITING_CONFIRM:
			status = TaobaoOrderStatus.PAID; 
			break; 

		case SalesOrderStatus.SHIPPED:
			status = TaobaoOrderStatus.SEND; 
			break; 


		default: 
			// Unknown codes are treated as not paid.
			status = TaobaoOrderStatus.NOT_PAID; 

		}

		return status; 

	}

	/**
	 * Null, or any status without a case, yields UNCERTAIN. PAID and COD_BUYER_CONFIRMED both
	 * yield AWAITING_SHIPPING.
	 */
	public static int toCode(TaobaoOrderStatus status) {

		int code = SalesOrderStatus.UNCERTAIN;

		if (status == null) {
			return code;  
		}

		switch (status) {
		case NOT_PAID: 
			code = SalesOrderStatus.AWAITING_PAYMENT; 
			break; 

		case PAID:
		case COD_BUYER_CONFIRMED:
			code = SalesOrderStatus.AWAITING_SHIPPING;
			break; 

		case SEND:
			code = SalesOrderStatus.SHIPPED; 
			break; 

		case SUCCESS:
			code = SalesOrderStatus.COMPLETED; 
			break; 

		case DROP:
			code = SalesOrderStatus.CANCELLED; 
			break; 

		case REFUNDING:
			code = SalesOrderStatus.AWAITING_REFUNDING; 
			break; 

		default:
			break; 



		}

		return code;
	}

	/**
	 * When fromDescription returns null for this description and source, UNCERTAIN is returned
	 * instead of failing. Otherwise the status found is mapped as in the single-argument overload.
	 */
	public static int toCode(String description, TaobaoOrderStatusSource source) {
		TaobaoOrderStatus status = TaobaoOrderStatus.fromDescription(description, source);
		if (status == null) {
			return SalesOrderStatus.UNCERTAIN;
		}

		return toCode(status);

	}

}
