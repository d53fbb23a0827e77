package com.dorratia.base.swt.dialogs.dialogfields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 复选框/单选按键字段, 标签文字就是按键的文字。选择变化时通知监听器。
 */
public class SelectionButtonDialogField extends DialogField {

	private final int buttonStyle;
	private Button button;
	private boolean selected;

	/**
	 * @param buttonStyle SWT.CHECK、SWT.RADIO 或 SWT.TOGGLE
	 */
	public SelectionButtonDialogField(int buttonStyle) {
		this.buttonStyle = buttonStyle;
	}

	/**
	 * 按键占 nColumns 列。
	 */
	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns) {
		Button b = getSelectionButton(parent);
		b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, nColumns, 1));
		return new Control[] { b };
	}

	/**
	 * 字段的按键, 第一次调用时在 parent 中创建。
	 */
	public Button getSelectionButton(Composite parent) {
		if (button == null) {
			checkParent(parent);
			button = new Button(parent, buttonStyle);
			button.setFont(parent.getFont());
			button.setText(getLabelText());
			button.setSelection(selected);
			button.setEnabled(isEnabled());
			button.addListener(SWT.Selection, e -> {
				if (selected != button.getSelection()) {
					selected = button.getSelection();
					dialogFieldChanged();
				}
			});
		}
		return button;
	}

	@Override
	public void setLabelText(String text) {
		super.setLabelText(text);
		if (isOkToUse(button)) {
			button.setText(getLabelText());
		}
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * 设置选择状态, 有变化时通知监听器。
	 */
	public void setSelection(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			if (isOkToUse(button)) {
				button.setSelection(selected);
			}
			dialogFieldChanged();
		}
	}

	@Override
	public boolean setFocus() {
		if (isOkToUse(button)) {
			button.setFocus();
		}
		return true;
	}

	@Override
	protected void updateEnableState() {
		super.updateEnableState();
		if (isOkToUse(button)) {
			button.setEnabled(isEnabled());
		}
	}
}
