/*
 * A JFace hover tooltip for any control: the text comes from the control's getData(), which is
 * either a String or a Contacts object whose comments are shown. shouldCreateToolTip suppresses
 * the popup when that text is null or empty, and createToolTipContentArea builds a wrapping label
 * in the system info colours.
 */
package com.dorratia.ecm.kittyhawk.common.ui.tooltip;

import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * 鼠标停留在控件上一段时间后弹出提示: 内容是控件数据(getData())中的文字,
 * 联系人则显示其备注。没有内容时不弹出。
 */
public class PopupDelayHandler extends ToolTip {

	private final Control control;

	public PopupDelayHandler(Control control) {
		// NO_RECREATE keeps the open tooltip while the mouse moves over the control; false means
		// it opens automatically on hover.
		super(control, ToolTip.NO_RECREATE, false);
		this.control = control;
	}

	private String getPopupText() {
		Object data = control.getData();
		if (data instanceof Contacts) {
			return ((Contacts) data).getComments();
		}
		// Any other kind of data, including null, yields no text and so no popup.
		return data instanceof String ? (String) data : null;
	}

	@Override
	protected boolean shouldCreateToolTip(Event event) {
		// The text is read again when the content is built, so it reflects the control's data at
		// the moment of the hover.
		return super.shouldCreateToolTip(event) && !StringUtil.isEmptyOrNull(getPopupText());
	}

	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(4, 4).applyTo(composite);
		composite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		Label label = new Label(composite, SWT.WRAP);
		label.setBackground(composite.getBackground());
		label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		// nullToEmpty guards against the data changing between the check and the build.
		label.setText(StringUtil.nullToEmpty(getPopupText()));
		return composite;
	}
}
