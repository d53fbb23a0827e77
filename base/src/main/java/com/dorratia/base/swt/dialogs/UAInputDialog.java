/*
 * Base for input dialogs. Subclasses build their fields in createInputArea and report validation
 * results through updateStatus, which turns the most severe status into the title-area message and
 * the enabled state of the OK button. canFinish carries that state; it is reset on each open and
 * reapplied once the buttons exist. The creation order is createDialogArea, then createContents
 * (OK button update and, for new data, doClearBeforeOpen), then postContentsCreated from
 * UATitleAreaDialog.create.
 */
package com.dorratia.base.swt.dialogs;

import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.base.swt.ui.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 输入对话框: 子类在 {@link #createInputArea(Composite)} 中创建输入界面, 输入变化时调用 updateStatus;
 * 状态为错误时确定按键不可用, 标题区显示状态的消息, 全部正确时显示 {@link #setOKStatus(String)} 设置的提示。
 * <p>
 * 新增数据的对话框(isNew)在界面创建后、{@link #postContentsCreated()} 之前调用 {@link #doClearBeforeOpen()},
 * 并且在输入变为正确之前确定按键不可用; 修改数据的对话框一开始确定按键就可用。
 */
public abstract class UAInputDialog extends UATitleAreaDialog {

	/** 确定按键是否可用 */
	protected boolean canFinish;

	private final boolean isNew;
	private final boolean resizable;
	/**
	 * Starts as a default StatusInfo until setOKStatus replaces it.
	 */
	private IStatus okStatus = new StatusInfo();

	/**
	 * 可调整大小的输入对话框。
	 */
	public UAInputDialog(Shell parentShell, boolean isNew, boolean helpAvailable) {
		this(parentShell, isNew, helpAvailable, true);
	}

	/**
	 * @param isNew 是否用于新增数据
	 * @param helpAvailable 是否显示帮助按键
	 * @param resizable 窗口是否可以调整大小
	 */
	public UAInputDialog(Shell parentShell, boolean isNew, boolean helpAvailable, boolean resizable) {
		super(parentShell);
		this.isNew = isNew;
		this.resizable = resizable;
		// New-data dialogs start with OK disabled until the input is reported valid; edit dialogs
		// start with it enabled.
		this.canFinish = !isNew;
		setHelpAvailable(helpAvailable);
	}

	/**
	 * 创建输入界面。
	 */
	protected abstract Control createInputArea(Composite parent);

	/**
	 * 新增数据时, 在每次打开之前清空(重新创建)要编辑的数据。
	 */
	protected void doClearBeforeOpen() {
	}

	/**
	 * 连续输入时使用: 每次打开都是一个新的输入界面, 调用者在返回 OK 后取走数据并再次调用, 直到返回 CANCEL。
	 */
	public int multiInputOpen() {
		// Resets canFinish, which the previous round may have left enabled, so every repeated open
		// starts in the same state as the first.
		canFinish = !isNew;
		return open();
	}

	public boolean isNew() {
		return isNew;
	}

	@Override
	protected boolean isResizable() {
		return resizable;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// 再次打开时标题区是新建的, 先清掉上次的提示, 以便重新显示
		setMessage(null);
		createInputArea(area);
		return area;
	}

	@Override
	protected Control createContents(Composite parent) {
		// super.createContents builds the button bar, so the OK button exists before
		// updateOKButton looks it up.
		Control contents = super.createContents(parent);
		updateOKButton();
		if (isNew) {
			// Runs after the input widgets exist and before postContentsCreated, so subclasses
			// fill their fields from freshly cleared data.
			doClearBeforeOpen();
		}
		return contents;
	}

	/**
	 * 设置输入正确时显示的提示。
	 */
	protected void setOKStatus(String message) {
		okStatus = new StatusInfo(IStatus.OK, message);
		setMessage(message);
	}

	protected IStatus getOKStatus() {
		return okStatus;
	}

	/**
	 * 显示状态, 并按状态是否为错误设置确定按键。
	 */
	protected void updateStatus(IStatus status) {
		// Only ERROR disables OK; for example, a WARNING status shows its message and keeps OK
		// enabled.
		canFinish = !status.matches(IStatus.ERROR);
		StatusUtil.applyStatusToDisplay(this, status);
		updateOKButton();
	}

	/**
	 * 显示最严重的状态。
	 */
	protected void updateStatus(IStatus[] status) {
		updateStatus(StatusUtil.getMostSevere(status));
	}

	private void updateOKButton() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		// The button is null before the button bar exists, or when a subclass's createOKButton
		// made none.
		if (okButton != null && !okButton.isDisposed()) {
			okButton.setEnabled(canFinish);
		}
	}
}
