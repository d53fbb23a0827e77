/*
 * Trade page of the order-entry wizard: the user picks a payment method and code, builds a table
 * of order lines, edits freight, goods total and receivables, and types three notes. Every field
 * that sets a change listener routes to onFieldChanged, which recomputes the money fields through
 * updateFinanceFields. It then merges the page's base status with the field statuses to set the
 * message and page completion. Order lines are added and edited in OrderLineDialog from the inner
 * OrderLineListener, using the shell stored by createControl and the date from setOrderDate.
 * loadOrder copies what the page shows into a given SalesOrder.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.wizard;

import com.dorratia.base.swt.dialogs.dialogfields.ComboDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.TreeTableListDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.TreeTableListListenerAdapter;
import com.dorratia.base.swt.fieldvalidator.BigDecimalFieldStatusValidator;
import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.base.swt.ui.StatusUtil;
import com.dorratia.base.swt.widgets.uatreetable.IField;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.OrderLineDialog;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.ListPriceField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.SubTotalField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.QuantityOrderedField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.DiscountAmountField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.SalesNameField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.RawAttributesField;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/*
 * 下单界面的交易页(包括商品清单和备注)
 */
public class SalesOrderTradeWizardPage extends WizardPage  {
	/* wizard's shell */
	private Shell shell;
	/* 订单日期 */
	private Date orderDate;

	/**
	 * Its selection index is read in fillOrder and mapped back through PaymentMethod.values().
	 */
	private ComboDialogField paymentMethodField;
	private StringDialogField paymentCodeField;

	// 订购商品表
	private TreeTableListDialogField orderLineField;
	/**
	 * These are decimal text fields; receivables is recomputed as goods total plus freight, but
	 * the user can still overwrite it.
	 */
	private StringDialogField freightField;
	private StringDialogField grandTotalField;
	private StringDialogField receivablesField;
	private Text buyerNotesText;
	private Text orderCommentsText;
	private Text deliveryNotesText;

	/**
	 * Base OK status with the page description, always merged into the statuses checked in
	 * onFieldChanged.
	 */
	private IStatus status;

	/**
	 * @see WizardPage#WizardPage(String)
	 */
	protected SalesOrderTradeWizardPage(String pageName) {
		super(pageName);
		String description = "交易信息";

		setTitle("输入交易信息");
		setDescription(description);

		status = new StatusInfo(IStatus.OK, description);
	}

