/*
 * A field editor preference page whose Apply button starts disabled. It turns on when defaults are
 * restored or when a subclass calls updateApplyButtonStatus(true) after a change.
 */
package com.dorratia.base.swt.preference;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * 程序的字段编辑器首选项页; "应用"按键在有修改(或恢复默认值)之前不可用, 子类在值变化时调用
 * updateApplyButtonStatus(true)。
 */
public abstract class UAFieldEditorPreferencePage extends FieldEditorPreferencePage {

	/**
	 * @param style FieldEditorPreferencePage.GRID 或 FLAT
	 */
	public UAFieldEditorPreferencePage(int style) {
		super(style);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The Apply button exists only after super.createControl, so it must be disabled
		// afterwards.
		updateApplyButtonStatus(false);
	}

	/**
	 * 设置"应用"按键是否可用。
	 */
	protected void updateApplyButtonStatus(boolean enabled) {
		Button apply = getApplyButton();
		// getApplyButton is null on pages made without default and apply buttons.
		if (apply != null && !apply.isDisposed()) {
			apply.setEnabled(enabled);
		}
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		// Restoring defaults counts as a change that can be applied.
		updateApplyButtonStatus(true);
	}
}
