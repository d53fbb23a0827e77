/*
 * Callback through which a block tells its host that input changed.
 */
package com.dorratia.base.swt.dialogs.block;

/**
 * 对话框块的监听器: 块的输入变化时得到通知。
 */
public interface IDialogBlockListener {

	void dialogBlockChanged(AbstractDialogBlock block);
}