	@Override
	public void createControl(Composite parent) {
		// Computes the font metrics that dialog-unit conversions on this page rely on.
		initializeDialogUnits(parent);

		// Stored for OrderLineDialog, which the table buttons open after the page is built.
		shell = parent.getShell();

		Composite mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setFont(parent.getFont());
		GridLayoutFactory.swtDefaults().applyTo(mainPanel);

		// 所有的Group, 外层的容器的列数
		int parentContainerColumns = 1;

		setControl(mainPanel);

		// Shared by every field below that sets a listener; paymentMethodField gets none, so
		// changing the payment method triggers no recalculation or status update.
		IDialogFieldListener dialogFieldListener = new IDialogFieldListener() {
			@Override
			public void dialogFieldChanged(DialogField field) {
				onFieldChanged(field);
			}
		};

		//==============第一行开始================
		Composite sectionOne = new Composite(mainPanel, SWT.NONE);
		// Four columns hold two label/field pairs of two columns each.
		GridLayoutFactory.swtDefaults().numColumns(4).applyTo(sectionOne);
		sectionOne
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, parentContainerColumns, 1));

		paymentMethodField = new ComboDialogField(SWT.BORDER | SWT.READ_ONLY);
		paymentMethodField.setLabelText("支付方式");
		paymentMethodField.doFillIntoGrid(sectionOne, 2);
		Combo paymentMethodCombo = paymentMethodField.getComboControl(mainPanel);
		// 初始化支付方式
		for (PaymentMethod pm : PaymentMethod.values()) {
			// Inserting each method at its ordinal keeps the combo index equal to the enum
			// ordinal.
			paymentMethodCombo.add(pm.getDesc(), pm.ordinal());
		}
		paymentMethodField.selectItem(PaymentMethod.SECURED_PAY.ordinal(), false);

		paymentCodeField = new StringDialogField();
		paymentCodeField.setLabelText("支付交易号");
		paymentCodeField.setDialogFieldListener(dialogFieldListener);
		paymentCodeField.doFillIntoGrid(sectionOne, 2, true);

		//==============第一行结束================
		
		//==============第三行开始================
		Group sectionThree = new Group(mainPanel, SWT.NONE);
		sectionThree.setText("购买商品清单");
		// Eight columns: the order-line table spans all 8, and the row below is a spacer, three
		// label/text pairs of 2 each, and a closing spacer, 1 + 6 + 1 = 8.
		GridLayoutFactory.swtDefaults().numColumns(8).applyTo(sectionThree);
		GridDataFactory.swtDefaults().align(GridData.FILL, SWT.TOP).grab(true, false)
				.applyTo(sectionThree);
		sectionThree.setBackground(mainPanel.getBackground());
		
		createOrderLineTable(sectionThree, 8, dialogFieldListener);
		
		// 在第二行占位
		DialogField.createEmptySpace(sectionThree);

		freightField = new StringDialogField();
		freightField.setLabelText("应收运费");
		freightField.setDialogFieldListener(dialogFieldListener);

		// One validator instance is shared by all three money fields.
		BigDecimalFieldStatusValidator validator = new BigDecimalFieldStatusValidator(IStatus.OK, true);
		freightField.setFieldValidator(validator);
		freightField.doFillIntoGrid(sectionThree, 2, true);

		grandTotalField = new StringDialogField();
		grandTotalField.setLabelText("商品总价");
		grandTotalField.setDialogFieldListener(dialogFieldListener);
		grandTotalField.setFieldValidator(validator);
		grandTotalField.doFillIntoGrid(sectionThree, 2, true);

		receivablesField = new StringDialogField();
		receivablesField.setLabelText("合计应收");
		receivablesField.setDialogFieldListener(dialogFieldListener);
		receivablesField.setFieldValidator(validator);
		receivablesField.doFillIntoGrid(sectionThree, 2, true);
		
		// 在第二行占位
		DialogField.createEmptySpace(sectionThree);

		//==============第三行结束================
		
		//==============第四行开始================
		Group sectionFour = new Group(mainPanel, SWT.NONE);
		sectionFour.setText("备注信息");
		// Six columns hold three label/text pairs side by side; each text spans 5 rows and grabs
		// space, so the notes areas grow with the group.
		GridLayoutFactory.swtDefaults().numColumns(6).applyTo(sectionFour);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).grab(true, true)
				.applyTo(sectionFour);
		
		sectionFour.setBackground(mainPanel.getBackground());
		
		//订单备注
		Label orderCommentsLabel = new Label(sectionFour, SWT.NONE);
		orderCommentsLabel.setText("订单备注");
		orderCommentsLabel.setToolTipText("订单备注信息");
		orderCommentsLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		orderCommentsText = new Text(sectionFour, SWT.MULTI | SWT.V_SCROLL);
		GridData orderCommentsData = new GridData(SWT.FILL, SWT.FILL, true, true);
		orderCommentsData.verticalSpan = 5;
		orderCommentsText.setLayoutData(orderCommentsData);
		
		//运输备注/快递备注
		Label deliveryNotesLabel = new Label(sectionFour, SWT.NONE);
		deliveryNotesLabel.setText("运输备注");
		deliveryNotesLabel.setToolTipText("可用于打印在快递单上");
		deliveryNotesLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		deliveryNotesText = new Text(sectionFour, SWT.MULTI | SWT.V_SCROLL);
		GridData deliveryNotesData = new GridData(SWT.FILL, SWT.FILL, true, true);
		deliveryNotesData.verticalSpan = 5;
		deliveryNotesText.setLayoutData(deliveryNotesData);
		
		//买家备注
		Label buyerNotesLabel = new Label(sectionFour, SWT.NONE);
		buyerNotesLabel.setText("买家备注");
		buyerNotesLabel.setToolTipText("买家的额外要求");
		buyerNotesLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		buyerNotesText = new Text(sectionFour, SWT.MULTI | SWT.V_SCROLL);
		GridData buyerNotesData = new GridData(SWT.FILL, SWT.FILL, true, true);
		buyerNotesData.verticalSpan = 5;
		buyerNotesText.setLayoutData(buyerNotesData);
		
		Dialog.applyDialogFont(mainPanel);
		
		// The page starts incomplete and only applyStatus, reached through onFieldChanged, can
		// complete it, so some field must change before the wizard can advance or finish.
		setPageComplete(false);
	}
	
	private void createOrderLineTable(Composite parent, int span, IDialogFieldListener listener) {
		// Array positions are the indices handled in OrderLineListener.customButtonPressed, so
		// reordering the labels changes which action each button runs.
		String[] buttonLabels = new String[] { "新增", "批量新增", "修改", "删除", "全部删除" };
		IField<?>[] fields = new IField<?>[] { new SalesNameField(), new RawAttributesField(),
				new ListPriceField(), new QuantityOrderedField(), new DiscountAmountField(),
				new SubTotalField() };

		orderLineField = new TreeTableListDialogField(new OrderLineListener(), buttonLabels, fields);
		orderLineField.setLinesVisible(true);
		orderLineField.setDialogFieldListener(listener);
		orderLineField.doFillIntoGrid(parent, span);
	}
	
	protected void onFieldChanged(DialogField field) {
		// Both statuses are read before any recalculation and may be swapped for warnings below.
		IStatus freightStatus = freightField.getFieldStatus();
		IStatus grandTotalStatus = grandTotalField.getFieldStatus();

		// A changed order list replaces the goods total with the sum of line subtotals. Freight or
		// goods-total edits only recompute receivables, and they are skipped while their field is
		// in error. Edits to the payment code or receivables just refresh the status.
		if (field == orderLineField) {
			updateFinanceFields(FinanceField.ORDER_LINE_FIELD);
		} else if (field == freightField) {
			if(freightStatus.matches(IStatus.ERROR)) {
				// ignore
			} else {
				updateFinanceFields(FinanceField.FREIGHT_FIELD);
			}
		} else if (field == grandTotalField) {
			if(!grandTotalStatus.matches(IStatus.ERROR)) {
				updateFinanceFields(FinanceField.GRAND_TOTAL_FIELD);
			}
		}
		// When the field reports a StatusInfo, a negative amount such as freight -5 turns that
		// status into a warning, which on its own still lets the page complete.
		if (BigDecimalUtil.getBigDecimal(freightField.getText().trim()).compareTo(BigDecimalUtil.ZERO) < 0) {
			if (freightStatus instanceof StatusInfo) {
				freightStatus = new StatusInfo(IStatus.WARNING, "请注意【应收运费】为负数，可能有问题，请检查");
			}
		}
		if (BigDecimalUtil.getBigDecimal(grandTotalField.getText().trim()).compareTo(BigDecimalUtil.ZERO) < 0) {
			if (grandTotalStatus instanceof StatusInfo) {
				grandTotalStatus = new StatusInfo(IStatus.WARNING, "请注意【商品总价】为负数，可能有问题，请检查");
			}
		}
		IStatus receivableStatus = receivablesField.getFieldStatus();

		// The most severe of these four sets the message and completion; for example OK, WARNING,
		// OK, OK shows the warning and leaves the page completable.
		IStatus[] stats = { status, freightStatus, grandTotalStatus, receivableStatus };

		applyStatus(stats);
	}

	private void applyStatus(IStatus[] stats) {
		IStatus max = StatusUtil.getMostSevere(stats);
		StatusUtil.applyStatusToDisplay(this, max);

		// Only ERROR blocks the page; warnings and infos still allow finishing.
		if (max.matches(IStatus.ERROR)) {
			setPageComplete(false);
		} else {
			setPageComplete(true);
		}
	}

	/**
	 * Names the field that triggered a recalculation; only ORDER_LINE_FIELD changes how the goods
	 * total is obtained.
	 */
	private enum FinanceField {
		ORDER_LINE_FIELD,
		FREIGHT_FIELD,
		GRAND_TOTAL_FIELD;
	}

	/**
	 * Receivables are goods total plus freight; e.g. line subtotals 30 and 20.50 with freight 8
	 * give a goods total of 50.50 and receivables of 58.50 after an order-line change.
	 */
	private void updateFinanceFields(FinanceField field) {
		// Freight and goods total are parsed from the current text, so a freight or goods-total
		// change reuses what the user typed.
		BigDecimal freight = BigDecimalUtil.getBigDecimal(freightField.getText().trim());
		BigDecimal grandTotal = BigDecimalUtil.getBigDecimal(grandTotalField.getText().trim());

		switch (field) {
		case ORDER_LINE_FIELD:
			grandTotal = getOrderLineTotal();
			break;
		case FREIGHT_FIELD:
			break;
		case GRAND_TOTAL_FIELD:
			break;
		default:
			break;
		}
		{
			// 重新计算总计
			BigDecimal receivables = grandTotal.add(freight);
			if (field == FinanceField.ORDER_LINE_FIELD) {
				// The goods total is written back only when it came from the lines, so a typed
				// total keeps the user's own text.
				grandTotalField.setText(grandTotal.toPlainString(), false);
			}
			receivablesField.setText(receivables.toPlainString(), false);
		}
	}

	private BigDecimal getOrderLineTotal() {
		// Only SalesOrderLine elements add their subtotal; a null element list or an empty table
		// gives zero.
		BigDecimal sum = BigDecimalUtil.ZERO;
		List<?> elements = orderLineField.getElements();
		if (elements == null) {
			return sum;
		}
		for (Object obj : elements) {
			if (obj instanceof SalesOrderLine) {
				SalesOrderLine orderLine = (SalesOrderLine) obj;
				sum = sum.add(orderLine.getSubTotal());
			}
		}
		return sum;
	}

	/**
	 * 设置订单时间, 新增订购商品时使用
	 */
	public void setOrderDate(Date orderDate) {
		// Single add passes the date stored at that moment, so this must be called before the user
		// adds a line; batch add and editing do not use it.
		this.orderDate = orderDate;
	}

	/**
	 * 将页面上的交易信息填入订单
	 * @param order
	 */
	public void loadOrder(SalesOrder order) {
		// The return value of fillOrder is dropped, so only a non-null order receives the page
		// data.
		fillOrder(order);
	}

	/**
	 * 填充订单
	 * @param order
	 * @return
	 */
	private SalesOrder fillOrder(SalesOrder order) {
		if (order == null) {
			order = new SalesOrder();
		}
		
		//付款信息
		{
			int selectPaymentIndex = paymentMethodField.getSelectionIndex();
			// An index of -1 means no selection, which leaves the order's existing payment method
			// unchanged.
			if (selectPaymentIndex > -1) {
				order.setPaymentMethod(PaymentMethod.values()[selectPaymentIndex]);
			}
			order.setPaymentCode(paymentCodeField.getText().trim());
		}

		//订购的商品
		{
			// Lines are handed to addOrderLine in table order; elements that are not lines are
			// skipped.
			List<?> orderLines = orderLineField.getElements();
			if (orderLines != null) {
				for (Object obj : orderLines) {
					if(obj instanceof SalesOrderLine) {
						order.addOrderLine((SalesOrderLine)obj);
					}
				}
			}
		}
		//运费
		order.setReceivableFreight(BigDecimalUtil.getBigDecimal(freightField.getText().trim()));
		//商品价格
		order.setGrandTotal(BigDecimalUtil.getBigDecimal(grandTotalField.getText().trim()));
		//实际应收金额
		order.setReceivables(BigDecimalUtil.getBigDecimal(receivablesField.getText().trim()));
		//订单备注
		order.setOrderComments(orderCommentsText.getText().trim());
		//运输备注
		order.setDeliveryNotes(deliveryNotesText.getText().trim());
		//买家备注
		order.setBuyerNotes(buyerNotesText.getText().trim());
		return order;
	}

	/*------------------------------------------------------------------------*/


	private class OrderLineListener extends TreeTableListListenerAdapter {

		@Override
		public void customButtonPressed(TreeTableListDialogField field, int index) {
			switch (index) {
			case 0:// "新增"
			{
				OrderLineDialog orderLineDialog = new OrderLineDialog(shell, null, orderDate);
				// The line is added only when the dialog closes with OK.
				if (orderLineDialog.open() == Window.OK) {
					field.addElement(orderLineDialog.getSalesOrderLine());
				}
			}
				break;
			case 1:// "批量新增"
			{
				OrderLineDialog orderLineDialog = new OrderLineDialog(shell, null);
				// The same dialog reopens after each OK, adding one line per confirmation, until
				// it closes with anything else.
				while (orderLineDialog.multiInputOpen() == Window.OK) {
					field.addElement(orderLineDialog.getSalesOrderLine());
				}
			}
				break;
			case 2:// "修改"
			{
				List<?> selectedOrderLines = field.getSelectedElements();
				if (selectedOrderLines != null) {
					// Only the first selected line is edited, even when several are selected.
					SalesOrderLine salesOrderLine = (SalesOrderLine) selectedOrderLines.get(0);
					OrderLineDialog orderLineDialog = new OrderLineDialog(shell, null, salesOrderLine);
					if (orderLineDialog.open() == Window.OK) {
						field.update(orderLineDialog.getSalesOrderLine());
					}
				}
			}
				break;
			case 3:// "删除"
			{
				field.removeElements(field.getSelectedElements());
			}
				break;
			case 4:// "全部删除"
			{
				field.removeAllElements();
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void doubleClicked(TreeTableListDialogField field) {
			// A double-click edits the first selected line, the same as the modify button.
			SalesOrderLine salesOrderLine = (SalesOrderLine) field.getSelectedElements().get(0);
			OrderLineDialog orderLineDialog = new OrderLineDialog(shell, null, salesOrderLine);
			if (orderLineDialog.open() == Window.OK) {
				field.update(orderLineDialog.getSalesOrderLine());
			}
		}

		@Override
		public void keyPressed(TreeTableListDialogField field, KeyEvent event) {
			// press delete
			if (event.character == 127 && event.stateMask == 0) {
				// remove selected elements
				List<?> selectedOrderLines = field.getSelectedElements();
				if (selectedOrderLines != null) {
					field.removeElements(selectedOrderLines);
				}
			}
		}
	}
}
