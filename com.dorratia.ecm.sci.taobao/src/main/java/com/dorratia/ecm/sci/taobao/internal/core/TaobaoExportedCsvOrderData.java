/*
 * Turns one row of a Taobao order CSV export into a SalesOrder. The constructor walks the cells by
 * position, using the declaration order of CsvOrderField as the column order, and stores each in a
 * field, parsing amounts, integer counts, dates and phone-style values as it goes. toSalesOrder
 * then builds the order, its contacts and its delivery location from those fields, maps the status
 * text through TaobaoOrderStatusMapper and splits the address with parseLocation. Apart from the
 * conversion, only the order code is exposed.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

import com.dorratia.core.string.StringParser;
import com.dorratia.core.string.StringUtil;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.extmodels.taobao.TaobaoOrderStatusSource;
import com.dorratia.ecm.kittyhawk.model.common.EntityIssueLevel;
import com.dorratia.ecm.kittyhawk.model.common.Gender;
import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.geography.PlainLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderType;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.math.NumberUtils;

public class TaobaoExportedCsvOrderData
{
	/**
	 * The constant order is the CSV column order: byIndex maps column j to the j-th constant, so
	 * inserting or moving a constant shifts every following column onto the wrong field.
	 */
	private enum CsvOrderField
	{
		ORDER_CODE("订单编号"),
		BUYER_ID("买家会员名"),
		ALIPAY_ACCOUNT("买家支付宝账号"),
		PAYABLES("买家应付货款"),
		PAYABLE_FREIGHT("买家应付邮费"),
		CONSUMED_POINTS("买家支付积分"),
		SUM_TOTAL("总金额"),
		REWARD_POINTS("返点积分"),
		ACTUAL_PAID("买家实际支付金额"),
		ACTUAL_CONSUMED_POINTS("买家实际支付积分"),
		ORDER_STATUS("订单状态"),
		BUYER_NOTES("买家留言"),
		RECEIVER_NAME("收货人姓名"),
		RECEIVER_ADDRESS("收货地址"),
		CARRIER("运送方式"),
		RECEIVER_TEL("联系电话"),
		RECEIVER_MOBILE("联系手机"),
		DATE_ORDERED("订单创建时间"),
		DATE_PAID("订单付款时间 "),
		PRODUCT_SALES_NAME("宝贝标题"),
		PRODUCT_TYPE("宝贝种类"),
		SHIPPMENT_CODE("物流单号"),
		SHIPPING_PROVIDER("物流公司"),
		ORDER_COMMENTS("订单备注"),
		PURCHASED_NUMBER("宝贝总数量"),
		SHOP_ID("店铺Id"),
		SHOP_NAME("店铺名称");
		
		private String desc;
		
		private CsvOrderField(String desc)
		{
			this.desc = desc;
		}
		
		/**
		 * 利用枚举实现，严格对照CSV文件头所规定的提取顺序，按索引取得指定的字段。
		 */
		public static CsvOrderField byIndex(int index)
		{
			CsvOrderField[] csvFields = CsvOrderField.values();
			
			// With 27 constants, any index of 27 or more throws here; the constructor catches it,
			// so extra trailing columns are ignored.
			if (index < 0 || index >= csvFields.length)
			{
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}

			return csvFields[index];
		}
	}
	
	
	private String shopName; // 店铺名称
	private String orderCode; // 订单编号
	private String buyerId; // 买家会员名
	private String buyerEmail; // 买家支付宝账号
	private BigDecimal grandTotal; // 买家应付货款
	private BigDecimal payableFreight; // 买家应付邮费
	private int consumedPoints; // 买家支付积分
	private BigDecimal sumTotal; // 总金额
	private int rewardPoints; // 返点积分
	private BigDecimal actualPaid; // 买家实际支付金额
	private int actualConsumedPoints; // 买家实际支付积分
	private String orderStatus; // 订单状态
	private String buyerNotes; // 买家留言
	private String receiverName; // 收货人姓名
	private String receiverAddress; // 收货地址
	private String carrier; // 运送方式
	private String receiverTel; // 联系电话
	private String receiverMobile; // 联系手机
	private Date dateOrdered; // 订单创建时间
	private Date datePaid; // 订单付款时间 
	private String productSalesName; // 宝贝标题
	private int productType; // 宝贝种类
	private String shipmentCode; // 物流单号
	private String shippingProvider;// 物流公司
	private String orderComments; // 订单备注
	private int purchasedNumber; // 宝贝总数量
	private String shopId; // 店铺Id

	public TaobaoExportedCsvOrderData(String[] itemRow)
	{
		super();
		
		// A null row leaves every field at its default: null for strings, dates and amounts, 0 for
		// the int counts.
		if (itemRow == null)
			return;
		
		// A date cell that does not parse with this pattern leaves that date null.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A row shorter than the enum leaves the remaining fields at their defaults.
		for (int j = 0; j < itemRow.length; j++)
		{
			try
			{
				CsvOrderField field = CsvOrderField.byIndex(j);
				switch(field)
				{
				case ORDER_CODE:
					this.orderCode = itemRow[j];
					break;
					
				case BUYER_ID:
					this.buyerId = itemRow[j];
					break;
					
				case ALIPAY_ACCOUNT:
					this.buyerEmail = itemRow[j];
					break;
					
				case PAYABLES:
					this.grandTotal = BigDecimalUtil.getBigDecimal(itemRow[j]);
					break;
					
				case PAYABLE_FREIGHT:
					this.payableFreight = BigDecimalUtil.getBigDecimal(itemRow[j]);
					break;
					
				case CONSUMED_POINTS:
					// NumberUtils.toInt returns 0 for a blank or non-numeric cell, and the same
					// holds for the other int columns.
					this.consumedPoints = NumberUtils.toInt(itemRow[j]);
					break;
					
				case SUM_TOTAL:
					this.sumTotal = BigDecimalUtil.getBigDecimal(itemRow[j]);
					break;
					
				case REWARD_POINTS:
					this.rewardPoints = NumberUtils.toInt(itemRow[j]);
					break;
					
				case ACTUAL_PAID:
					this.actualPaid = BigDecimalUtil.getBigDecimal(itemRow[j]);
					break;
					
				case ACTUAL_CONSUMED_POINTS:
					this.actualConsumedPoints = NumberUtils.toInt(itemRow[j]);
					break;
					
				case ORDER_STATUS:
					this.orderStatus = itemRow[j];
					break;
					
				case BUYER_NOTES:
					this.buyerNotes = itemRow[j];
					break;
					
				case RECEIVER_NAME:
					this.receiverName = itemRow[j];
					break;
					
				case RECEIVER_ADDRESS:
					this.receiverAddress = itemRow[j];
					break;
					
				case CARRIER:
					this.carrier = itemRow[j];
					break;
					
				case RECEIVER_TEL:
					// A leading apostrophe is removed, and an empty cell becomes null rather than
					// an empty string.
					this.receiverTel = stripQuotePrefix(itemRow[j]);
					break;
					
				case RECEIVER_MOBILE:
					this.receiverMobile = stripQuotePrefix(itemRow[j]);
					break;
					
				case DATE_ORDERED:
					try { this.dateOrdered = dateFormat.parse(itemRow[j]); }
					catch (ParseException ex) { this.dateOrdered = null; }
					break;
					
				case DATE_PAID:
					try { this.datePaid = dateFormat.parse(itemRow[j]); }
					catch (ParseException ex) { this.datePaid = null; }
					break;
					
				case PRODUCT_SALES_NAME:
					this.productSalesName = itemRow[j];
					break;
					
				case PRODUCT_TYPE:
					this.productType = NumberUtils.toInt(itemRow[j]);
					break;
					
				case SHIPPMENT_CODE:
					this.shipmentCode = itemRow[j];
					break;
					
				case SHIPPING_PROVIDER:
					this.shippingProvider = itemRow[j];
					break;
					
				case ORDER_COMMENTS:
					this.orderComments = stripQuotePrefix(itemRow[j]);
					break;
					
				case PURCHASED_NUMBER:
					this.purchasedNumber = NumberUtils.toInt(itemRow[j]);
					break;
					
				case SHOP_ID:
					this.shopId = itemRow[j];
					break;
					
				case SHOP_NAME:
					this.shopName = itemRow[j];
					break;
				}
			}
			catch(IndexOutOfBoundsException ex) {}
		}
	}
	
	/**
	 * Builds a normal-type order whose contacts and delivery location both take the receiver's
	 * name, phone and mobile; postingDate becomes the registration date rather than any CSV value.
	 */
	public SalesOrder toSalesOrder(Date postingDate)
	{
		SalesOrder order = new SalesOrder();
		order.setOrderType(SalesOrderType.NORMAL_ORDER);
		
		// 1. orderStatus
		int orderStatus = TaobaoOrderStatusMapper.toCode(this.orderStatus, 
				TaobaoOrderStatusSource.CSV);
		order.setOrderStatus(orderStatus);
		
		// An unmapped status is still stored, but the order is flagged as an error carrying the
		// raw status text so it can be corrected by hand.
		if (orderStatus == SalesOrderStatus.UNCERTAIN)
		{
			order.setEntityIssueLevel(EntityIssueLevel.ERROR);
			order.setEntityIssueDesc("订单状态【" + this.orderStatus + "】未能正确进行自动转换，请手动更新订单状态");
		}
		
		order.setExtOrderStatus(this.orderStatus);
		
		order.setExtOrderCode(orderCode);
		
		// 2. contacts
		Contacts contacts = new Contacts();
		contacts.setName(receiverName);
		contacts.setGender(Gender.UNKNOWN);
		contacts.setHomePhone(receiverTel);
		contacts.setMobile(receiverMobile);
		contacts.setEmail(buyerEmail);

		contacts.setIsDefault(true);
		contacts.setWangWangId(buyerId);
		contacts.setIsActivate(true);
		
		// Null when the address is empty or has fewer than four parts; the contacts then get no
		// delivery address.
		PlainLocation receiverLoc = parseLocation(receiverAddress);
		contacts.setDeliveryAddress(receiverLoc);
		
		order.setContacts(contacts);
		
		// 3. deliveryLocation
		ShipmentLocation location = new ShipmentLocation();
		location.setContactPerson(receiverName);
		
		// When an address was parsed, the delivery location gets its own PlainLocation instance,
		// separate from the one held by the contacts.
		PlainLocation clone = null;
		if (receiverLoc != null)
		{
			clone = new PlainLocation();
			receiverLoc.valueCopy(clone);
		}
		
		location.setAddress(clone);
		location.setPhone(receiverTel);
		location.setMobile(receiverMobile);
		order.setDeliveryLocation(location);
		
		order.setPaymentMethod(PaymentMethod.SECURED_PAY);
		order.setBuyerNotes(buyerNotes);
		order.setOrderComments(orderComments);
		order.setDateOrdered(dateOrdered);
		order.setDatePaid(datePaid);
		order.setReceivableFreight(payableFreight);
		
		order.setGrandTotal(grandTotal);
		// Receivables = goods payable + freight, e.g. 100.00 and 8.00 give 108.00; grandTotal
		// holds the goods-payable column, not the total-amount column.
		order.setReceivables(BigDecimalUtil.getBigDecimal(grandTotal)
				.add(BigDecimalUtil.getBigDecimal(payableFreight)));
		// Paid status rests only on having a parsed payment date, so an unparsable date counts as
		// unpaid.
		if (datePaid == null)
		{
			order.setIsPaid(false);
		}
		else
		{
			order.setIsPaid(true);
		}
		
		// Only these three statuses count as shipped; every other code, including UNCERTAIN, sets
		// it false.
		if (orderStatus == SalesOrderStatus.SHIPPED ||
				orderStatus == SalesOrderStatus.AWAITING_RATING ||
				orderStatus == SalesOrderStatus.COMPLETED)
		{
			order.setIsShipped(true);
		}
		else
		{
			order.setIsShipped(false);
		}
		
		order.setDateRegistered(postingDate);
		
		return order;
	}
	
	/**
	 * 解析收货地址：以空格分隔的省、市、区及详细地址，详细地址末尾括号内为邮编。
	 * 详情请参见{@link StringParser#parseDelimitedList(String, String, String)
	 * }
	 * @param source 原始的源地址字符串
	 * @return 解析之后的地址实体
	 */
	private PlainLocation parseLocation(String source)
	{
		if (StringUtil.isEmptyOrNull(source))
			return null;
		
		source = source.trim();
		
		PlainLocation contained = new PlainLocation();
		String[] items = StringParser.parseDelimitedList(source, " ", "\\");
		
		int len = items.length;
		// An address with fewer than four parts is dropped whole rather than partly filled.
		if (len < 4)
			return null;
		
		contained.setRegionName(items[0]);
		contained.setCityName(items[1]);
		contained.setDistrictName(items[2]);

		// 详细地址可能被空格拆成多段，需重新拼接
		String addr = items[3];
		// Parts from the fourth on are joined back with single spaces, e.g. [A, B, C, D, E(123)]
		// gives addr "D E(123)".
		if (len > 4)
		{
			for (int i = 4; i < len; i++)
			{
				addr = addr + " " + items[i];
			}
		}
		
		int l = addr.length();
		// Trace for "D E(123)": it ends with ')', the last '(' is at index 3, so address2 is "D E"
		// and the zip code "123"; a space before '(' would stay on address2.
		if (addr.charAt(l - 1) != ')')
		{
			contained.setAddress2(addr);
		}
		else
		{
			int posL = addr.lastIndexOf("(");
			// A trailing ')' with no '(' keeps the whole text as the street address.
			if (posL == -1)
			{
				contained.setAddress2(addr);
			}
			else
			{
				contained.setAddress2(addr.substring(0, posL));
				contained.setZipCode(addr.substring(posL + 1, l - 1));
			}
		}
		
		return contained;
	}
	
	private String stripQuotePrefix(String source)
	{
		if (StringUtil.isEmptyOrNull(source))
			return null;
		
		// Only one leading apostrophe is removed: "''12" becomes "'12".
		char first = source.charAt(0);
		if (first == '\'')
		{
			return source.substring(1);
		}
		else
		{
			return source;
		}
	}
	
	//
	// Getter
	//

	public String getOrderCode()
	{
		return orderCode;
	}

}
