/*
 * Lets the user add or rename an order flag. A UAInputDialog shows a label for the flag image and
 * a name field. When a flag is passed in, postContentsCreated fills in its image, fetched from
 * SalesOrderFlagService, and its name. okPressed only records the typed name, which getFlagName
 * returns. The dialog itself never writes to the flag or to the service.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderdialog;

import com.dorratia.base.swt.dialogs.UAInputDialog;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderFlagService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 编辑订单旗标对话框。
 */
public class SalesOrderFlagEditDialog extends UAInputDialog {

	// 订单旗标
	private SalesOrderFlag salesOrderFlag;

	/**
	 * Shows an image only when editing an existing flag. For a new flag it shows just its text.
	 */
	private CLabel imageLabel;
	/**
	 * Set only in okPressed, so it stays null after a cancel.
	 */
	private String flagName;
	private StringDialogField nameField;

	// 服务
	private SalesOrderFlagService flagService;

	/**
	 * 构造。
	 * 
	 * @param parentShell
	 *            父窗口
	 * @param salesOrderFlag
	 *            要修改的订单旗标，为null表示新增
	 */
	public SalesOrderFlagEditDialog(Shell parentShell, SalesOrderFlag salesOrderFlag) {
		super(parentShell, (salesOrderFlag == null), false, true);
		this.salesOrderFlag = salesOrderFlag;

		// The service is looked up by key when the dialog is constructed. If the registry returns
		// another type, this cast fails right here.
		flagService = ((SalesOrderFlagService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderFlagService"));

		canFinish = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (salesOrderFlag == null) {
			newShell.setText("增加订单旗标");
		} else {
			newShell.setText("修改订单旗标");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createInputArea(Composite parent) {

		setTitle("订单旗标");
		setOKStatus("订单旗标可以帮助您有效地管理订单");

		Composite content = new Composite(parent, SWT.NONE);

		// Two columns let the name field put its label and its text input on one row, while the
		// image label spans both columns.
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(content);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(content);

		imageLabel = new CLabel(content, SWT.LEFT);
		imageLabel.setText("旗标图片");
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(imageLabel);

		nameField = new StringDialogField();
		nameField.setLabelText("名称");
		nameField.doFillIntoGrid(content, 2);
		nameField.setTraverseReturnToTab(false);

		return content;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void postContentsCreated() {
		if (salesOrderFlag != null) {
			// Reached only for an existing flag, so the service is never asked for the image of a
			// null flag.
			Image image = flagService.getFlagImage(salesOrderFlag);
			imageLabel.setImage(image);
			// nullToEmpty keeps a null name from reaching setText as null.
			nameField.setText(StringUtil.nullToEmpty(salesOrderFlag.getName()));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {
		// The text is read before super.okPressed closes the dialog and disposes the field.
		flagName = nameField.getText();
		super.okPressed();
	}

	/**
	 * 获得旗标名称。
	 * 
	 * @return
	 */
	public String getFlagName() {
		return flagName;
	}
}
