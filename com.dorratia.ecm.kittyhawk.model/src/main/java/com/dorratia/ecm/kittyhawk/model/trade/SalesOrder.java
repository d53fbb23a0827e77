/*
 * Maps one row of the SALESORDER table through JPA and keeps an order's lines and its links to
 * other orders in step. Each order line owns the link back to its order, so addOrderLine and
 * removeOrderLine update the set and the line's back reference together. An order can point to a
 * parent order and be pointed to by ref orders. For an order typed MERGED_MASTER_ORDER,
 * getOrderLines gathers the lines of its ref orders as well as its own. valueCopy writes this
 * order's values into another instance, cloning dates and sharing the referenced entities.
 */
package com.dorratia.ecm.kittyhawk.model.trade;

import com.dorratia.ecm.kittyhawk.model.common.EntityIssueLevel;
import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.core.AbstractPersistentObject;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * entity representing a sales order in the database.
 */
@Entity
@Table(name="SALESORDER")
public class SalesOrder extends AbstractPersistentObject<Long> {

	/**
	 * Primary key, filled by the persistence provider from the generator named ORDER_GEN when the
	 * order is first persisted. valueCopy leaves it out, so a copy keeps its own id.
	 */
	@Id
	@GeneratedValue(generator = "ORDER_GEN")
	@Column(name="SALESORDER_ID")
	private Long id;

	/**
	 * Starts as NORMAL_ORDER; only MERGED_MASTER_ORDER changes what getOrderLines returns.
	 */
	@Column(name="SALESORDERTYPE")
	private SalesOrderType orderType = SalesOrderType.NORMAL_ORDER;

	@Column(name="ORDERSTATUS")
	private Integer orderStatus;

	@Column(name="EXTORDERSTATUS")
	private String extOrderStatus;

	@Column(name="ORDERCODE", columnDefinition="VARCHAR(64)")
	private String orderCode;

	@Column(name="EXTORDERCODE", columnDefinition="VARCHAR(64)")
	private String extOrderCode;
	
	/**
	 * Because PERSIST cascades here, persisting a new order also persists a Contacts object that
	 * has not been saved yet. valueCopy gives the copy this same instance.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST)
	@JoinColumn(name = "CONTACTS_ID")
	private Contacts contacts;

	@ManyToOne
	@JoinColumn(name = "SHOP_ID")
	private Shop shopSource;

	@Column(name="PAYMENTMETHOD")
	private PaymentMethod paymentMethod;

	@Column(name="PAYMENTCODE", columnDefinition="VARCHAR(64)")
	private String paymentCode;

	/**
	 * Each line's salesOrder field owns the foreign key, so this set reaches the database only
	 * through those back references. Lines load together with the order. Merge, remove, detach and
	 * refresh pass on to them, but persist does not, so persisting the order does not persist new
	 * lines through this set.
	 */
	@OneToMany(mappedBy="salesOrder", fetch=FetchType.EAGER, cascade={ CascadeType.MERGE, CascadeType.REMOVE, CascadeType.DETACH, CascadeType.REFRESH})
	private Set<SalesOrderLine> orderLines = new HashSet<SalesOrderLine>();

	/**
	 * Embedded, so its fields are stored as columns of SALESORDER itself; valueCopy hands the same
	 * instance to the copy.
	 */
	@Embedded
    private ShipmentLocation deliveryLocation;

	@Lob
	@Column(name="DELIVERYNOTES")
	private String deliveryNotes;
	
	@Column(name="DESCRIPTION", columnDefinition="VARCHAR(255)")
	private String description;
	
	@ManyToOne
	@JoinColumn(name = "FLAG_ID")
	private SalesOrderFlag flag;

	@Lob
	@Column(name="ORDERCOMMENTS")
	private String orderComments;
	
	@Lob
	@Column(name="BUYERNOTES")
	private String buyerNotes;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DATEORDERED")
	private Date dateOrdered;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DATEPAID")
	private Date datePaid;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DATEPROMISED")
	private Date datePromised;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DATESHIPPED")
	private Date dateShipped;
	
	@Column(name="EXPRESSTEMPLATECODE", columnDefinition="VARCHAR(64)")
	private String expressTemplateCode;
	
	/**
	 * The money columns here keep 20 digits, 2 of them after the point. valueCopy calls add on
	 * this value and on the next two, so all three must be non-null when copying.
	 */
	@Column(name="RECEIVABLEFREIGHT", precision=20, scale=2)
	private BigDecimal receivableFreight;

