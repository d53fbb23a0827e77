/*
 * Defines the integer status codes of a sales order and two helpers over them: one turns a code
 * into Chinese display text, the other picks the earlier of two statuses. Final states use -1 to
 * 4. In-progress states lie between the markers ACTIVE_BEGINNING (30) and ACTIVE_END (199). States
 * for linked multi-level orders are 201 and 202, and UNCERTAIN is 999, the largest code.
 */
package com.dorratia.ecm.kittyhawk.model.trade;

public final class SalesOrderStatus {

	/** 销售单状态不确定
	 */
	public static final int UNCERTAIN = 999;

	/** 废弃销售单 ;
	 */
	public static final int DISCARDED = - 1;

	/** 交易完成
	 */
	public static final int COMPLETED = 1;

	/** 交易取消
	 */
	public static final int CANCELLED = 2;

	/** 拒绝订单
	 */
	public static final int REJECTED = 3;

	/** 退款订单
	 */
	public static final int REFUNDED = 4;

	//*********************进行中的各种状态*****************************************//

	/** 处于活动状态的订单编号的开头
	 */
	public static final int ACTIVE_BEGINNING = 30;

	/** 新建立的订单
	 */
	public static final int NEW = 31;

	/** 订单待确认
	 */
	public static final int AWAITING_CONFIRM = 32;

	/** 正在等待付款
	 */
	public static final int AWAITING_PAYMENT = 33;

	/** 正在等待拣货
	 */
	public static final int AWAITING_PICKING = 34;

	/** 正在等待打包
	 */
	public static final int AWAITING_PACKING = 35;

	/** 正在等待发货
	 */
	public static final int AWAITING_SHIPPING = 36;

	/** 货物已发出
	 */
	public static final int SHIPPED = 51;

	/** 正在等待评价
	 */
	public static final int AWAITING_RATING = 71;

	/** 正在等待退款
	 */
	public static final int AWAITING_REFUNDING = 91;

	/** 处于活动状态的订单编号的结束
	 */
	public static final int ACTIVE_END = 199;

	//*********************多级关联订单的各种中间状态*****************************************//

	/** 因缺货，等待补货
	 */
	public static final int AWAITING_SUPPLEMENT = 201;

	/** 等待主订单完成
	 */
	public static final int AWAITING_MASTER_ORDER = 202;

	/**
	 * 获取订单状态的文字表达
	 */
	public static String getOrderStatusText(int status) {
		// Codes with no case, including the range markers 30 and 199, fall to the default text, so
		// the empty initial value is never returned.
		String text = "";
		switch (status) {
			case SalesOrderStatus.DISCARDED:
				text = "废弃订单";
				break;

			case SalesOrderStatus.COMPLETED:
				text = "交易完成";
				break;

			case SalesOrderStatus.CANCELLED:
				text = "交易取消";
				break;

			case SalesOrderStatus.REJECTED:
				text = "已拒绝此订单";
				break;

			case SalesOrderStatus.REFUNDED:
				text = "已退款订单";
				break;

			case SalesOrderStatus.NEW:
				text = "新建订单";
				break;

			case SalesOrderStatus.AWAITING_CONFIRM:
				text = "订单待确认";
				break;

			case SalesOrderStatus.AWAITING_PAYMENT:
				text = "等待付款";
				break;

			case SalesOrderStatus.AWAITING_PICKING:
				text = "等待配货";
				break;

			case SalesOrderStatus.AWAITING_PACKING:
				text = "等待打包";
				break;

			case SalesOrderStatus.AWAITING_SHIPPING:
				text = "等待发货";
				break;

			case SalesOrderStatus.SHIPPED:
				text = "已发货";
				break;

			case SalesOrderStatus.AWAITING_RATING:
				text = "需要评价";
				break;

			case SalesOrderStatus.AWAITING_REFUNDING:
				text = "需要退款";
				break;

			case SalesOrderStatus.AWAITING_SUPPLEMENT:
				text = "缺货，等待补货";
				break;

			case SalesOrderStatus.AWAITING_MASTER_ORDER:
				text = "等待主订单完成";
				break;

			case SalesOrderStatus.UNCERTAIN:
				text = "订单状态不确定";
				break;

			default:
				text = "订单状态未知";
				break;
		}

		return text;
	}

