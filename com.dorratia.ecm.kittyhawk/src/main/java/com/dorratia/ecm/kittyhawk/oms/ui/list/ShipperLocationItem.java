/*
 * Shows one shipper location as a list row: a fixed address icon, a banner-font line with company
 * and contact details, and a wrapping line with the postal address. createContent builds the
 * labels in a FormLayout panel and calls refresh to fill them from the item data. The color
 * setters pass colors on to the labels.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.list;

import com.dorratia.base.swt.widgets.ulist.AbstractControlListItem;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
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

public class ShipperLocationItem extends AbstractControlListItem {

	private Label iconLabel;
	private Label nameLabel;
	private Label detailLabel;
	
	public ShipperLocationItem(Composite parent, int style, Object data) {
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
		// The list background on every label makes the row match a plain list until a color setter
		// changes it.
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
		// The detail sits 5 pixels below the name and lines up with it, 10 pixels past the icon.
		detailFormData.top = new FormAttachment(nameLabel, 5);
		detailFormData.left = new FormAttachment(iconLabel, 10);
		detailLabel.setLayoutData(detailFormData);
		detailLabel.setBackground(bgColor);
		
		refresh();
	}
	
	@Override
	protected void refresh() {
		iconLabel.setImage(ImageManager.getSmallIcon("address.png"));
		ShipperLocation shipperLocation = (ShipperLocation)getData();
		// The location info is used without a null check, so the ShipperLocation must carry one.
		ShipmentLocation location = shipperLocation.getLocationInfo();
		// Company, contact, mobile and phone are joined with ", ", so the values C, P, M and T
		// give "C, P, M, T".
		nameLabel.setText(StringUtil.nullToEmpty(location.getCompanyName()) + ", " +
		StringUtil.nullToEmpty(location.getContactPerson() + ", ") +
		StringUtil.nullToEmpty(location.getMobile() + ", ") +
		StringUtil.nullToEmpty(location.getPhone()));
		
		// The five address parts are joined the same way, so a missing district leaves an empty
		// slot, as in "R, C, , A, Z".
		detailLabel.setText(StringUtil.nullToEmpty(location.getRegionName()) + ", " +
		StringUtil.nullToEmpty(location.getCityName()) + ", " +
		StringUtil.nullToEmpty(location.getDistrictName()) + ", " +
		StringUtil.nullToEmpty(location.getAddress2()) + ", " +
		StringUtil.nullToEmpty(location.getZipCode()));
	}
	
	public void setBackground(Color c) {
		// The labels hold their own background, so the color is copied to each one to keep the row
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