	@Column(name="GRANDTOTAL", precision=20, scale=2)
	private BigDecimal grandTotal;

	@Column(name="RECEIVABLES", precision=20, scale=2)
	private BigDecimal receivables;

	/**
	 * True for synchronized order, default value is True.
	 */
	@Column(name="ISSYNCCOMPLETED")
	private Boolean isSyncCompleted = Boolean.TRUE;
	
	/**
	 * True if the order is to be invoiced, default is false.
	 */
	@Column(name="IFINVOICE")
	private Boolean ifInvoice = Boolean.FALSE;
	
	/**
	 * default value is false.
	 */
	@Column(name="ISINVOICED")
	private Boolean isInvoiced = Boolean.FALSE;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DATEINVOICED")
	private Date dateInvoiced;

	@Column(name="ISCONFIRMED")
	private Boolean isConfirmed = Boolean.FALSE;

	@Column(name="ISPAID")
	private Boolean isPaid = Boolean.FALSE;

	@Column(name="ISSHIPPED")
	private Boolean isShipped = Boolean.FALSE;
		
	/**
	 * buyer receive products.
	 */
	@Column(name="ISBUYERCONFIRMRECEIVE")
	private Boolean isBuyerConfirmReceive = Boolean.FALSE;

	/**
	 * time buyer receive products.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DATEBUYERCONFIRMRECEIVE")
	private Date dateBuyerConfirmReceive;

	@Column(name="ISEXPRESSPRINTED")
	private Boolean isExpressPrinted = Boolean.FALSE;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DATEEXPRESSPRINTED")
	private Date dateExpressPrinted;

	@Column(name="GOODSNAMEINEXPRESSBILL", columnDefinition="VARCHAR(255)")
	private String goodsNameInExpressBill;

	@Column(name="MWBNUMBER", columnDefinition="VARCHAR(64)")
	private String mwbNumber;

	@Column(name="ISDELIVERYORDERPRINTED")
	private Boolean isDeliveryOrderPrinted = Boolean.FALSE;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DATEDELIVERYORDERPRINTED")
	private Date dateDeliveryOrderPrinted;
	
	@Column(name="DELIVERYORDERCODE", columnDefinition="VARCHAR(64)")
	private String deliveryOrderCode;
	
	/**
	 * the master order this order refers to
	 */
	@ManyToOne(cascade = CascadeType.PERSIST)
	@JoinColumn(name = "PARENTORDER", referencedColumnName = "SALESORDER_ID")
	private SalesOrder parentOrder;
	
