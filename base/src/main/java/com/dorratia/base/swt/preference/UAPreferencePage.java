/*
 * A preference page that can track edits. hookSelectionChanged listens on the given controls and
 * their descendants and runs an action on each edit. Once any hook is made, the Apply button
 * starts disabled after the page is built; restoring defaults enables it again. Pages that never
 * hook keep the Apply button as the base class leaves it. createSeparator adds a horizontal line
 * or a blank gap of a given height.
 */
package com.dorratia.base.swt.preference;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * 程序的首选项页。使用 {@link #hookSelectionChanged(Runnable, Control...)} 跟踪修改的页面,
 * "应用"按键在有修改(或恢复默认值)之前不可用。
 */
public abstract class UAPreferencePage extends PreferencePage {

	/**
	 * Set only by hookSelectionChanged, which a subclass calls while building its contents inside
	 * super.createControl. It is therefore already true when createControl checks it.
	 */
	private boolean trackChanges;

	public UAPreferencePage() {
		super();
	}

	public UAPreferencePage(String title) {
		super(title);
	}

	public UAPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		if (trackChanges) {
			updateApplyButtonStatus(false);
		}
	}

	/**
	 * 控件及其所有子控件上的选择(文本框为修改)发生时执行 action, 如 updateApplyButtonStatus(true)。
	 */
	protected void hookSelectionChanged(Runnable action, Control... controls) {
		trackChanges = true;
		// One listener is shared by all hooked controls, so every edit runs the same action.
		Listener listener = e -> action.run();
		for (Control control : controls) {
			hook(control, listener);
		}
	}

	private void hook(Control control, Listener listener) {
		// Text fields report edits as Modify, other controls as Selection. The walk descends into
		// composites, but only children present at hook time are covered.
		control.addListener(control instanceof Text ? SWT.Modify : SWT.Selection, listener);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				hook(child, listener);
			}
		}
	}

	/**
	 * 设置"应用"按键是否可用。
	 */
	protected void updateApplyButtonStatus(boolean enabled) {
		Button apply = getApplyButton();
		if (apply != null && !apply.isDisposed()) {
			apply.setEnabled(enabled);
		}
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		updateApplyButtonStatus(true);
	}

	/**
	 * 在(单列的)按键区等容器中加一个水平分隔。
	 * 
	 * @param height 分隔占的高度(像素)
	 * @param line 是否画出分隔线, 为 false 时只留空白
	 */
	protected Label createSeparator(Composite parent, int height, boolean line) {
		// Without SWT.SEPARATOR the label is empty and only reserves heightHint pixels, for
		// example 10 gives a 10-pixel gap.
		Label separator = new Label(parent, line ? SWT.SEPARATOR | SWT.HORIZONTAL : SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = height;
		separator.setLayoutData(gd);
		return separator;
	}
}
