/*
 * Edits one text value. createInputArea sets the title and OK message and builds a single- or
 * multi-line Text. Each modification, and the initial value once in postContentsCreated, runs the
 * optional validator; its status is merged with the OK status through updateStatus. The text is
 * copied into input only when OK is pressed.
 */
package com.dorratia.base.swt.dialogs;

import com.dorratia.base.swt.fieldvalidator.IFieldStatusValidator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 输入一个文本值的对话框; 有校验器时, 输入不正确则不能确定。
 */
public class UATextInputDialog extends UAInputDialog {

	private final String shellTitle;
	private final String title;
	private final String message;
	private final IFieldStatusValidator validator;
	private final boolean multiLine;
	/**
	 * Holds the initial value until OK replaces it with the confirmed text; never null.
	 */
	private String input;
	private Text text;

	/**
	 * @param shellTitle 窗口标题
	 * @param title 标题区的标题, 也是校验消息中的字段名
	 * @param message 输入正确时的提示
	 * @param initialValue 初始值, 可以为 null
	 * @param validator 校验器, 可以为 null
	 */
	public UATextInputDialog(Shell parentShell, String shellTitle, String title, String message,
			String initialValue, IFieldStatusValidator validator) {
		this(parentShell, shellTitle, title, message, initialValue, validator, false);
	}

	UATextInputDialog(Shell parentShell, String shellTitle, String title, String message, String initialValue,
			IFieldStatusValidator validator, boolean multiLine) {
		// isNew false, so OK starts enabled; no help button; resizable.
		super(parentShell, false, false, true);
		this.shellTitle = shellTitle;
		this.title = title;
		this.message = message;
		this.validator = validator;
		this.multiLine = multiLine;
		this.input = initialValue == null ? "" : initialValue;
	}

	/**
	 * 输入的文本: 按下确定后为确定时的文本, 否则为初始值。
	 */
	public String getInput() {
		return input;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (shellTitle != null) {
			shell.setText(shellTitle);
		}
	}

	@Override
	protected Control createInputArea(Composite parent) {
		setTitle(title);
		// The dialog area has just cleared the message, so this shows the OK prompt.
		setOKStatus(message);
		int style = multiLine ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER : SWT.SINGLE | SWT.BORDER;
		text = new Text(parent, style);
		GridData data = new GridData(SWT.FILL, multiLine ? SWT.FILL : SWT.CENTER, true, multiLine);
		// Width fits about 60 characters; the multi-line box also gets about 6 lines of height.
		data.widthHint = convertWidthInCharsToPixels(60);
		if (multiLine) {
			data.heightHint = convertHeightInCharsToPixels(6);
		}
		text.setLayoutData(data);
		text.setText(input);
		text.addModifyListener(e -> validateInput());
		return text;
	}

	@Override
	protected void postContentsCreated() {
		text.setFocus();
		text.selectAll();
		// Validates the initial value once, so an invalid start value disables OK before any
		// typing.
		validateInput();
	}

	private void validateInput() {
		if (validator != null) {
			// The more severe of the two statuses wins: valid input shows the OK prompt, and an
			// error shows the validator's message and disables OK.
			updateStatus(new IStatus[] { getOKStatus(), validator.validate(title, text.getText()) });
		}
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes the Text.
		input = text.getText();
		super.okPressed();
	}
}
