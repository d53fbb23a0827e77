/*
 * A hover tooltip for a contact link that shows the Contacts object stored in the link's
 * getData(). shouldCreateToolTip allows the popup only when that data is a Contacts. The content
 * area then stacks two FormText widgets filled by ContactsFormatter: first the name and messaging
 * ids, then phone, email and address.
 */
package com.dorratia.ecm.kittyhawk.contact.ui.tooltip;

import com.dorratia.ecm.kittyhawk.common.ui.contacts.ContactsFormatter;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * 联系人链接的提示: 鼠标停留在链接上时显示链接数据(getData())中联系人的详细信息。
 */
public class ContactLinkToolTip extends ToolTip {

	private final Control link;

	public ContactLinkToolTip(Control link) {
		super(link, ToolTip.NO_RECREATE, false);
		this.link = link;
	}

	@Override
	protected boolean shouldCreateToolTip(Event event) {
		// The data is checked here so the cast in createToolTipContentArea only ever sees a
		// Contacts.
		return super.shouldCreateToolTip(event) && link.getData() instanceof Contacts;
	}

	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		Contacts contacts = (Contacts) link.getData();
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(4, 4).applyTo(composite);
		composite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		// Each FormText gets the composite's info background so the tooltip looks like one
		// surface.
		FormText name = new FormText(composite, SWT.NONE);
		name.setBackground(composite.getBackground());
		ContactsFormatter.fillFormText(contacts, name);
		FormText details = new FormText(composite, SWT.NONE);
		details.setBackground(composite.getBackground());
		// The true argument makes FormText parse the <form> markup that format returns.
		details.setText(ContactsFormatter.format(contacts), true, false);
		// Both texts take the full width and grab extra horizontal space, but not vertical space.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(name);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(details);
		return composite;
	}
}
