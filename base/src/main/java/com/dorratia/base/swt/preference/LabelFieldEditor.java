/*
 * A preference field editor that only shows its label text across the whole row. Its load, store
 * and default methods are empty, so it never touches the preference store even though its
 * preference name is "".
 */
package com.dorratia.base.swt.preference;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 只显示一行文字(如一组设置的说明)的字段编辑器, 不读写任何首选项。
 */
public class LabelFieldEditor extends FieldEditor {

	private Label label;

	public LabelFieldEditor(String labelText, Composite parent) {
		// init must come before createControl, because doFillIntoGrid reads the label text that
		// init stores.
		init("", labelText);
		createControl(parent);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) label.getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// getLabelControl creates the label with the text given to init.
		label = getLabelControl(parent);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, numColumns, 1));
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

	@Override
	protected void doLoad() {
	}

	@Override
	protected void doLoadDefault() {
	}

	@Override
	protected void doStore() {
	}

	@Override
	public void store() {
	}

	@Override
	public void loadDefault() {
	}
}
