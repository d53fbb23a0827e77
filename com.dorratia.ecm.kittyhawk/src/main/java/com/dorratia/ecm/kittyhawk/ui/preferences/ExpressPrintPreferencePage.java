/*
 * Preference page with hand-built SWT controls for waybill printing. It has a preview checkbox,
 * six checkboxes for optional printed parts, and three radio buttons for how freight is settled
 * with the courier. Every control is read from and written to the plugin preference store by this
 * class itself. loadSettings fills the controls once they exist, performDefaults refills them from
 * store defaults, and performOk writes each one back. Five payment types map onto three radio
 * buttons, so the type saved can differ from the type loaded.
 */
package com.dorratia.ecm.kittyhawk.ui.preferences;

import com.dorratia.base.swt.preference.UAPreferencePage;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.model.shipment.ExpressPaymentType;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page. 用于设置快递单的打印选项以及与快递公司的费用结算方式。
 *
 */
public class ExpressPrintPreferencePage extends UAPreferencePage implements
		IWorkbenchPreferencePage {

	public static final String ID = "com.dorratia.ecm.kittyhawk.ui.preferencePages.ExpressPrint";

	/**
	 * Each checkbox pairs with one boolean store key, e.g. goodsNameButton with printGoodsName and
	 * senderSignButton with printSenderNameSign, across loadSettings, performDefaults and
	 * performOk.
	 */
	private Button goodsNameButton;
	private Button goodsNumberButton;
	private Button buyerImIdButton;
	private Button deliverNotesButton;
	private Button senderSignButton;
	private Button sendTimeButton;
	private Button previewButton;
	
	/**
	 * These share the payment group as parent, so a user click keeps one selected; code that sets
	 * them must go through selectPaymentType.
	 */
	private Button cashButton;
	private Button clearingAgreementButton;
	private Button freightCollectButton;

	/**
	 * Constructor.
	 */
	public ExpressPrintPreferencePage() {
		super();
		// The page image is the 16x16 icon from the shared image manager.
		setImageDescriptor(ImageManager.getSmallIconDescriptor("express-waybill.png"));
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));

		previewButton = new Button(control, SWT.CHECK);
		previewButton.setText("打印前预览");
		previewButton.setLayoutData(new GridData(SWT.FILL));
		
		Group goodsOptionsGroup = new Group(control, SWT.NONE);
		goodsOptionsGroup.setText("打印选项");
		// Three columns lay the six option checkboxes out as two rows of three.
		goodsOptionsGroup.setLayout(new GridLayout(3, false));
		goodsOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		goodsOptionsGroup.setBackground(parent.getBackground());

		goodsNameButton = new Button(goodsOptionsGroup, SWT.CHECK);
		goodsNameButton.setText("打印内件品");
		GridData d = new GridData(SWT.FILL);
		goodsNameButton.setLayoutData(d);

		goodsNumberButton = new Button(goodsOptionsGroup, SWT.CHECK);
		goodsNumberButton.setText("打印内件品数量");
		d = new GridData(SWT.FILL);
		goodsNumberButton.setLayoutData(d);

		buyerImIdButton = new Button(goodsOptionsGroup, SWT.CHECK);
		buyerImIdButton.setText("买家ID作为收件人单位名称");
		d = new GridData(SWT.FILL);
		buyerImIdButton.setLayoutData(d);

		deliverNotesButton = new Button(goodsOptionsGroup, SWT.CHECK);
		deliverNotesButton.setText("打印运输备注");
		d = new GridData(SWT.FILL);
		deliverNotesButton.setLayoutData(d);
		
		senderSignButton = new Button(goodsOptionsGroup, SWT.CHECK);
		senderSignButton.setText("打印发件人签名");
		d = new GridData(SWT.FILL);
		senderSignButton.setLayoutData(d);
		
		sendTimeButton = new Button(goodsOptionsGroup, SWT.CHECK);
		sendTimeButton.setText("打印发件时间");
		d = new GridData(SWT.FILL);
		sendTimeButton.setLayoutData(d);
		
		Group expressPaymentTypeGroup = new Group(control, SWT.NONE);
		expressPaymentTypeGroup.setText("与快递公司的费用结算方式");
		// One column stacks the three radio buttons vertically.
		expressPaymentTypeGroup.setLayout(new GridLayout(1, false));
		expressPaymentTypeGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		expressPaymentTypeGroup.setBackground(parent.getBackground());
		
		cashButton = new Button(expressPaymentTypeGroup, SWT.RADIO | SWT.LEFT);
		cashButton.setText("现金");
		cashButton.setLayoutData(new GridData(SWT.FILL));

		clearingAgreementButton = new Button(expressPaymentTypeGroup, SWT.RADIO | SWT.LEFT);
		clearingAgreementButton.setText("协议结算");
		clearingAgreementButton.setToolTipText("与快递公司协商的结算方式，比如月结等");
		clearingAgreementButton.setLayoutData(new GridData(SWT.FILL));

		freightCollectButton = new Button(expressPaymentTypeGroup, SWT.RADIO | SWT.LEFT);
		freightCollectButton.setText("到付");
		freightCollectButton.setLayoutData(new GridData(SWT.FILL));
		
		applyDialogFont(control);

		// The top composite is passed with a runnable that enables Apply whenever
		// hookSelectionChanged reports a change.
		hookSelectionChanged(new Runnable() {
			@Override
			public void run() {
				updateApplyButtonStatus(true);
			}
		}, new Control[]{ control });

		// Must run after the buttons above are created, because it writes into those fields, which
		// would still be null earlier.
		loadSettings();

		return control;
	}

	@Override
	public void init(IWorkbench workbench) {
		// The workbench calls init before createContents, so the store is set before loadSettings
		// reads it.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	private void loadSettings() {
		previewButton.setSelection(getPreferenceStore().getBoolean("printPreview"));
		goodsNameButton.setSelection(getPreferenceStore().getBoolean("printGoodsName"));
		goodsNumberButton.setSelection(getPreferenceStore().getBoolean("printGoodsNumber"));
		buyerImIdButton.setSelection(getPreferenceStore().getBoolean("printBuyerImId"));
		deliverNotesButton.setSelection(getPreferenceStore().getBoolean("printDeliverNotes"));
		senderSignButton.setSelection(getPreferenceStore().getBoolean("printSenderNameSign"));
		sendTimeButton.setSelection(getPreferenceStore().getBoolean("printSendTime"));
		String paymentType = getPreferenceStore().getString("expressPaymentType");
		// An unset string key comes back empty, so empty or null falls back to cash; otherwise the
		// stored text is converted back with getByValue.
		if (StringUtil.isEmptyOrNull(paymentType)) {
			selectPaymentType(ExpressPaymentType.CASH);
		}
		else {
			selectPaymentType(ExpressPaymentType.getByValue(paymentType));
		}
	}

	@Override
	protected void performDefaults() {
		// Only the controls are reset here, and nothing reaches the store until performOk runs.
		previewButton.setSelection(getPreferenceStore().getDefaultBoolean("printPreview"));
		deliverNotesButton.setSelection(getPreferenceStore().getDefaultBoolean("printDeliverNotes"));
		goodsNameButton.setSelection(getPreferenceStore().getDefaultBoolean("printGoodsName"));
		goodsNumberButton.setSelection(getPreferenceStore().getDefaultBoolean("printGoodsNumber"));
		buyerImIdButton.setSelection(getPreferenceStore().getDefaultBoolean("printBuyerImId"));
		senderSignButton.setSelection(getPreferenceStore().getDefaultBoolean("printSenderNameSign"));
		sendTimeButton.setSelection(getPreferenceStore().getDefaultBoolean("printSendTime"));
		selectPaymentType(ExpressPaymentType.getByValue(getPreferenceStore().getDefaultString("expressPaymentType")));
		super.performDefaults();
	}

	@Override
	protected void performApply() {
		super.performApply();
		// Apply is disabled after the superclass applies, so it stays off until the next selection
		// change.
		updateApplyButtonStatus(false);
	}

	@Override
	public boolean performOk() {
		getPreferenceStore().setValue("printPreview", previewButton.getSelection());
		getPreferenceStore().setValue("printGoodsName", goodsNameButton.getSelection());
		getPreferenceStore().setValue("printGoodsNumber", goodsNumberButton.getSelection());
		getPreferenceStore().setValue("printBuyerImId", buyerImIdButton.getSelection());
		getPreferenceStore().setValue("printDeliverNotes", deliverNotesButton.getSelection());
		getPreferenceStore().setValue("printSenderNameSign", senderSignButton.getSelection());
		getPreferenceStore().setValue("printSendTime", sendTimeButton.getSelection());
		
		// The radio buttons are checked in order, and cash is the fallback when none is selected.
		// Example: a stored MONTHLY_PAY is shown on the agreement button and saved back as
		// CLEARING_AGREEMENT.
		ExpressPaymentType paymentType = null;
		if (cashButton.getSelection()) {
			paymentType = ExpressPaymentType.CASH;
		}
		else if (clearingAgreementButton.getSelection()) {
			paymentType = ExpressPaymentType.CLEARING_AGREEMENT;
		}
		else if (freightCollectButton.getSelection()) {
			paymentType = ExpressPaymentType.FREIGHT_COLLECT;
		}
		else {
			paymentType = ExpressPaymentType.CASH;
		}
		// The enum's toString text is stored, and loadSettings reads it back through getByValue,
		// so the two forms must match.
		getPreferenceStore().setValue("expressPaymentType", paymentType.toString());
		
		return super.performOk();
	}
	
	private void selectPaymentType(ExpressPaymentType type) {
		// SWT enforces radio exclusivity only for user clicks, so all three are cleared before one
		// is set, which keeps two from being selected together.
		cashButton.setSelection(false);
		clearingAgreementButton.setSelection(false);
		freightCollectButton.setSelection(false);
		
		switch (type) {
			case CASH:
				cashButton.setSelection(true);
				break;
			// All three share the agreement button; a value matching no case leaves every radio
			// button unselected.
			case MONTHLY_PAY:
			case PRE_PAY:
			case CLEARING_AGREEMENT:
				clearingAgreementButton.setSelection(true);
				break;
			case FREIGHT_COLLECT:
				freightCollectButton.setSelection(true);
				break;
			default:
				break;
		}
	}

}
