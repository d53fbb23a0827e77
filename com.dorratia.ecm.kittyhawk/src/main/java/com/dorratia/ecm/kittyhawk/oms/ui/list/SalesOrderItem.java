/*
 * Shows one sales order as a list row: a print-status icon, a banner-font line with the recipient
 * and place, and a wrapping list of line item names. createContent lays out the three labels in a
 * FormLayout panel and calls refresh, which reads the order from the item data and fills them. The
 * color setters pass colors on to the labels.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.list;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.base.swt.widgets.ulist.AbstractControlListItem;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;

import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SalesOrderItem extends AbstractControlListItem {

	private Label iconLabel;
	private Label nameLabel;
	private Label detailLabel;
	
	public SalesOrderItem(Composite parent, int style, Object data) {
		super(parent, style, data);
		
		// These calls run after the superclass constructor, so they register whatever labels
		// createContent has assigned by then.
		registerChild(iconLabel);
		registerChild(nameLabel);
		registerChild(detailLabel);
	}
	
	@Override
	protected void createContent() {
		setLayout(new FillLayout());
		
		Composite contentPanel = new Composite(this, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 3;
		formLayout.marginWidth = 3;
		contentPanel.setLayout(formLayout);
		// Every label gets the system list background, so the row looks like a plain list entry
		// until a color setter changes it.
		Color bgColor = contentPanel.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		
		// create icon label
		iconLabel = new Label(contentPanel, SWT.NONE);
		FormData iconFormData = new FormData();
		iconFormData.left = new FormAttachment(0);
		iconLabel.setLayoutData(iconFormData);
		iconLabel.setBackground(bgColor);
		
		// create name label
		nameLabel = new Label(contentPanel, SWT.NONE);
		nameLabel.setFont(JFaceResources.getBannerFont());
		FormData nameFormData = new FormData();
		nameFormData.left = new FormAttachment(iconLabel, 10);
		nameLabel.setLayoutData(nameFormData);
		nameLabel.setBackground(bgColor);
		
		// create detail label
		detailLabel = new Label(contentPanel, SWT.WRAP);
		FormData detailFormData = new FormData();
		// The detail text sits 5 pixels below the name and shares its left edge, 10 pixels past
		// the icon.
		detailFormData.top = new FormAttachment(nameLabel, 5);
		detailFormData.left = new FormAttachment(iconLabel, 10);
		detailLabel.setLayoutData(detailFormData);
		detailLabel.setBackground(bgColor);
		
		refresh();
	}
	
	@Override
	protected void refresh() {
		SalesOrder order = (SalesOrder)getData();
		// A printed order gets the printer icon, and any other order gets the other icon.
		if (order.getIsExpressPrinted()) {
			iconLabel.setImage(UAUI.getIcon("printer-default.png"));
		} else {
			iconLabel.setImage(UAUI.getIcon("empty.png"));
		}
		
		ShipmentLocation location = order.getDeliveryLocation();
		// With no delivery location, the name label keeps its previous text. For example, contact
		// Li, region Zhejiang and city Hangzhou give "Li Zhejiang Hangzhou", and a null contact
		// leaves a leading space.
		if (location != null) {
			String recipientText = StringUtil.nullToEmpty(location.getContactPerson());
			recipientText += " " + location.getRegionName();
			recipientText += " " + location.getCityName();
			nameLabel.setText(recipientText);
		}
		
		// Each line's sales name goes on its own line, so names A and B build "A\nB\n", which is
		// trimmed below to "A\nB".
		StringBuffer content = new StringBuffer();
		Set<SalesOrderLine> orderLines = order.getOrderLines();
		for (SalesOrderLine line : orderLines) {
			content.append(StringUtil.nullToEmpty(line.getSalesName()));
			content.append("\n");
		}
		
		// delete last newline character
		if (content.length() > 0)
			content.deleteCharAt(content.length() - 1);
		
		String info = content.toString();
		// An order with no lines, or whose only line has no name, ends up empty here and shows a
		// red warning instead.
		if (StringUtil.isEmptyOrNull(info)) {
			detailLabel.setText("该订单下没有任何商品");
			detailLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		} else {
			detailLabel.setText(info);
		}
	}
	
	public void setBackground(Color c) {
		// The labels hold their own background from createContent, so the color is copied to each
		// one to keep the row uniform.
		super.setBackground(c);
		iconLabel.setBackground(c);
		nameLabel.setBackground(c);
		detailLabel.setBackground(c);
	}
	
	public void setForeground(Color c) {
		super.setForeground(c);
		iconLabel.setForeground(c);
		nameLabel.setForeground(c);
		detailLabel.setForeground(c);
	}
}
