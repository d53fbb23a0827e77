/*
 * Turns one row of a Taobao order export CSV, already split into strings, into typed fields and
 * then into a SalesOrderLine. Each column is matched to a field by its position, and the private
 * enum's declaration order sets those positions: the constructor asks the enum for the constant at
 * each index and stores the value in the matching field. toSalesOrderLine copies some of those
 * fields onto a new line. The order code is read separately through getOrderCode.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;

import java.math.BigDecimal;

public class TaobaoExportedCsvOrderLineData {

	private String orderCode;
	private String salesName; 
	private BigDecimal listPrice; 
	
	private BigDecimal quantityOrdered; 
	private String extSystemCode; 
	private String attributes; 
	private String comboInfo; 
	
	private String comments; 
	private String outerId; 


	public TaobaoExportedCsvOrderLineData(String [] values) {


		// A null row leaves every field null instead of failing.
		if (values == null) { return; }

		for (int x=0; x<values.length; x++) {
			try {

				// Column 8 maps to ORDER_STATUS, which falls to the default branch and is dropped.
				// Indexes past the last constant make fromIndex throw, so a 12-column row stores
				// columns 0 to 9 and skips columns 10 and 11.
				switch(CsvOrderField.fromIndex(x)) {
				case ORDER_CODE: 
					orderCode = values[x];
					break;				
				case SALES_NAME:
					salesName = values[x];
					break;				
				case LIST_PRICE:
					listPrice = BigDecimalUtil.getBigDecimal( values[x] );
					break;				
				case QUANTITY_ORDERED:
					quantityOrdered = BigDecimalUtil.getBigDecimal( values[x] );
					break;				
				case EXT_SYSTEM_CODE:
					extSystemCode = values[x];
					break;				
				case ATTRIBUTES:
					attributes = values[x];
					break;				
				case COMBO_INFO:
					comboInfo = values[x];
					break;				
				case COMMENTS:
					comments = values[x];
					break;				
				case OUTER_ID:
					outerId = values[x];
					break;
				default:
					break;
				}


			} catch(IndexOutOfBoundsException iobex) {
				// skip
				continue;
			}
		}		

	}

	/**
	 * The order code is not set on the line, so callers read it through getOrderCode.
	 */
	public SalesOrderLine toSalesOrderLine() {

		SalesOrderLine line = new SalesOrderLine();
		line.setSalesName(salesName);
		line.setRawAttributes(attributes);
		line.setProductCode(outerId);
		line.setQuantityOrdered(quantityOrdered);
		line.setListPrice(listPrice);

		return line;
	}

	public String getOrderCode() {
		return orderCode;
	}



	private static enum CsvOrderField {

		ORDER_CODE("\u8ba2\u5355\u7f16\u53f7"),
		SALES_NAME("\u6807\u9898"),
		LIST_PRICE("\u4ef7\u683c"),
		QUANTITY_ORDERED("\u8d2d\u4e70\u6570\u91cf"),
		EXT_SYSTEM_CODE("\u5916\u90e8\u7cfb\u7edf\u7f16\u53f7"),
		ATTRIBUTES("\u5546\u54c1\u5c5e\u6027"),
		COMBO_INFO("\u5957\u9910\u4fe1\u606f"),
		COMMENTS("\u5907\u6ce8"),
		ORDER_STATUS("\u8ba2\u5355\u72b6\u6001"),
		OUTER_ID("\u5546\u5bb6\u5916\u90e8\u7f16\u7801");

		private String desc; 
		private CsvOrderField(String desc) {
			this.desc = desc;
		}

		/**
		 * Reordering or inserting constants changes which CSV column feeds which field in the
		 * constructor.
		 */
		public static CsvOrderField fromIndex(int index) {
			if (index < 0) throw new IndexOutOfBoundsException("Invalid ordinal");
			if (index < CsvOrderField.values().length) {
				return CsvOrderField.values()[index];
			} else {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
		}

	}

}
