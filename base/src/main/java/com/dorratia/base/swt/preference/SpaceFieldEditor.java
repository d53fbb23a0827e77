/*
 * An empty label text leaves a blank row one line high.
 */
package com.dorratia.base.swt.preference;

import org.eclipse.swt.widgets.Composite;

/**
 * 空白行字段编辑器, 用于分隔两组设置。
 */
public class SpaceFieldEditor extends LabelFieldEditor {

	public SpaceFieldEditor(Composite parent) {
		super("", parent);
	}
}
