package com.dorratia.base.swt.dialogs.dialogfields;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * 文本字段的输入框监听器, 方法都是空的, 子类按需覆盖。
 */
public class TextListenerAdapter implements ModifyListener, FocusListener {

	@Override
	public void modifyText(ModifyEvent e) {
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
	}
}
