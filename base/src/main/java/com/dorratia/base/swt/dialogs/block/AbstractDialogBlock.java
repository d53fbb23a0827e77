/*
 * Base for reusable groups of fields. Subclasses show data with modelToView, read it back with
 * viewToModel, set blockStatus through the status helpers and call dialogBlockChanged so the
 * optional listener can revalidate. setData and getData are the public entry points to the two
 * abstract conversions.
 */
package com.dorratia.base.swt.dialogs.block;

import com.dorratia.base.swt.ui.StatusInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 对话框块: 一组可在多个对话框/向导页中复用的输入字段。块把数据显示到界面(modelToView),
 * 从界面取回数据(viewToModel), 维护自己的状态, 并在输入变化时通知监听器。
 */
public abstract class AbstractDialogBlock {

	private final IDialogBlockListener listener;
	private final String title;
	private final boolean emptyAllowed;
	/**
	 * Never null: setBlockStatus replaces null with an OK StatusInfo.
	 */
	private IStatus blockStatus = new StatusInfo();
	private Shell shell;

	public AbstractDialogBlock(IDialogBlockListener listener, String title) {
		this(listener, title, false);
	}

	/**
	 * @param listener 监听器, 可以为 null
	 * @param title 块的标题, 用于提示消息, 可以为 null
	 * @param emptyAllowed 块的内容是否可以全部为空
	 */
	public AbstractDialogBlock(IDialogBlockListener listener, String title, boolean emptyAllowed) {
		this.listener = listener;
		this.title = title;
		this.emptyAllowed = emptyAllowed;
	}

	/**
	 * 创建块的界面。
	 */
	public abstract Control createContents(Composite parent);

	/**
	 * 把数据显示到界面。
	 * 
	 * @param activating 为 true 时字段的变化通知监听器
	 */
	protected abstract void modelToView(Object model, boolean activating);

	/**
	 * 从界面取回数据。
	 */
	protected abstract Object viewToModel();

	/**
	 * 设置焦点到块的第一个字段。
	 */
	public void setFocus() {
	}

	public void setData(Object model, boolean activating) {
		// Fields report changes to the listener only when activating is true, as modelToView
		// documents.
		modelToView(model, activating);
	}

	public Object getData() {
		return viewToModel();
	}

	public String getTitle() {
		return title;
	}

	public boolean isEmptyAllowed() {
		return emptyAllowed;
	}

	public IStatus getBlockStatus() {
		return blockStatus;
	}

	public void setBlockStatus(IStatus status) {
		this.blockStatus = status == null ? new StatusInfo() : status;
	}

	protected void setStatusOk() {
		setBlockStatus(new StatusInfo());
	}

	/**
	 * 块的内容全部为空但不允许为空时的错误状态。
	 */
	protected void setBlockEmptyStatusError() {
		// A null or empty title uses the generic name; for example, the title Name gives
		// 【Name】不能为空.
		String name = title == null || title.length() == 0 ? "输入内容" : "【" + title + "】";
		setBlockStatus(new StatusInfo(IStatus.ERROR, name + "不能为空"));
	}

	/**
	 * 通知监听器块的输入已变化。
	 */
	protected void dialogBlockChanged() {
		// A null listener makes change notifications no-ops.
		if (listener != null) {
			listener.dialogBlockChanged(this);
		}
	}

	public Shell getShell() {
		return shell;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}
}
