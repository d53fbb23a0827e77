/*
 * Shows one shop as a list row: an icon for its active state or shop type, a banner-font name
 * marked when the shop is the default, and a line with its shipper address or a notice that none
 * is set. createContent lays out the labels in a FormLayout panel and calls refresh to fill them
 * from the item data. The color setters pass colors on to the labels.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.list;

import com.dorratia.base.swt.widgets.ulist.AbstractControlListItem;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.ui.icons.ShopTypeIcons;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ShopItem extends AbstractControlListItem {

	private Label iconLabel;
	private Label nameLabel;
	private Label detailLabel;
	
	public ShopItem(Composite parent, int style, Object data) {
		super(parent, style, data);
		
		// This runs after the superclass constructor, so it registers the labels createContent has
		// assigned by then.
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
		detailFormData.top = new FormAttachment(nameLabel, 5);
		detailFormData.left = new FormAttachment(iconLabel, 10);
		detailLabel.setLayoutData(detailFormData);
		detailLabel.setBackground(bgColor);
		
		refresh();
	}
	
	@Override
	protected void refresh() {
		Shop shop = (Shop)getData();
		// An inactive shop shows the block icon whatever its type, and only active shops get the
		// type icon from ShopTypeIcons.
		if (!shop.getIsActive()) {
			iconLabel.setImage(ImageManager.getSmallIcon("block.png"));
		} else {
			iconLabel.setImage(ShopTypeIcons.getShopIcon(shop.getShopType()));
		}
		
		// A default shop's name gets a fixed prefix, so "S" becomes "(默认) S".
		if (shop.getIsDefault()) {
			nameLabel.setText("(默认) " + shop.getName());
		} else {
			nameLabel.setText(shop.getName());
		}
		
		ShipperLocation senderAddress = shop.getShipperAddress();
		// With no shipper address, the detail line shows a fixed notice instead of the address's
		// short form.
		if (senderAddress != null) {
			detailLabel.setText(senderAddress.toShortString());
		} else {
			detailLabel.setText("未设置发货地址");
		}
	}
	
	public void setBackground(Color c) {
		// Each label keeps its own background, so the color is copied to all three to keep the row
		// uniform.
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
