/*
 * A label and combo laid out across a grid row. The combo is created lazily by getComboControl.
 * selectionIndex mirrors the selection so that reads and selectItem work before the combo exists
 * or after it is gone, while a usable combo is asked directly. User selection and update=true
 * calls notify the field listener.
 */
package com.dorratia.base.swt.dialogs.dialogfields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 下拉框字段: 标签和下拉框; 选项由调用者加到 getComboControl 返回的下拉框中。选择变化时通知监听器。
 */
public class ComboDialogField extends DialogField {

	private final int comboStyle;
	private Combo combo;
	/**
	 * -1 means no selection.
	 */
	private int selectionIndex = -1;

	public ComboDialogField(int comboStyle) {
		this.comboStyle = comboStyle;
	}

	/**
	 * 标签占一列, 下拉框占其余的列。
	 */
	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns) {
		Control label = getLabelControl(parent);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		Combo c = getComboControl(parent);
		// The combo spans the remaining columns, at least one; for example, 3 columns give a span
		// of 2 and 1 column gives 1.
		c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, Math.max(1, nColumns - 1), 1));
		return new Control[] { label, c };
	}

	/**
	 * 字段的下拉框, 第一次调用时在 parent 中创建。
	 */
	public Combo getComboControl(Composite parent) {
		// Created once; later calls ignore parent and return the same combo.
		if (combo == null) {
			checkParent(parent);
			combo = new Combo(parent, comboStyle);
			combo.setFont(parent.getFont());
			combo.setEnabled(isEnabled());
			combo.addListener(SWT.Selection, e -> {
				// Keeps the cached index current for reads after the combo is disposed.
				selectionIndex = combo.getSelectionIndex();
				dialogFieldChanged();
			});
		}
		return combo;
	}

	/**
	 * 选中项的序号, 没有选中时为 -1。
	 */
	public int getSelectionIndex() {
		return isOkToUse(combo) ? combo.getSelectionIndex() : selectionIndex;
	}

	/**
	 * 选中第 index 项。
	 * 
	 * @param update 是否通知监听器
	 */
	public void selectItem(int index, boolean update) {
		// Cached even when the combo does not exist yet.
		selectionIndex = index;
		if (isOkToUse(combo)) {
			combo.select(index);
		}
		if (update) {
			dialogFieldChanged();
		}
	}

	/**
	 * 清除选择。
	 * 
	 * @param update 是否通知监听器
	 */
	public void clearSelection(boolean update) {
		selectionIndex = -1;
		if (isOkToUse(combo)) {
			combo.deselectAll();
		}
		if (update) {
			dialogFieldChanged();
		}
	}

	@Override
	public boolean setFocus() {
		if (isOkToUse(combo)) {
			combo.setFocus();
		}
		// Reports true whether or not the combo could take focus.
		return true;
	}

	@Override
	protected void updateEnableState() {
		super.updateEnableState();
		if (isOkToUse(combo)) {
			// Applies the field's enabled state to an existing combo; a combo created later takes
			// it in getComboControl.
			combo.setEnabled(isEnabled());
		}
	}
}
