/*
 * Dialog for preparing express waybill printing: the user steps through a list of sales orders,
 * fills in a waybill number and a goods name for each, and then prints either the current order or
 * the whole list. Selecting an order in the list loads that order into the input fields. Pressing
 * Next saves edited fields through SalesOrderService before the selection moves. Print options are
 * read from the plugin preference store when the dialog opens, and FieldChangeListener writes them
 * back as soon as they change. The printCompleted flag links the two print paths: each path clears
 * it, PrintReportListener sets it once a report is printed, and the caller then reads it to decide
 * whether to advance or close.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderdialog;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.dialogs.UAProgressMonitorDialog;
import com.dorratia.base.swt.dialogs.UATitleAreaDialog;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.SelectionButtonDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.base.swt.fieldvalidator.IntegerFieldStatusValidator;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.reporting.IReportPrintListener;
import com.dorratia.core.reporting.dialog.PrintPreviewDialog;
import com.dorratia.core.string.StringUtil;
import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.express.ExpressPrintFiller;
import com.dorratia.ecm.kittyhawk.express.PrintRequestBuilder;
import com.dorratia.ecm.kittyhawk.order.dto.ExpressOrder;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.messages.Messages;
import com.dorratia.ecm.kittyhawk.oms.ui.list.SalesOrderListViewer;
import com.dorratia.ecm.kittyhawk.oms.ui.views.tree.SalesOrderComparator;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.reporting.templates.IReportingTemplate;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;
import com.dorratia.solarrcp.core.ui.viewers.ViewerPane;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;

public class ExpressPrintDialog extends UATitleAreaDialog {

	/**
	 * Ids passed to createButton and matched again in buttonPressed, so the two values must stay
	 * distinct.
	 */
	private final int NEXT_BUTTON_ID = 1225;
	private final int PRINT_ALL_BUTTON_ID = 1226;

	/**
	 * This same list is both the viewer input and the set printed by onPrintAllPressed, so orders
	 * edited through saveOrderFields are the ones that print-all sends.
	 */
	private List<SalesOrder> orders;
	/**
	 * The template's display name is shown at the top, and its code is stamped on each printed
	 * order and on each request.
	 */
	private IReportingTemplate template;

	private SalesOrderListViewer orderViewer;
	private Composite orderInfoGroup;

	private Label deliveryAddressLabel;
	private StringDialogField waybillNumberField;
	private StringDialogField goodsNameField;

	private SelectionButtonDialogField copyGoodsNameCheck;
	private StringDialogField warningLengthField;
	private SelectionButtonDialogField printSingleCheck;
	private SelectionButtonDialogField printPreviewCheck;
	private SelectionButtonDialogField printGoodsNameCheck;

	private CLabel orderStatusLabel;
	private CLabel goodsNameTooLongLabel;

	private IPreferenceStore preferenceStore;
	private IDialogFieldListener fieldListener;

	/**
	 * Cleared at the start of each print path and set only in PrintReportListener.postReportPrint;
	 * the print paths read it after runPrintJob returns.
	 */
	private boolean printCompleted;

	private Button nextButton, printAllButton;

	public ExpressPrintDialog(Shell parentShell, List<SalesOrder> orders, IReportingTemplate template) {
		super(parentShell);
		this.orders = orders;
		this.template = template;
		// Preferences are read again in postContentsCreated and on each order selection, and a
		// single listener instance is shared by every field, so it dispatches on field identity.
		preferenceStore = Activator.getDefault().getPreferenceStore();
		fieldListener = new FieldChangeListener();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("快递单打印预处理窗口");
		setMessage("使用回车键快速输入；如果有扫描枪，速度更快");

		Color letterColor = getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE);

		// The content area has two columns: the order list sits on the left, and the three groups
		// are stacked on the right.
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite contentComposite = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contentComposite);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(contentComposite);

		Label templateLabel = new Label(contentComposite, SWT.NONE);
		String templateName = StringUtil.nullToEmpty(template.getDisplayName());
		GridDataFactory.swtDefaults().grab(true, false).span(2, 1).applyTo(templateLabel);
		templateLabel.setText("使用的快递单模板：" + templateName);
		templateLabel.setForeground(letterColor);

		ViewerPane viewerPane = new ViewerPane(contentComposite, SWT.SINGLE);
		// span(1, 3) lets the list run down beside the order info, auxiliary and print option
		// groups created below.
		GridDataFactory.fillDefaults().span(1, 3).grab(false, true).applyTo(viewerPane);
		viewerPane.setContent(createOrderViewerPane(viewerPane));

		viewerPane.setText("待打印的订单");

		// 快递单录入信息
		orderInfoGroup = createOrderInfoGroup(contentComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(orderInfoGroup);

		// 输入辅助选项
		Composite auxGroup = createAuxiliaryOptionsGroup(contentComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(auxGroup);

		Composite printOptGroup = createPrintOptionsGroup(contentComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(printOptGroup);

		return composite;
	}

	/**
	 * Builds a single-selection order list whose post-selection listener calls showOrderStatus.
	 * Any selection change therefore overwrites the input fields with the newly selected order's
	 * stored values, which is why onNextPressed reads and saves the fields before moving the
	 * selection.
	 */
	private Control createOrderViewerPane(Composite parent) {
		Composite viewerComp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(viewerComp);

		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;

		orderViewer = new SalesOrderListViewer(viewerComp, style);
		GridDataFactory.fillDefaults().hint(260, 360).applyTo(orderViewer.getControl());
		orderViewer.alternateColor(false);
		orderViewer.setContentProvider(new ArrayContentProvider());
		// The comparator is set before setInput, so the orders are sorted from the first display,
		// and selectNext follows that sorted order.
		orderViewer.setComparator(new SalesOrderComparator());
		orderViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				SalesOrder order =
						(SalesOrder) selection.getFirstElement();

				showOrderStatus(order);
			}
		});


		orderViewer.setInput(orders);

		return viewerComp;
	}

	/**
	 * Fills the right-hand group from one order and shows a status line when something needs
	 * attention. The already-printed warning is set first and the missing-address error second, so
	 * when both apply the error image and text are the ones shown.
	 */
	protected void showOrderStatus(SalesOrder order) {
		boolean hasProblem = false;
		
		if (order.getIsExpressPrinted()) {
			orderStatusLabel.setImage(RcpUIUtil.getEclipseImage(
					ISharedImages.IMG_OBJS_WARN_TSK));
			
			Date dateExpressPrinted = order.getDateExpressPrinted();
			String problem;
			if (dateExpressPrinted != null) {
				problem = "该订单已于" + UDateUtils.format(
						dateExpressPrinted, "yyyy年MM月dd日") + "打印了快递单";
			} else {
				problem = "可能已经打印该订单的快递单";
			}
			orderStatusLabel.setText(problem);
			// hasProblem is the only thing that decides whether orderStatusLabel is visible at the
			// end of this method.
			hasProblem = true;
		}
		
		ShipmentLocation deliveryLoc = order.getDeliveryLocation();
		if (deliveryLoc != null) {
			
			deliveryAddressLabel.setText(deliveryLoc.toString());
		} else {
			orderStatusLabel.setImage(RcpUIUtil.getEclipseImage(
					ISharedImages.IMG_OBJS_ERROR_TSK));
			orderStatusLabel.setText("此订单没有收货地址！");
			hasProblem = true;
		}
	
		String waybillNumber = order.getMwbNumber();
		waybillNumberField.setText(StringUtil.nullToEmpty(waybillNumber));
		
		String goodsName = StringUtil.nullToEmpty(
				order.getGoodsNameInExpressBill());
		// Goods names are copied from the order lines only when both preferences are on and the
		// order has no stored goods name; for example, lines "A" and "B" with an empty stored name
		// give "A;B".
		if (preferenceStore.getBoolean("printGoodsName")
				&& preferenceStore.getBoolean(
						"expressPrintCopyGoodsName")
				&& StringUtil.isEmptyOrNull(goodsName)) {
			goodsName = buildGoodsNames(order);
		}
		
		goodsNameField.setText(goodsName);
	
		orderStatusLabel.setVisible(hasProblem);
		
		// A relayout is needed because the wrapping address label and the visibility of the status
		// label can both change the group's size.
		orderInfoGroup.layout();

	}

	private Composite createOrderInfoGroup(Composite parent) {
		// This local shadows the field of the same name; createDialogArea assigns the returned
		// group to the field.
		Group orderInfoGroup = new Group(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(orderInfoGroup);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(orderInfoGroup);
		orderInfoGroup.setText("订单打印信息 （输入信息后，请直接使用回车键）");
		
		DialogField.createEmptySpace(orderInfoGroup, 2);
		
		waybillNumberField = new StringDialogField();
		waybillNumberField.setLabelText("运单号：");
		waybillNumberField.doFillIntoGrid(orderInfoGroup, 2, true);
		GridData gridData = (GridData) waybillNumberField
				.getTextControl(null)
				.getLayoutData();
		gridData.widthHint = 300;
		
		goodsNameField = new StringDialogField();
		goodsNameField.setLabelText("内件品名：");
		goodsNameField.setDialogFieldListener(fieldListener);
		goodsNameField.doFillIntoGrid(orderInfoGroup, 2, true);
		// Return in the goods name field is not turned into a tab move. The waybill field gets the
		// same setting only while goods names are printed, so there Return can move on to the
		// goods name.
		goodsNameField.setTraverseReturnToTab(false);
		
		goodsNameField.getLabelControl(null).setToolTipText(
				"在快递单上打印的运输物品名称");
		
		Label deliveryLabel = new Label(orderInfoGroup, SWT.NONE);
		deliveryLabel.setText("收货地址：");
		GridDataFactory.fillDefaults()
			.align(SWT.BEGINNING, SWT.TOP).span(1, 2).applyTo(deliveryLabel);
		
		deliveryAddressLabel = new Label(orderInfoGroup, SWT.WRAP);
		GridDataFactory.fillDefaults()
			.grab(true, false).span(1, 2).applyTo(deliveryAddressLabel);
		

		orderStatusLabel = new CLabel(orderInfoGroup, SWT.LEFT);
		GridDataFactory.fillDefaults()
			.span(2, 1).grab(true, false).applyTo(orderStatusLabel);
		
		// Created hidden; only updateGoodsNameWarning changes its visibility.
		goodsNameTooLongLabel = new CLabel(orderInfoGroup, SWT.LEFT);
		GridDataFactory.fillDefaults()
			.span(2, 1).grab(true, false).applyTo(goodsNameTooLongLabel);
		goodsNameTooLongLabel.setImage(RcpUIUtil.getEclipseImage(
				ISharedImages.IMG_OBJS_WARN_TSK));
		goodsNameTooLongLabel.setText(
				"内件品名的长度可能太长，建议调整，避免打印不清或者不全。");
		goodsNameTooLongLabel.setVisible(false);

		
		return orderInfoGroup;
	}
	
	
	
	private Composite createAuxiliaryOptionsGroup(Composite parent) {
		Group auxOptionGroup = new Group(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(auxOptionGroup);
		auxOptionGroup.setText("输入辅助选项");
		
		IntegerFieldStatusValidator numberVal = new IntegerFieldStatusValidator(3);
		// Negative lengths fail validation; FieldChangeListener reacts to a failed status by
		// restoring the stored length.
		numberVal.setMinValue(0);
		
		
		warningLengthField = new StringDialogField();
		warningLengthField.setLabelText("内件品名输入提示，长度超过：");
		warningLengthField.setFieldValidator(numberVal);
		warningLengthField.setDialogFieldListener(fieldListener);
		warningLengthField.doFillIntoGrid(auxOptionGroup, 2);
		
		GridData gridData = (GridData) warningLengthField.getTextControl(null)
			.getLayoutData();
		gridData.widthHint = 50;
		
		
		copyGoodsNameCheck = new SelectionButtonDialogField(SWT.CHECK);
		copyGoodsNameCheck.setLabelText("自动拷贝商品名称到内件品名");
		copyGoodsNameCheck.doFillIntoGrid(auxOptionGroup, 2);
		copyGoodsNameCheck.setDialogFieldListener(fieldListener);
		

		return auxOptionGroup;
	}
	

	private Composite createPrintOptionsGroup(Composite parent) {
		Group printOptGroup = new Group(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(printOptGroup);
		printOptGroup.setText("打印选项");
		
		printSingleCheck = new SelectionButtonDialogField(SWT.CHECK);
		printSingleCheck.setLabelText("即时打印（单个订单输入完运单号等信息后立即打印）");
		printSingleCheck.doFillIntoGrid(printOptGroup, 2);
		printSingleCheck.setDialogFieldListener(fieldListener);
		
		printGoodsNameCheck = new SelectionButtonDialogField(SWT.CHECK);
		printGoodsNameCheck.setLabelText("需要打印内件品名");
		printGoodsNameCheck.doFillIntoGrid(printOptGroup, 1);
		printGoodsNameCheck.setDialogFieldListener(fieldListener);
		printGoodsNameCheck.getSelectionButton(null).setToolTipText(
				"是否需要在快递单上打印的运输物品名称");
		
		printPreviewCheck = new SelectionButtonDialogField(SWT.CHECK);
		printPreviewCheck.setLabelText("打印前预览");
		printPreviewCheck.doFillIntoGrid(printOptGroup, 1);
		printPreviewCheck.setDialogFieldListener(fieldListener);
		
		return printOptGroup;
	}
	

	@Override
	protected void constrainShellSize() {
		super.constrainShellSize();
		orderViewer.selectNext();
		waybillNumberField.setFocus();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("准备打印快递单");
	}

	/**
	 * Copies the stored preferences into the option widgets. The goods name field, the copy check
	 * box and the warning length are enabled only while goods names are printed, and the same flag
	 * decides the waybill field's Return behaviour.
	 */
	protected void postContentsCreated() {
		boolean printGoodsName = preferenceStore.getBoolean(
				"printGoodsName");
		printGoodsNameCheck.setSelection(printGoodsName);
		goodsNameField.setEnabled(printGoodsName);
		waybillNumberField.setTraverseReturnToTab(printGoodsName);
		
		copyGoodsNameCheck.setSelection(preferenceStore.getBoolean(
				"expressPrintCopyGoodsName"));
		copyGoodsNameCheck.setEnabled(printGoodsName);
		
		int warningLength = preferenceStore.getInt(
				"expressPringGoodsNameWarningLength");
		warningLengthField.setText(String.valueOf(warningLength), false);
		warningLengthField.setEnabled(printGoodsName);
		
		printPreviewCheck.setSelection(preferenceStore.getBoolean(
				"printPreview"));
		
		printSingleCheck.setSelection(preferenceStore.getBoolean(
				"expressPrintSingle"));
		
	}
	
	
	
	protected void createAdditionalButtons(Composite buttonComp) {
		// Next is created as the default button, and its label and icon follow the stored
		// instant-print setting.
		nextButton = createButton(buttonComp, NEXT_BUTTON_ID, "下一个", true);
		nextButton.setAlignment(SWT.RIGHT);
		updateNextButtonLabel(
				preferenceStore.getBoolean("expressPrintSingle"));
		setButtonLayoutData(nextButton);
		
		printAllButton = createButton(buttonComp, PRINT_ALL_BUTTON_ID, "全部打印", false);
        printAllButton.setImage(UAUI.getIcon("printer.png"));
        printAllButton.setAlignment(SWT.RIGHT);
	}
	
	
	private void updateNextButtonLabel(boolean singlePrint) {
		if (singlePrint) {
			nextButton.setImage(ImageManager.getSmallIcon("print-move.png"));
			nextButton.setText("即时打印");
		} else {
			nextButton.setImage(ImageManager.getSmallIcon("input-move.png"));
			nextButton.setText("输入下一个");
		}
	}
	
	

	/**
	 * Returns no button, so the dialog has no OK button of its own; it closes through the
	 * okPressed calls in the print paths.
	 */
	protected Button createOKButton(Composite parent) {
		return null;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// The base class handles its own ids first; the two custom ids are dispatched after that.
		super.buttonPressed(buttonId);
		
		if (buttonId == NEXT_BUTTON_ID) {
			onNextPressed();
		} else if (buttonId == PRINT_ALL_BUTTON_ID) {
			onPrintAllPressed();
		}
	}

	/**
	 * Reads the trimmed field texts first, because moving the selection later would replace them
	 * with the next order's values. With instant print on, only the selected order is printed, and
	 * the selection advances only after a completed print. With instant print off, the selection
	 * just moves on, and once there is no next order the whole list goes to print-all.
	 */
	private void onNextPressed() {
		
		printCompleted = false;
		
		String waybillNumber = waybillNumberField.getText().trim();
		String goodsName = goodsNameField.getText().trim();

		ISelection selection = orderViewer.getSelection();
		if (selection == null) {
			return;
		}

		SalesOrder order =
			(SalesOrder) ((StructuredSelection) selection).getFirstElement();
		
		saveOrderFields(order, waybillNumber, goodsName);
		
		if (printSingleCheck.isSelected()) {
			order.setExpressTemplateCode(template.getCode());
			PrintReportListener listener = new PrintReportListener(order);
			runPrintJob(PrintRequestBuilder.buildRequest(order), listener);
			
			// 如果没有进行打印，则不继续跳转
			if (!printCompleted) {
				waybillNumberField.setFocus();
				return;
			} 
			
			// getNextToSelection only finds the next element, so the current row can be refreshed,
			// for example to show it as printed, before the selection moves.
			Object next = orderViewer.getNextToSelection();
			if (next == null) {
				// The last order has been printed, so the dialog closes.
				super.okPressed();
				return;
			}
			
			orderViewer.update(order, null);
			orderViewer.setSelection(new StructuredSelection(next), true);
			waybillNumberField.setFocus();
		} else {
			Object next = orderViewer.selectNext();
			if (next == null) {
				onPrintAllPressed();
			} else {
				waybillNumberField.setFocus();
			}
		}
	}
	
	/**
	 * Stamps the template code on every order and prints them all in one request, then closes the
	 * dialog only if the listener reported a print. Text typed for the current order is not saved
	 * on this path; only onNextPressed calls saveOrderFields.
	 */
	private void onPrintAllPressed() {
		printCompleted = false;		
		
		
		for (SalesOrder order : orders) {
			order.setExpressTemplateCode(template.getCode());
		}
		
		PrintReportListener listener = new PrintReportListener(orders);
		runPrintJob(PrintRequestBuilder.buildRequest(orders), listener);
		
		if (printCompleted) {
			super.okPressed();
		} else {
			waybillNumberField.setFocus();
		}

	
	}

	/**
	 * Compares values while treating null and empty as equal, so a stored null against an empty
	 * field causes no update. The service update runs once, and only when at least one value
	 * changed; for example, a stored null against a typed "SF1" sets the waybill number and saves
	 * the order.
	 */
	private void saveOrderFields(SalesOrder order, String waybillNumber,
			String goodsName) {
		boolean modified = false;
		
		if (! StringUtil.equalsIgnoreNullEmpty(waybillNumber, order.getMwbNumber())) {
			modified = true;
			order.setMwbNumber(waybillNumber);
		}
		
		if (! StringUtil.equalsIgnoreNullEmpty(goodsName,
				order.getGoodsNameInExpressBill())) {
			modified = true;
			order.setGoodsNameInExpressBill(goodsName);
		}
		
		if (modified) {
			SalesOrderService orderService =
				(SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
			orderService.update(order);
		}
	}
	

	/**
	 * Runs ExpressPrintFiller inside a progress dialog, passing true, true. A CoreException cause
	 * has its status shown in an error dialog. A cancellation with InterruptedException returns
	 * quietly.
	 */
	private void runPrintJob(ExpressOrder expressOrder,	PrintReportListener listener) {
		
		// Stamps the template code, which picks the waybill template, into the request before
		// printing. Both print paths go through here.
		expressOrder.setTemplateCode(template.getCode());

		Image image = ImageManager.getIconOfSize(
				"express-print.png", 32);
		UAProgressMonitorDialog progDialog = new UAProgressMonitorDialog(
				getShell(), image);
		ExpressPrintFiller filler = new ExpressPrintFiller(expressOrder);
		filler.setPrintListener(listener);

		try {
			progDialog.run(true, true, filler);
		} catch (InvocationTargetException e) {
			IStatus status = null;
			Throwable ex = e.getCause();
			if (ex != null && ex instanceof CoreException) {
				status = ((CoreException) ex).getStatus();
			}
			
			UAErrorDialog.openError(new Shell(),
					Messages.getMessage("PrintInternalErrorDialogTitle"),
					e.getMessage(), status);
			return;
		} catch (InterruptedException e) {
			return;
		}
		
		// A preview opens only when the request flags ask for it and the filler produced a report.
		// The preview gets the same listener, so printing from the preview also marks the orders
		// and sets printCompleted.
		if (expressOrder.getFlags().getPrintPreview()) {
			if (filler.getPrintReport() == null) {
				return;
			}

			PrintPreviewDialog previewDialog = new PrintPreviewDialog(getShell(),	filler);
			previewDialog.setReportPrintListener(listener);
			previewDialog.open();
		}
	}
	
	
	/**
	 * Each option change is written to the preference store right away, so it persists even if the
	 * dialog is then cancelled. Focus goes back to the waybill field after check-box changes, but
	 * not after edits in the two text fields, so typing there is not interrupted.
	 */
	private class FieldChangeListener implements IDialogFieldListener {

		public void dialogFieldChanged(DialogField field) {
			boolean updateWaybillFocus = true;
			
			if (field == printGoodsNameCheck) {
				boolean selection = printGoodsNameCheck.isSelected();
				preferenceStore.setValue("printGoodsName",
						selection);
				goodsNameField.setEnabled(selection);
				copyGoodsNameCheck.setEnabled(selection);
				warningLengthField.setEnabled(selection);
				
				waybillNumberField.setTraverseReturnToTab(selection);
				if (selection) {
					updateGoodsNameWarning();
				}
			} else if (field == printPreviewCheck) {
				boolean selected = printPreviewCheck.isSelected();
				preferenceStore.setValue("printPreview",
						selected);
			} else if (field == printSingleCheck) {
				boolean selected = printSingleCheck.isSelected();
				preferenceStore.setValue(
						"expressPrintSingle",
						selected);
				updateNextButtonLabel(selected);
			} else if (field == copyGoodsNameCheck) {
				boolean selected = copyGoodsNameCheck.isSelected();
				preferenceStore.setValue(
						"expressPrintCopyGoodsName",
						selected);
			} else if (field == warningLengthField) {
				updateWaybillFocus = false;
				
				// An invalid length brings up an error and puts the last stored value back into
				// the field.
				if (!warningLengthField.getFieldStatus().isOK()) {
					UAMessageDialog.openError(getShell(), "输入错误 ", null,
							"长度值必须是大于0的数字");
					int warningLength = preferenceStore.getInt(
							"expressPringGoodsNameWarningLength");
					warningLengthField.setTextWithoutUpdate(
							String.valueOf(warningLength));
				} else {
					String length = warningLengthField.getText().trim();
					// Parsing is only reached when the validator reported OK; for example, "20"
					// stores 20 and then rechecks the current goods name against it.
					preferenceStore.setValue(
							"expressPringGoodsNameWarningLength",
							Integer.valueOf(length).intValue());
					updateGoodsNameWarning();
				}
			} else if (field == goodsNameField) {
				updateWaybillFocus = false;
				// The stored preference is read here rather than the check box, though the check
				// box listener keeps the two in sync.
				boolean selected = preferenceStore.getBoolean(
						"printGoodsName");
				if (selected) {
					updateGoodsNameWarning();
				}
			}
			
			if (updateWaybillFocus) {
				waybillNumberField.setFocus();
			}
		}
	}
	

	/**
	 * Carries the orders a print job covers. The single-order constructor wraps the order in a new
	 * one-element list, while the list constructor keeps the dialog's own list.
	 */
	private class PrintReportListener implements IReportPrintListener {
		
		private List<SalesOrder> orders;

		public PrintReportListener(SalesOrder order) {
			orders = new ArrayList<SalesOrder>(1);
			orders.add(order);
		}
		
		public PrintReportListener(List<SalesOrder> orders) {
			this.orders = orders;
		}

		/**
		 * Sets printCompleted and marks the orders as express-printed through runSyncedInUIThread
		 * on the viewer's control, so the flag the print paths read after runPrintJob is written
		 * on the UI side.
		 */
		public void postReportPrint() {
			
			final SalesOrderService service =
					(SalesOrderService) BizServiceRegistry.get(
							"com.dorratia.ecm.oms.SalesOrderService");
			
			JobRunner.runSyncedInUIThread(orderViewer.getControl(),
					new Runnable() {
						@Override
						public void run() {
							printCompleted = true;
							service.markExpressPrinted(orders);
						}
			});
		}

		public void preReportPrint() {
		}
	}


	/**
	 * The check is strictly greater and counts the raw, untrimmed text; with a limit of 20, 20
	 * characters keep the warning hidden and 21 show it.
	 */
	private void updateGoodsNameWarning() {
		int warningLength = preferenceStore.getInt(
				"expressPringGoodsNameWarningLength");
		int len = goodsNameField.getText().length();
		
		if (len > warningLength) {
			goodsNameTooLongLabel.setVisible(true);
		} else {
			goodsNameTooLongLabel.setVisible(false);
		}
	}
	
	
	/**
	 * Joins the sales names of the order lines with ";" and drops the trailing separator. Null
	 * lines give "" and so does an empty set. A line with no name adds an empty segment, as in
	 * "A;;B", and the order of names follows the set's iteration.
	 */
	private String buildGoodsNames(SalesOrder order) {
		String goodsName = "";
		Set<SalesOrderLine> orderLines = order.getOrderLines();
		
		if (orderLines == null) {
			return goodsName;
		}
		
		StringBuffer sb = new StringBuffer();
		for (SalesOrderLine line : orderLines) {
			sb.append(StringUtil.nullToEmpty(line.getSalesName()));
			sb.append(";");
		}
		
		if (sb.length() > 0) {
			goodsName = sb.substring(0, sb.length() - 1);
		}
		
		return goodsName;
	}
	
}
