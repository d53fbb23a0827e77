/*
 * A TitleAreaDialog with a fixed button order (additional buttons, OK, Cancel) and a
 * postContentsCreated hook. The hook runs after create builds all widgets and before the window is
 * shown.
 */
package com.dorratia.base.swt.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 带标题区的对话框。按键区依次为附加按键、确定、取消; 界面创建完成后调用 {@link #postContentsCreated()}。
 */
public class UATitleAreaDialog extends TitleAreaDialog {

	public UATitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		// Widgets built in createContents exist by now, so subclasses can fill and focus them
		// here.
		postContentsCreated();
	}

	/**
	 * 界面创建完成之后、窗口打开之前调用, 用于填充数据、设置焦点等。
	 */
	protected void postContentsCreated() {
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Buttons are added in call order, so additional buttons come first, then OK, then Cancel.
		createAdditionalButtons(parent);
		createOKButton(parent);
		createButton(parent, IDialogConstants.CANCEL_ID, IUADialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * 在确定按键之前创建附加的按键。
	 */
	protected void createAdditionalButtons(Composite parent) {
	}

	/**
	 * 创建确定按键(默认按键); 子类返回 null 表示不要确定按键。
	 */
	protected Button createOKButton(Composite parent) {
		// true makes OK the default button.
		return createButton(parent, IDialogConstants.OK_ID, IUADialogConstants.OK_LABEL, true);
	}
}
