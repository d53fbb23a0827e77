package com.dorratia.base.swt.dialogs.dialogfields;

/**
 * 字段的值变化时得到通知。
 */
public interface IDialogFieldListener {

	void dialogFieldChanged(DialogField field);
}