	/**
	 * 获取两个订单状态中较早的状态;
	 * 若两个订单之一不确定，则返回另一个；
	 * 若两个订单均不确定，则返回一个
	 */
	public static int getEarlierOrderStatus(int statusA, int statusB) {

		// Because UNCERTAIN is 999, larger than every other code, taking the smaller of the two
		// yields the other status. For example, (999, 51) gives 51, and (999, 999) gives 999.
		if (statusA == SalesOrderStatus.UNCERTAIN || statusB == SalesOrderStatus.UNCERTAIN) {
			return statusA < statusB ? statusA : statusB;
		}

		// NEW outranks every status except UNCERTAIN as the earlier one, whichever argument holds
		// it.
		if (statusA == SalesOrderStatus.NEW || statusB == SalesOrderStatus.NEW) {
			return SalesOrderStatus.NEW;
		}

		// The choice depends on argument order: the switch is on statusA, and statusB is only
		// checked inside some cases. For example, (CANCELLED, SHIPPED) gives CANCELLED, but
		// (SHIPPED, CANCELLED) gives SHIPPED. Within the handled codes, earliness runs
		// AWAITING_PAYMENT, AWAITING_SHIPPING, SHIPPED, AWAITING_REFUNDING, then COMPLETED.
		switch (statusA) {
			case SalesOrderStatus.COMPLETED:
				switch (statusB) {
					case SalesOrderStatus.AWAITING_PAYMENT:
						return SalesOrderStatus.AWAITING_PAYMENT;
					case SalesOrderStatus.AWAITING_SHIPPING:
						return SalesOrderStatus.AWAITING_SHIPPING;
					case SalesOrderStatus.SHIPPED:
						return SalesOrderStatus.SHIPPED;
					case SalesOrderStatus.AWAITING_REFUNDING:
						return SalesOrderStatus.AWAITING_REFUNDING;
					default:
						return SalesOrderStatus.COMPLETED;
				}

			case SalesOrderStatus.CANCELLED:
				return SalesOrderStatus.CANCELLED;

			// AWAITING_PAYMENT in statusA is returned whatever statusB is, being the earliest of
			// the codes this switch ranks.
			case SalesOrderStatus.AWAITING_PAYMENT:
				return SalesOrderStatus.AWAITING_PAYMENT;

			case SalesOrderStatus.AWAITING_SHIPPING:
				switch (statusB) {
					case SalesOrderStatus.AWAITING_PAYMENT:
						return SalesOrderStatus.AWAITING_PAYMENT;
					default:
						return SalesOrderStatus.AWAITING_SHIPPING;
				}

			case SalesOrderStatus.SHIPPED:
				switch (statusB) {
					case SalesOrderStatus.AWAITING_PAYMENT:
					case SalesOrderStatus.AWAITING_SHIPPING:
						return statusB;
					default:
						return SalesOrderStatus.SHIPPED;
				}

			case SalesOrderStatus.AWAITING_REFUNDING:
				switch (statusB) {
					case SalesOrderStatus.AWAITING_PAYMENT:
					case SalesOrderStatus.AWAITING_SHIPPING:
					case SalesOrderStatus.SHIPPED:
						return statusB;
					default:
						return SalesOrderStatus.AWAITING_REFUNDING;
				}

			// Any statusA without a case here, such as DISCARDED, REJECTED or AWAITING_PICKING,
			// yields NEW regardless of statusB.
			default:
				return SalesOrderStatus.NEW;
		}
	}

}
