/*
 * A ViewForm with a CLabel fixed in the top-left slot as its title; content goes in through
 * ViewForm's own setContent.
 */
package com.dorratia.solarrcp.core.ui.viewers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Composite;

/**
 * 带标题的面板: 标题在左上方, 内容由 setContent 设置.
 */
public class ViewerPane extends ViewForm {
	private final CLabel titleLabel;

	public ViewerPane(Composite parent, int style) {
		// Border and flat are always added to the caller's style.
		super(parent, style | SWT.BORDER | SWT.FLAT);
		titleLabel = new CLabel(this, SWT.NONE);
		setTopLeft(titleLabel);
	}

	/** 设置标题 */
	public void setText(String text) {
		titleLabel.setText(text == null ? "" : text);
		// Layout is redone because the new text can change the label's size.
		layout(true);
	}
}
