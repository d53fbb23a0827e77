package com.dorratia.ecm.sci.taobao.internal.core;

import com.dorratia.ecm.extmodels.taobao.TaobaoOrderStatus;
import com.dorratia.ecm.extmodels.taobao.TaobaoOrderStatusSource;

/**
 * Mapper from sci order status to extmodel order status objects.
 * 
 */
public final class TaobaoOrderStatusMapper {

	/**
	 * Several codes collapse to one status. Codes that are not listed, including -1, become
	 * NOT_PAID.
	 */
	public static TaobaoOrderStatus fromCode(final int code) {

		TaobaoOrderStatus status = null; 

		switch (code) {
		case 1://Success
			status = TaobaoOrderStatus.SUCCESS; 
			break; 

		case 2: //Cancel Order?
		case 3: // cancel order
			status = TaobaoOrderStatus.DROP; 
			break; 

		case 4: //Refunding 
		case 91: // Awaiting refund
			status = TaobaoOrderStatus.REFUNDING;
			break; 

		case 33: //Not paid
		case 31: //Not paid
			status = TaobaoOrderStatus.NOT_PAID; 
			break; 

		case 34: // Paid
		case 35: // Can't reach user.
		case 36: // Payment confirmed.
		case 32: //Part Paid
			status = TaobaoOrderStatus.PAID; 
			break; 

		case 51: // Order sent
			status = TaobaoOrderStatus.SEND; 
			break; 


		default: 
			// Unknown codes are treated as not paid.
			status = TaobaoOrderStatus.NOT_PAID; 

		}

		return status; 

	}

	/**
	 * Returns one code per status. A null or unmapped status gives 999.
	 */
	public static int toCode(TaobaoOrderStatus status) {

		// Refers to an invalid order status.
		int code = 999; // Invalid order status

		if (status == null) {
			return code;  
		}

		switch (status) {
		case NOT_PAID: 
			code = 33; 
			break; 

		case PAID:
		case COD_BUYER_CONFIRMED:
			code = 36;
			break; 

		case SEND:
			code = 51; 
			break; 

		case SUCCESS:
			code = 1; 
			break; 

		case DROP:
			code = 2; 
			break; 

		case REFUNDING:
			code = 91; 
			break; 

		default:
			break; 



		}

		return code;
	}

	/**
	 * A description that cannot be resolved for the given source gives 999.
	 */
	public static int toCode(String description, TaobaoOrderStatusSource source) {
		TaobaoOrderStatus status = TaobaoOrderStatus.fromDescription(description, source);
		if (status == null) {
			return 999;
		}

		return toCode(status);

	}

}
