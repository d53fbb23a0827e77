/*
 * A mutable IStatus that reports input state for dialogs and fields. Its severity and message can
 * be reset through setOK, setError and setWarning. It has no children, no exception and a fixed
 * plugin id. A null message is read back as "".
 */
package com.dorratia.base.swt.ui;

import org.eclipse.core.runtime.IStatus;

/**
 * 可修改的状态对象, 对话框和字段用它报告输入是否正确。
 */
public class StatusInfo implements IStatus {

	public static final String PLUGIN_ID = "com.dorratia.base";

	private int severity;
	private String message;

	/**
	 * 正确(OK)且无消息的状态。
	 */
	public StatusInfo() {
		this(OK, null);
	}

	public StatusInfo(int severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	public void setOK() {
		set(OK, null);
	}

	public void setError(String message) {
		set(ERROR, message);
	}

	public void setWarning(String message) {
		set(WARNING, message);
	}

	private void set(int severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	@Override
	public IStatus[] getChildren() {
		return new IStatus[0];
	}

	@Override
	public int getCode() {
		// The code is the same number as the severity.
		return severity;
	}

	@Override
	public Throwable getException() {
		return null;
	}

	@Override
	public String getMessage() {
		return message == null ? "" : message;
	}

	@Override
	public String getPlugin() {
		return PLUGIN_ID;
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public boolean isMultiStatus() {
		return false;
	}

	@Override
	public boolean isOK() {
		return severity == OK;
	}

	@Override
	public boolean matches(int severityMask) {
		// matches tests bits of the severity. An ERROR status (4) matches the mask ERROR | WARNING
		// (6), while an OK status (0) matches no mask.
		return (severity & severityMask) != 0;
	}

	@Override
	public String toString() {
		// For example an error "名称不能为空" prints as "StatusInfo[4, 名称不能为空]".
		return "StatusInfo[" + severity + ", " + getMessage() + "]";
	}
}
