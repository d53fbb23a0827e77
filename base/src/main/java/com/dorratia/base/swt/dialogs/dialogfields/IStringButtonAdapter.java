package com.dorratia.base.swt.dialogs.dialogfields;

/**
 * 带按键的文本字段, 按键被按下时得到通知。
 */
public interface IStringButtonAdapter {

	void changeControlPressed(DialogField field);
}
