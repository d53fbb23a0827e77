/*
 * Maps one line of a sales order to the SALESORDERLINE table. The line holds the product
 * reference, its order and invoice dates, two invoice flags and the money figures of the line.
 * Most members are plain accessors. calSubTotal derives subTotal from list price, quantity and
 * discount, and valueCopy pushes every field except the id onto another line. The many-to-one
 * salesOrder link carries the SALESORDER_ID join column, so this side owns the relation in JPA
 * terms.
 */
package com.dorratia.ecm.kittyhawk.model.trade;

import com.dorratia.core.time.UDateUtils;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.core.AbstractPersistentObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "SALESORDERLINE")
public class SalesOrderLine extends AbstractPersistentObject<Long> {
	
	/**
	 * Primary key, filled by the generator named ORDER_GEN when the entity is persisted; valueCopy
	 * never touches it, so a destination line keeps its own key.
	 */
	@Id
	@GeneratedValue(generator = "ORDER_GEN")
	@Column(name = "SALESORDERLINE_ID")
	private Long id;
	
	@Column(name = "SALESNAME", columnDefinition = "VARCHAR(255)")
	private String salesName;
	
	@Column(name = "RAWATTRIBUTES", columnDefinition = "VARCHAR(255)")
	private String rawAttributes;
	
	@Column(name = "PRODUCTCODE", columnDefinition = "VARCHAR(64)")
	private String productCode;
	
	@ManyToOne
	@JoinColumn(name = "SALESORDER_ID")
	private SalesOrder salesOrder;
	
	@Temporal(value = TemporalType.TIMESTAMP)
	@Column(name = "DATEORDERED")
	private Date dateOrdered;
	
	/**
	 * Both invoice flags start as FALSE on a new instance, but their setters accept null, so
	 * readers of these Boolean fields may still see null.
	 */
	@Column(name = "IFINVOICE")
	private Boolean ifInvoice = Boolean.FALSE;
	
	@Column(name = "ISINVOICED")
	private Boolean isInvoiced = Boolean.FALSE;
	
	@Temporal(value = TemporalType.TIMESTAMP)
	@Column(name = "DATEINVOICED")
	private Date dateInvoiced;
	
	/**
	 * Quantity keeps four decimal places, while every money column below keeps two.
	 */
	@Column(name = "QUANTITYORDERED", precision = 20, scale = 4)
	private BigDecimal quantityOrdered;
	
	@Column(name = "LISTPRICE", precision = 20, scale = 2)
	private BigDecimal listPrice;
	
	@Column(name = "DISCOUNTAMOUNT", precision = 20, scale = 2)
	private BigDecimal discountAmount;
	
	@Column(name = "SUBTOTAL", precision = 20, scale = 2)
	private BigDecimal subTotal;
	
	@Column(name = "LINENETAMOUNT", precision = 20, scale = 2)
	private BigDecimal lineNetAmount;
	
	@Override
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public String getSalesName() {
		return salesName;
	}
	
	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}
	
	public SalesOrder getSalesOrder() {
		return salesOrder;
	}
	
	public void setSalesOrder(SalesOrder salesOrder) {
		this.salesOrder = salesOrder;
	}
	
	public Date getDateOrdered() {
		return dateOrdered;
	}
	
	public void setDateOrdered(Date dateOrdered) {
		this.dateOrdered = dateOrdered;
	}
	
	public Boolean getIfInvoice() {
		return ifInvoice;
	}
	
	public void setIfInvoice(Boolean ifInvoice) {
		this.ifInvoice = ifInvoice;
	}
	
	public Boolean getIsInvoiced() {
		return isInvoiced;
	}
	
	public void setIsInvoiced(Boolean isInvoiced) {
		this.isInvoiced = isInvoiced;
	}
	
	public Date getDateInvoiced() {
		return dateInvoiced;
	}
	
	public void setDateInvoiced(Date dateInvoiced) {
		this.dateInvoiced = dateInvoiced;
	}
	
	public BigDecimal getQuantityOrdered() {
		return quantityOrdered;
	}
	
	public void setQuantityOrdered(BigDecimal quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}
	
	public BigDecimal getListPrice() {
		return listPrice;
	}
	
	public void setListPrice(BigDecimal listPrice) {
		this.listPrice = listPrice;
	}
	
	public BigDecimal getLineNetAmount() {
		return lineNetAmount;
	}
	
	public void setLineNetAmount(BigDecimal lineNetAmount) {
		this.lineNetAmount = lineNetAmount;
	}
	
	public BigDecimal getDiscountAmount() {
		return discountAmount;
	}
	
	public void setDiscountAmount(BigDecimal discountAmount) {
		this.discountAmount = discountAmount;
	}
	
	public BigDecimal getSubTotal() {
		return subTotal;
	}
	
	public void setSubTotal(BigDecimal subTotal) {
		this.subTotal = subTotal;
	}
	
	/**
	 * The discount is an absolute amount subtracted after multiplying, not a rate, and the result
	 * is not clamped, so a discount above price times quantity gives a negative subtotal. Worked
	 * example: list price 19.99 and quantity 3.0000 give 59.970000, and a discount of 5.00 leaves
	 * 54.970000, stored as 54.97. lineNetAmount is left unchanged and must be set separately.
	 */
	public void calSubTotal() {
		BigDecimal listPrice = BigDecimalUtil.getBigDecimal(getListPrice());
		BigDecimal quantityOrdered = BigDecimalUtil
				.getBigDecimal(getQuantityOrdered());
		BigDecimal discountAmount = BigDecimalUtil
				.getBigDecimal(getDiscountAmount());
		BigDecimal result = listPrice.multiply(quantityOrdered).subtract(
				discountAmount);
		// The raw product can carry up to six decimals, so it is rounded to the column's scale of
		// 2 with HALF_UP; a price of 0.33 times 2.5 gives 0.825, which becomes 0.83.
		this.subTotal = result.setScale(2, RoundingMode.HALF_UP);
	}

	public String getRawAttributes() {
		return rawAttributes;
	}

	public void setRawAttributes(String rawAttributes) {
		this.rawAttributes = rawAttributes;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	/**
	 * Dates are passed through UDateUtils.defensiveCopy because Date is mutable. Strings, Booleans
	 * and BigDecimals are immutable, so they are assigned as they are.
	 */
	public void valueCopy(SalesOrderLine dest) {
		if (dest == null) {
			throw new IllegalArgumentException(
					"Dest object of valueCopy can not be null.");
		}

		dest.setSalesName(getSalesName());
		dest.setRawAttributes(getRawAttributes());
		dest.setProductCode(getProductCode());
		// The order reference is assigned, not duplicated, so after the copy both lines point at
		// the same SalesOrder instance.
		dest.setSalesOrder(getSalesOrder());
		dest.setDateOrdered(UDateUtils.defensiveCopy(getDateOrdered()));
		dest.setIfInvoice(getIfInvoice());
		dest.setIsInvoiced(getIsInvoiced());
		dest.setDateInvoiced(UDateUtils.defensiveCopy(getDateInvoiced()));
		dest.setQuantityOrdered(getQuantityOrdered());
		dest.setListPrice(getListPrice());
		dest.setDiscountAmount(getDiscountAmount());
		dest.setSubTotal(getSubTotal());
		dest.setLineNetAmount(getLineNetAmount());

	}

}
