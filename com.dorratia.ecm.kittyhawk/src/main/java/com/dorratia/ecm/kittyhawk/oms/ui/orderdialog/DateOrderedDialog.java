/*
 * Shows a modal dialog with an optional prompt label and a date picker, and returns the date the
 * user picked. Set the title, message and initial date before opening, because configureShell and
 * createDialogArea read them only while the dialog is being built. okPressed copies the picker's
 * value into selectedDate, and getSelectedDate reads it back after the dialog closes.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderdialog;

import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 选择日期对话框。
 */
public class DateOrderedDialog extends TrayDialog {

	/**
	 * Starts as an empty string, so a label is always created. If setMessage(null) is called,
	 * createLabel leaves that label blank.
	 */
	private String message = "";
	/**
	 * When this is null, configureShell keeps whatever text the superclass gave the shell.
	 */
	private String shellTitle;

	// 初始日期
	private Date initialDate;

	// 选择日期
	private Date selectedDate;

	/**
	 * Created in createDialogArea and read only in okPressed, so it exists only while the dialog
	 * is open.
	 */
	private CDateTime dateTime;

	/**
	 * Constructor.
	 * 
	 * @param shell
	 */
	public DateOrderedDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected void configureShell(Shell shell) {

		super.configureShell(shell);
		if (shellTitle != null) {
			shell.setText(shellTitle);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite composite) {
		createButton(composite, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(composite, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Label createLabel(Composite parent) {

		Label label = new Label(parent, SWT.NONE);

		if (message != null) {
			label.setText(message);
		}

		label.setFont(parent.getFont());

		return label;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		createLabel(composite);

		dateTime = new CDateTime(composite, 21004291);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(dateTime);

		// initialDate is applied only once, here. Calling setInitialDate after open does not move
		// the picker.
		dateTime.setSelection(initialDate);

		return composite;
	}

	@Override
	protected void okPressed() {

		// The value must be read before super.okPressed, because JFace closes the dialog there and
		// disposes the picker.
		selectedDate = dateTime.getSelection();

		super.okPressed();
	}

	/**
	 * 选择的日期。
	 * 
	 * @return
	 */
	public Date getSelectedDate() {

		// Stays null until OK is pressed. After a cancel it keeps its previous value.
		return selectedDate;
	}

	/**
	 * 设置初始日期。
	 * 
	 * @param initialDate
	 */
	public void setInitialDate(Date initialDate) {

		this.initialDate = initialDate;
	}

	/**
	 * 设置提示信息
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 设置窗口 标题
	 * 
	 * @param shellTitle
	 */
	public void setShellTitle(String shellTitle) {
		this.shellTitle = shellTitle;
	}

	/**
	 * 是否可以改变大小
	 * 
	 * 
	 * @return
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}
}
