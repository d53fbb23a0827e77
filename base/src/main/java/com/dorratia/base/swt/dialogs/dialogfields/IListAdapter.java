package com.dorratia.base.swt.dialogs.dialogfields;

/**
 * 列表字段的按键、选择和双击通知。
 */
public interface IListAdapter {

	/**
	 * 第 index 个按键(按构造时的按键文字顺序)被按下。
	 */
	void customButtonPressed(ListDialogField field, int index);

	void selectionChanged(ListDialogField field);

	void doubleClicked(ListDialogField field);
}
