/*
 * Edits one sales order line in a two-column form: a date picker, text fields for product code,
 * sales name, spec, unit price, quantity and discount, a disabled total field and an invoice
 * checkbox. createContents builds the widgets and must run before modelToView or viewToModel,
 * which both read or write them. modelToView copies a SalesOrderLine into the widgets, and
 * viewToModel writes them back into that same object, or into a new one if none was loaded. Every
 * field edit and date change goes through onFieldChanged, which recomputes the total for amount
 * edits and sets the block status from the field validators.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderline;

import com.dorratia.base.swt.dialogs.block.AbstractDialogBlock;
import com.dorratia.base.swt.dialogs.block.IDialogBlockListener;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.SelectionButtonDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.base.swt.fieldvalidator.BigDecimalFieldStatusValidator;
import com.dorratia.base.swt.fieldvalidator.NonEmptyFieldStatusValidator;
import com.dorratia.base.swt.ui.StatusUtil;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.oms.core.services.salesorder2.SalesOrderTotals;

import java.math.BigDecimal;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SalesOrderLineDialogBlock extends AbstractDialogBlock
{
	/**
	 * Model last accepted by modelToView; viewToModel writes into this instance, so edits land in
	 * the caller's object. Stays null until modelToView receives a SalesOrderLine.
	 */
	private SalesOrderLine      salesOrderLine;

	private CDateTime           dateTime;
	private StringDialogField   productCodeField;
	private StringDialogField   salesNameField;
	private StringDialogField   specField;
	private StringDialogField   priceField;
	private StringDialogField   quantityField;
	private StringDialogField   discountField;
	private StringDialogField   totalField;
	private SelectionButtonDialogField
	                            invoiceCheckbox;

	private PixelConverter      pixelConverter;
	/**
	 * Initial date picker selection used before any model is loaded; null means the current time.
	 */
	private Date                date;

	public SalesOrderLineDialogBlock(IDialogBlockListener listener, String title, boolean emptyAllowed, Date date)
	{
		super(listener, title, emptyAllowed);

		this.date = date;
	}

	@Override
	public Control createContents(Composite parent)
	{
		setShell(parent.getShell());
		pixelConverter = new PixelConverter(parent);

		final int numColumns = 2;

		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = pixelConverter.convertVerticalDLUsToPixels(7);
		layout.marginWidth = pixelConverter.convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = pixelConverter.convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = pixelConverter.convertHorizontalDLUsToPixels(4);
		layout.numColumns = numColumns;
		mainComposite.setLayout(layout);

		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
			true));

		SalesOrderLineDialogBlock.FieldChangeListener fieldListener = new SalesOrderLineDialogBlock.FieldChangeListener();

		Label timeLabel = new Label(mainComposite, SWT.NONE);
		timeLabel.setText("下单时间:");
		timeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		dateTime = new CDateTime(mainComposite, 21004291);
		dateTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (date != null)
		{
			dateTime.setSelection(date);
		}
		else
		{
			dateTime.setSelection(new Date());
		}
		// Losing focus and changing the selection both call onFieldChanged with a null field, so
		// the status is refreshed and the listener notified, but the total is not recomputed.
		dateTime.addFocusListener(new FocusAndSelectionListener());
		dateTime.addSelectionListener(new FocusAndSelectionListener());

		productCodeField = new StringDialogField();
		productCodeField.setLabelText("商品编码:");
		productCodeField.doFillIntoGrid(mainComposite, numColumns, true);
		productCodeField.setDialogFieldListener(fieldListener);
		productCodeField.setFocus();

		salesNameField = new StringDialogField(true);
		salesNameField.setLabelText("销售名称:");
		salesNameField.setDialogFieldListener(fieldListener);
		// Sales name must be non-empty; its status is one of the four that decide the block
		// status.
		salesNameField.setFieldValidator(NonEmptyFieldStatusValidator.INSTANCE);
		salesNameField.doFillIntoGrid(mainComposite, numColumns, true);

		specField = new StringDialogField();
		specField.setLabelText("规格:");
		specField.setDialogFieldListener(fieldListener);
		specField.doFillIntoGrid(mainComposite, numColumns, true);

		priceField = new StringDialogField(true);
		priceField.setLabelText("销售单价:");
		priceField.setDialogFieldListener(fieldListener);
		BigDecimalFieldStatusValidator validator = new BigDecimalFieldStatusValidator(5);
		// Prices below zero fail validation, which blocks the total calculation in onFieldChanged.
		validator.setMinValue(BigDecimalUtil.ZERO);
		priceField.setFieldValidator(validator);
		priceField.doFillIntoGrid(mainComposite, numColumns, true);

		quantityField = new StringDialogField(true);
		quantityField.setLabelText("购买数量:");
		quantityField.setDialogFieldListener(fieldListener);
		validator = new BigDecimalFieldStatusValidator(3);
		validator.setMinValue(BigDecimalUtil.ZERO);
		quantityField.setFieldValidator(validator);
		quantityField.doFillIntoGrid(mainComposite, numColumns, true);

		discountField = new StringDialogField();
		discountField.setLabelText("优惠金额:");
		discountField.setDialogFieldListener(fieldListener);
		validator = new BigDecimalFieldStatusValidator(5, true);
		validator.setMinValue(BigDecimalUtil.ZERO);
		discountField.setFieldValidator(validator);
		// Discount starts at 0.00 so a total can be computed from price and quantity alone.
		discountField.setText("0.00", false);
		discountField.doFillIntoGrid(mainComposite, numColumns, true);

		totalField = new StringDialogField();
		totalField.setLabelText("合计:");
		// Disabled for input; only modelToView and calculateTotal write it, and viewToModel reads
		// it back as the subtotal.
		totalField.setEnabled(false);
		totalField.doFillIntoGrid(mainComposite, numColumns, true);

		DialogField.createEmptySpace(mainComposite);
		invoiceCheckbox = new SelectionButtonDialogField(SWT.CHECK);
		invoiceCheckbox.setLabelText("开发票");
		invoiceCheckbox.setDialogFieldListener(fieldListener);
		// The empty cell before it plus numColumns - 1 puts the checkbox in the field column,
		// under the text boxes.
		invoiceCheckbox.doFillIntoGrid(mainComposite, numColumns - 1);

		Dialog.applyDialogFont(mainComposite);

		return mainComposite;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void modelToView(Object model, boolean activating)
	{
		// Any other model type is ignored and leaves the widgets unchanged.
		if (!(model instanceof SalesOrderLine))
			return;

		salesOrderLine = (SalesOrderLine) model;

		Date dateOrdered = salesOrderLine.getDateOrdered();
		if (dateOrdered == null)
		{
			// A line with no order date shows the current time.
			dateOrdered = new Date();
		}
		dateTime.setSelection(dateOrdered);

		String productCode = salesOrderLine.getProductCode();
		// A null product code, sales name or spec leaves whatever text the field already held
		// instead of clearing it.
		if (productCode != null)
		{
			productCodeField.setText(productCode, activating);
		}

		String salesName = salesOrderLine.getSalesName();
		if (salesName != null)
		{
			salesNameField.setText(salesName, activating);
		}

		String spec = salesOrderLine.getRawAttributes();
		if (spec != null)
		{
			specField.setText(spec, activating);
		}

		String decimalString = BigDecimalUtil.getBigDecimal(salesOrderLine.getListPrice()).toPlainString();
		priceField.setText(decimalString, activating);

		// Trailing zeros are stripped so a quantity of 2.000 shows as "2"; toPlainString keeps 100
		// as "100" rather than 1E+2.
		String text = BigDecimalUtil.getBigDecimal(salesOrderLine.getQuantityOrdered()).stripTrailingZeros().toPlainString();
		quantityField.setText(text, activating);

		decimalString = BigDecimalUtil.getBigDecimal(salesOrderLine.getDiscountAmount()).toPlainString();
		discountField.setText(decimalString, activating);

		decimalString = BigDecimalUtil.getBigDecimal(salesOrderLine.getSubTotal()).toPlainString();
		totalField.setText(decimalString, activating);

		boolean selection = salesOrderLine.getIfInvoice();
		invoiceCheckbox.setSelection(selection);

		// A null field skips the total recomputation, so the stored subtotal stays visible; false
		// keeps the load from notifying the block listener.
		onFieldChanged(null, false);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected Object viewToModel()
	{
		// Without a prior modelToView, a fresh SalesOrderLine receives the values.
		if (salesOrderLine == null)
			salesOrderLine = new SalesOrderLine();

		Date dateOrdered = dateTime.getSelection();

		salesOrderLine.setDateOrdered(dateOrdered);

		String productCode = productCodeField.getText().trim();
		salesOrderLine.setProductCode(productCode);

		String salesName = salesNameField.getText().trim();
		salesOrderLine.setSalesName(salesName);

		String spec = specField.getText().trim();
		salesOrderLine.setRawAttributes(spec);

		final BigDecimal rawPrice = BigDecimalUtil.getBigDecimal(priceField.getText().trim());
		salesOrderLine.setListPrice(rawPrice);

		final BigDecimal quantity = BigDecimalUtil.getBigDecimal(quantityField.getText().trim());
		salesOrderLine.setQuantityOrdered(quantity);

		final BigDecimal disAmount = BigDecimalUtil.getBigDecimal(discountField.getText().trim());
		salesOrderLine.setDiscountAmount(disAmount);

		// The subtotal comes from the displayed total text, not from a fresh calculation.
		final BigDecimal subTotal = BigDecimalUtil.getBigDecimal(totalField.getText().trim());
		salesOrderLine.setSubTotal(subTotal);

		boolean isInvoice = invoiceCheckbox.isSelected();
		salesOrderLine.setIfInvoice(isInvoice);

		return salesOrderLine;
	}

	/**
	 * Recomputes the total when an amount field changed and updates the block status.
	 */
	public void onFieldChanged(DialogField field, boolean activating)
	{
		IStatus nameStatus = salesNameField.getFieldStatus();
		IStatus priceStatus = priceField.getFieldStatus();
		IStatus quantityStatus = quantityField.getFieldStatus();
		IStatus discountStatus = discountField.getFieldStatus();

		// The total is recomputed only when price, quantity or discount changed; name, spec,
		// checkbox and date changes leave it as is.
		if (field == priceField || field == quantityField || field == discountField)
		{
			IStatus[] compareStatus =
				new IStatus[] { priceStatus, quantityStatus, discountStatus };
			// All three amounts must validate before calculating; otherwise the total field shows
			// an error message in place of a number.
			if (StatusUtil.getMostSevere(compareStatus).isOK())
			{
				calculateTotal();
			}
			else
			{
				totalField.setTextWithoutUpdate("输入无效，无法计算");
			}
		}

		// The block status is the most severe of name, price, quantity and discount; product code
		// and spec have no validator and never block.
		IStatus[] array = new IStatus[] { nameStatus, priceStatus, quantityStatus, discountStatus };
		IStatus status = StatusUtil.getMostSevere(array);
		setBlockStatus(status);

		// Only user-driven changes notify the dialog block listener.
		if (activating)
		{
			dialogBlockChanged();
		}
	}

	/**
	 * 计算合计金额.
	 */
	private void calculateTotal()
	{
		// Reads the three trimmed amount fields, delegates the arithmetic to
		// SalesOrderTotals.calculateAmount and shows the result in plain notation, with no
		// exponent.
		String text = priceField.getText().trim();
		BigDecimal unitPrice = BigDecimalUtil.getBigDecimal(text);
		text = quantityField.getText().trim();
		BigDecimal quantityOrdered = BigDecimalUtil.getBigDecimal(text);
		text = discountField.getText().trim();
		BigDecimal discountAmount = BigDecimalUtil.getBigDecimal(text);
		BigDecimal subTotal =
			SalesOrderTotals.calculateAmount(unitPrice, quantityOrdered, discountAmount);

		totalField.setTextWithoutUpdate(subTotal.toPlainString());
	}

	/**
	 * Routes every registered field change to onFieldChanged as a user-driven change.
	 */
	private class FieldChangeListener implements IDialogFieldListener
	{
		/**
		 * {@inheritDoc}.
		 */
		@Override
		public void dialogFieldChanged(DialogField field)
		{
			onFieldChanged(field, true);
		}
	}

	/**
	 * One listener type for the date picker serves both its focus and selection events, each
	 * refreshing status with a null field.
	 */
	private class FocusAndSelectionListener extends FocusAdapter implements SelectionListener
	{

		@Override
		public void widgetDefaultSelected(SelectionEvent e)
		{
			onFieldChanged(null, true);

		}

		@Override
		public void widgetSelected(SelectionEvent e)
		{
			onFieldChanged(null, true);

		}

		@Override
		public void focusLost(FocusEvent e)
		{
			onFieldChanged(null, true);

		}


	}
}