	/**
	 * if orderType==SalesOrderType.MERGED_MASTER_ORDER, the refOrders is the reference branched orders to be merged
	 */
	@OneToMany(mappedBy = "parentOrder", cascade = CascadeType.PERSIST)
	private Set<SalesOrder> refOrders;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="DATEREGISTERED")
	private Date dateRegistered;
	
	/**
	 * Starts at OK with no description; valueCopy carries both values to the copy.
	 */
	@Column(name="ENTITYISSUELEVEL")
	private EntityIssueLevel entityIssueLevel = EntityIssueLevel.OK;

	@Column(name="ENTITYISSUEDESC", columnDefinition="VARCHAR(255)")
	private String entityIssueDesc = null;
	
	/**
	 * Creates a new SalesOrder object.
	 */
	public SalesOrder() {
		super();
	}

	/**
	 * @return the id
	 */
	@Override
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	/**
	 * @return the contact
	 */
	public Contacts getContacts() {
		return contacts;
	}

	/**
	 * @param contact the contact to set
	 */
	public void setContacts(Contacts contact) {
		this.contacts = contact;
	}

	public Shop getShopSource() {
		return shopSource;
	}

	public void setShopSource(Shop shopSource) {
		this.shopSource = shopSource;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * Add a SalesOrderLine and link it back to this order.
	 * @param orderLine
	 */
	public void addOrderLine(SalesOrderLine orderLine)
	{
		// Adds the line to this order's set and then points the line back here; the back reference
		// is what gets stored, since the line owns the link.
		orderLines.add(orderLine);
		orderLine.setSalesOrder(this);
	}
	
	/**
	 * Hands each element to addOrderLine so that every line gets its back reference; a null
	 * collection throws NullPointerException in the loop.
	 */
	public void addOrderLines(Collection<SalesOrderLine> orderLines)
	{
		for (SalesOrderLine orderLine: orderLines)
			addOrderLine(orderLine);
	}
	
	/**
	 * Clearing the line's back reference is what unlinks it in the database, because the line
	 * holds the foreign key, not this set.
	 */
	public void removeOrderLine(SalesOrderLine orderLine) {
		orderLines.remove(orderLine);
		orderLine.setSalesOrder(null);
	}
	
	public Set<SalesOrderLine> getOrderLines() {
		// For any type other than MERGED_MASTER_ORDER the live set is returned, so changes made to
		// it change this order's lines.
		if(orderType!=SalesOrderType.MERGED_MASTER_ORDER)
			return orderLines;
		// A merged master gets a fresh set holding its own lines plus getOrderLines of each ref
		// order, so a ref order that is itself a merged master adds its own ref orders' lines too.
		// For example, 2 own lines and ref orders with 3 and 1 lines give a set of 6, or fewer if
		// equal lines collapse in the HashSet. Changes to this set reach no order.
		Set<SalesOrderLine> allOrderLines =new HashSet<SalesOrderLine>();
		allOrderLines.addAll(orderLines);
		// refOrders has no initial value, so a merged master whose ref orders were never set or
		// loaded returns only its own lines.
		if(refOrders!=null)
		for(SalesOrder refOrder: refOrders) {
			allOrderLines.addAll(refOrder.getOrderLines());
		}
		return allOrderLines;
	}
	
	/**
	 * Always the stored set of this order alone, whatever its type; use it where edits must reach
	 * the stored lines rather than the merged view.
	 */
	public Set<SalesOrderLine> getOwnOrderLines() {
		return orderLines;
	}

	/**
	 * @param orderLines the orderLines to set
	 */
	public void setOrderLines(Set<SalesOrderLine> orderLines) {
		// Replaces the set as given without touching the lines' back references, so the lines' own
		// salesOrder values decide what is stored.
		this.orderLines = orderLines;
	}

	public ShipmentLocation getDeliveryLocation() {
		return deliveryLocation;
	}

	public void setDeliveryLocation(ShipmentLocation deliveryLocation) {
		this.deliveryLocation = deliveryLocation;
	}

	public String getDeliveryNotes() {
		return deliveryNotes;
	}

	public void setDeliveryNotes(String deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public Date getDateOrdered() {
		return dateOrdered;
	}

	public void setDateOrdered(Date dateOrdered) {
		this.dateOrdered = dateOrdered;
	}

	public BigDecimal getReceivableFreight() {
		return receivableFreight;
	}

	public void setReceivableFreight(BigDecimal receivableFreight) {
		this.receivableFreight = receivableFreight;
	}

	public BigDecimal getGrandTotal() {
		return grandTotal;
	}

	public void setGrandTotal(BigDecimal grandTotal) {
		this.grandTotal = grandTotal;
	}

	public BigDecimal getReceivables() {
		return receivables;
	}

	public void setReceivables(BigDecimal receivables) {
		this.receivables = receivables;
	}

	public SalesOrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(SalesOrderType orderType) {
		this.orderType = orderType;
	}

	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getExtOrderStatus() {
		return extOrderStatus;
	}

	public void setExtOrderStatus(String extOrderStatus) {
		this.extOrderStatus = extOrderStatus;
	}

	public String getExtOrderCode() {
		return extOrderCode;
	}

	public void setExtOrderCode(String extOrderCode) {
		this.extOrderCode = extOrderCode;
	}

	public String getPaymentCode() {
		return paymentCode;
	}

	public void setPaymentCode(String paymentCode) {
		this.paymentCode = paymentCode;
	}

	public SalesOrderFlag getFlag() {
		return flag;
	}

	public void setFlag(SalesOrderFlag flag) {
		this.flag = flag;
	}

	public String getOrderComments() {
		return orderComments;
	}

	public void setOrderComments(String orderComments) {
		this.orderComments = orderComments;
	}

	public Date getDatePaid() {
		return datePaid;
	}

	public void setDatePaid(Date datePaid) {
		this.datePaid = datePaid;
	}

	public Date getDatePromised() {
		return datePromised;
	}

	public void setDatePromised(Date datePromised) {
		this.datePromised = datePromised;
	}

	public Date getDateShipped() {
		return dateShipped;
	}

	public void setDateShipped(Date dateShipped) {
		this.dateShipped = dateShipped;
	}

	public String getMwbNumber() {
		return mwbNumber;
	}

	public void setMwbNumber(String mwbNumber) {
		this.mwbNumber = mwbNumber;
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

	public Boolean getIsConfirmed() {
		return isConfirmed;
	}

	public void setIsConfirmed(Boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
	}

	public Boolean getIsPaid() {
		return isPaid;
	}

	public void setIsPaid(Boolean isPaid) {
		this.isPaid = isPaid;
	}

	public Boolean getIsShipped() {
		return isShipped;
	}

	public void setIsShipped(Boolean isShipped) {
		this.isShipped = isShipped;
	}

	public Boolean getIsExpressPrinted() {
		return isExpressPrinted;
	}

	public void setIsExpressPrinted(Boolean isExpressPrinted) {
		this.isExpressPrinted = isExpressPrinted;
	}

	public Date getDateExpressPrinted() {
		return dateExpressPrinted;
	}

	public void setDateExpressPrinted(Date dateExpressPrinted) {
		this.dateExpressPrinted = dateExpressPrinted;
	}

	public String getGoodsNameInExpressBill() {
		return goodsNameInExpressBill;
	}

	public void setGoodsNameInExpressBill(String goodsNameInExpressBill) {
		this.goodsNameInExpressBill = goodsNameInExpressBill;
	}

	public Boolean getIsDeliveryOrderPrinted() {
		return isDeliveryOrderPrinted;
	}

	public void setIsDeliveryOrderPrinted(Boolean isDeliveryOrderPrinted) {
		this.isDeliveryOrderPrinted = isDeliveryOrderPrinted;
	}

	public Date getDateDeliveryOrderPrinted() {
		return dateDeliveryOrderPrinted;
	}

	public void setDateDeliveryOrderPrinted(Date dateDeliveryOrderPrinted) {
		this.dateDeliveryOrderPrinted = dateDeliveryOrderPrinted;
	}

	public String getDeliveryOrderCode() {
		return deliveryOrderCode;
	}

	public void setDeliveryOrderCode(String deliveryOrderCode) {
		this.deliveryOrderCode = deliveryOrderCode;
	}

	public SalesOrder getParentOrder() {
		return parentOrder;
	}

	/**
	 * The link is stored in this order's PARENTORDER column. Persisting this order also persists a
	 * parent that has not been saved yet, through the PERSIST cascade.
	 */
	public void setParentOrder(SalesOrder parentOrder) {
		this.parentOrder = parentOrder;
	}

	/**
	 * Null until set or loaded, since the field has no initializer. Each child order's parentOrder
	 * field owns this link, so changing this set alone changes no stored parent.
	 */
	public Set<SalesOrder> getRefOrders() {
		return refOrders;
	}

	public void setRefOrders(Set<SalesOrder> refOrders) {
		this.refOrders = refOrders;
	}
	
	public Date getDateRegistered() {
		return dateRegistered;
	}

	public void setDateRegistered(Date dateRegistered) {
		this.dateRegistered = dateRegistered;
	}

	public String getExpressTemplateCode() {
		return expressTemplateCode;
	}

	public void setExpressTemplateCode(String expressTemplateCode) {
		this.expressTemplateCode = expressTemplateCode;
	}

	public String getBuyerNotes() {
		return buyerNotes;
	}

	public void setBuyerNotes(String buyerNotes) {
		this.buyerNotes = buyerNotes;
	}

	public Boolean getIsSyncCompleted() {
		return isSyncCompleted;
	}

	public void setIsSyncCompleted(Boolean isSyncCompleted) {
		this.isSyncCompleted = isSyncCompleted;
	}

	public Boolean getIsBuyerConfirmReceive() {
		return isBuyerConfirmReceive;
	}

	public void setIsBuyerConfirmReceive(Boolean isBuyerConfirmReceive) {
		this.isBuyerConfirmReceive = isBuyerConfirmReceive;
	}

	public Date getDateBuyerConfirmReceive() {
		return dateBuyerConfirmReceive;
	}

	public void setDateBuyerConfirmReceive(Date dateBuyerConfirmReceive) {
		this.dateBuyerConfirmReceive = dateBuyerConfirmReceive;
	}

	public EntityIssueLevel getEntityIssueLevel() {
		return entityIssueLevel;
	}

	public void setEntityIssueLevel(EntityIssueLevel entityIssueLevel) {
		this.entityIssueLevel = entityIssueLevel;
	}

	public String getEntityIssueDesc() {
		return entityIssueDesc;
	}

	public void setEntityIssueDesc(String entityIssueDesc) {
		this.entityIssueDesc = entityIssueDesc;
	}

	/**
	 * Writes this order's values into newOrder through its setters. Id, flag, extOrderStatus and
	 * goodsNameInExpressBill are not touched, so newOrder keeps whatever it already had for them.
	 */
	public void valueCopy(SalesOrder newOrder) {
		newOrder.setBuyerNotes(this.getBuyerNotes());
		newOrder.setIsBuyerConfirmReceive(this.getIsBuyerConfirmReceive());
		newOrder.setIsConfirmed(this.getIsConfirmed());
		// Contacts, delivery location, shop, parent order and the ref order set are shared by
		// reference, so both orders point at the same objects.
		newOrder.setContacts(this.getContacts());
		// Each date is cloned so that later changes to one order's Date do not show in the other.
		// A null date is skipped, which leaves newOrder's existing value in place rather than
		// clearing it.
		if(this.getDateDeliveryOrderPrinted()!=null)
			newOrder.setDateDeliveryOrderPrinted((Date)this.getDateDeliveryOrderPrinted().clone());
		if(this.getDateExpressPrinted()!=null)
			newOrder.setDateExpressPrinted((Date)this.getDateExpressPrinted().clone());
		if(this.getDateInvoiced()!=null)
			newOrder.setDateInvoiced((Date)this.getDateInvoiced().clone());
		if(this.getDateOrdered()!=null)
			newOrder.setDateOrdered((Date)this.getDateOrdered().clone());
		if(this.getDatePaid()!=null)
			newOrder.setDatePaid((Date)this.getDatePaid().clone());
		if(this.getDatePromised()!=null)
			newOrder.setDatePromised((Date)this.getDatePromised().clone());
		if(this.getDateRegistered()!=null)
			newOrder.setDateRegistered((Date)this.getDateRegistered().clone());
		if(this.getDateShipped()!=null)
			newOrder.setDateShipped((Date)this.getDateShipped().clone());
		if(this.getDateBuyerConfirmReceive()!=null)
			newOrder.setDateBuyerConfirmReceive((Date)this.getDateBuyerConfirmReceive().clone());
		newOrder.setDeliveryLocation(this.getDeliveryLocation());
		newOrder.setDeliveryNotes(this.getDeliveryNotes());
		newOrder.setDeliveryOrderCode(this.getDeliveryOrderCode());
		newOrder.setIsDeliveryOrderPrinted(this.getIsDeliveryOrderPrinted());
		newOrder.setDescription(this.getDescription());
		newOrder.setIsExpressPrinted(this.getIsExpressPrinted());
		newOrder.setExpressTemplateCode(this.getExpressTemplateCode());
		newOrder.setExtOrderCode(this.getExtOrderCode());
		// Adding zero gives a BigDecimal of the same value. It throws NullPointerException if
		// grandTotal is null, and the same holds for receivableFreight and receivables below.
		newOrder.setGrandTotal(this.getGrandTotal().add(BigDecimal.ZERO));
		newOrder.setIfInvoice(this.getIfInvoice());
		newOrder.setIsInvoiced(this.getIsInvoiced());
		newOrder.setMwbNumber(this.getMwbNumber());
		newOrder.setOrderCode(this.getOrderCode());
		newOrder.setOrderComments(this.getOrderComments());
		// newOrder gets its own set holding the same lines, merged for merged master orders.
		// The lines still point back to this order.
		newOrder.setOrderLines(new HashSet<SalesOrderLine>(this.getOrderLines()));
		newOrder.setOrderStatus(this.getOrderStatus());
		// With MERGED_MASTER_ORDER copied and refOrders shared, newOrder's getOrderLines adds the
		// ref orders' lines again on top of the already merged set copied above; the HashSet holds
		// each of them only once.
		newOrder.setOrderType(this.getOrderType());
		newOrder.setIsPaid(this.getIsPaid());
		newOrder.setParentOrder(this.getParentOrder());
		newOrder.setPaymentCode(this.getPaymentCode());
		newOrder.setPaymentMethod(this.getPaymentMethod());
		newOrder.setReceivableFreight(this.getReceivableFreight().add(BigDecimal.ZERO));
		newOrder.setReceivables(this.getReceivables().add(BigDecimal.ZERO));
		newOrder.setRefOrders(this.getRefOrders());
		newOrder.setIsShipped(this.getIsShipped());
		newOrder.setShopSource(this.getShopSource());
		newOrder.setIsSyncCompleted(this.getIsSyncCompleted());
		newOrder.setEntityIssueLevel(this.getEntityIssueLevel());
		newOrder.setEntityIssueDesc(this.getEntityIssueDesc());
	}
}
