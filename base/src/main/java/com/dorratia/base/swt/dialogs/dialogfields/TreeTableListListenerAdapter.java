package com.dorratia.base.swt.dialogs.dialogfields;

import org.eclipse.swt.events.KeyEvent;

/**
 * 表格列表字段的按键、双击和键盘通知; 方法都是空的, 子类按需覆盖。
 */
public class TreeTableListListenerAdapter {

	/**
	 * 第 index 个按键(按构造时的按键文字顺序)被按下。
	 */
	public void customButtonPressed(TreeTableListDialogField field, int index) {
	}

	public void doubleClicked(TreeTableListDialogField field) {
	}

	/**
	 * 在表格中按下了键。
	 */
	public void keyPressed(TreeTableListDialogField field, KeyEvent event) {
	}
}
