/*
 * Edits a shipment contact and address in ten text fields and maps them to and from a
 * ShipmentLocation. modelToView copies the model's strings into the fields, turning nulls into
 * empty strings. viewToModel writes the trimmed text back into the held ShipmentLocation, creating
 * it and its PlainLocation when missing, and returns null while every field is blank. updateStatus
 * runs after each field edit and after modelToView; it recomputes allEmpty and sets the block
 * status, but only field edits notify the block listener.
 */
package com.dorratia.ecm.kittyhawk.ui.shipment;

import com.dorratia.base.swt.dialogs.block.AbstractDialogBlock;
import com.dorratia.base.swt.dialogs.block.IDialogBlockListener;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.geography.PlainLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ShipmentAddressBlock extends AbstractDialogBlock  {

	/**
	 * Starts true, so viewToModel returns null until a model is loaded or a field holds text.
	 */
	private boolean allEmpty = true;

	/**
	 * When true, the country field is told not to turn the return key into tab traversal.
	 */
	private boolean disableReturnTraverse;

	/**
	 * viewToModel writes into and returns this same object, so a model passed to modelToView is
	 * updated in place rather than copied.
	 */
	private ShipmentLocation shipmentLocation;
	
	private StringDialogField companyField;
	private StringDialogField contactField;
	private StringDialogField phoneField;
	private StringDialogField mobileField;
	
	private StringDialogField countryField;
	private StringDialogField regionField;
	private StringDialogField cityField;
	private StringDialogField districtField;
	private StringDialogField addressField;
	private StringDialogField zipField;

	/**
	 * One instance is shared by all ten fields; it passes fireUpdate as true so each edit reaches
	 * the block listener.
	 */
	private class FieldChangeListener implements IDialogFieldListener {

		public void dialogFieldChanged(DialogField field) {
			updateStatus(field, true);
		}
	}

	public ShipmentAddressBlock(IDialogBlockListener listener, String title, boolean emptyAllowed) {
		this(listener, title, emptyAllowed, false);
	}
	
	public ShipmentAddressBlock(IDialogBlockListener listener, String title, boolean emptyAllowed, boolean disableReturnTraverse) {
		super(listener, title, emptyAllowed);
		this.disableReturnTraverse = disableReturnTraverse;
	}

	@Override
	public Control createContents(Composite parent) {

		setShell(parent.getShell());
		PixelConverter converter= new PixelConverter(parent);

		// Company and address are given all six columns and every other field is given two.
		int nColumns = 6;

		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();

		layout.marginHeight= converter.convertVerticalDLUsToPixels(7);
		layout.marginWidth= converter.convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing= converter.convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing= converter.convertHorizontalDLUsToPixels(4);
		layout.numColumns= nColumns;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		FieldChangeListener fieldListener= new FieldChangeListener();

		companyField = new StringDialogField();
		companyField.setLabelText("单位");
		companyField.setDialogFieldListener(fieldListener);
		companyField.doFillIntoGrid(composite, nColumns, true);

		contactField = new StringDialogField();
		contactField.setLabelText("姓名");
		contactField.setDialogFieldListener(fieldListener);
		contactField.doFillIntoGrid(composite, 2, true);

		mobileField = new StringDialogField();
		mobileField.setLabelText("手机");
		mobileField.setDialogFieldListener(fieldListener);
		mobileField.doFillIntoGrid(composite, 2, true);
		
		phoneField = new StringDialogField();
		phoneField.setLabelText("电话");
		phoneField.setDialogFieldListener(fieldListener);
		phoneField.doFillIntoGrid(composite, 2, true);
		
		regionField = new StringDialogField();
		regionField.setLabelText("省份");
		regionField.setDialogFieldListener(fieldListener);
		regionField.doFillIntoGrid(composite, 2);
		
		cityField= new StringDialogField();
		cityField.setLabelText("市/县");
		cityField.setDialogFieldListener(fieldListener);
		cityField.doFillIntoGrid(composite, 2);

		districtField= new StringDialogField();
		districtField.setLabelText("区/镇");
		districtField.setDialogFieldListener(fieldListener);
		districtField.doFillIntoGrid(composite, 2);

		addressField= new StringDialogField();
		addressField.setLabelText("地址");
		addressField.setDialogFieldListener(fieldListener);
		addressField.doFillIntoGrid(composite, nColumns);

		zipField= new StringDialogField();
		zipField.setLabelText("邮编");
		zipField.setDialogFieldListener(fieldListener);
		zipField.doFillIntoGrid(composite, 2);
		
		countryField = new StringDialogField();
		countryField.setLabelText("国家");
		countryField.setDialogFieldListener(fieldListener);
		countryField.doFillIntoGrid(composite, 2);

		// Only the country field, the last one created, gets this setting.
		if (disableReturnTraverse) {
			countryField.setTraverseReturnToTab(false);
		}
		Dialog.applyDialogFont(composite);
		return composite;
	}

	/**
	 * Trimmed, so a name of only spaces comes back as an empty string; the fields must already
	 * exist.
	 */
	public String getContactName() {
		return contactField.getText().trim();
	}
	
	public void setFocus() {
		companyField.setFocus();
	}
	
	/**
	 * Sets allEmpty directly and does not call updateStatus, so the block status is left as it
	 * was.
	 */
	private void clearFields() {
		companyField.setText("");
		contactField.setText("");
		phoneField.setText("");
		mobileField.setText("");
		
		countryField.setText("");
		regionField.setText("");
		cityField.setText("");
		districtField.setText("");
		addressField.setText("");
		zipField.setText("");
		allEmpty = true;
	}
	
	@Override
	protected void modelToView(Object model, boolean updateView) {
		// A null model blanks every field, resets allEmpty and drops the held location, so the next
		// viewToModel builds a new one. The instanceof check below then returns, so updateStatus is
		// not run.
		if(model == null){
			clearFields();
			shipmentLocation = null;
		}
		if (!(model instanceof ShipmentLocation)) return;
		// Each getter may return null; nullToEmpty makes sure every field receives a string.
		shipmentLocation = (ShipmentLocation) model;
		
		String s = StringUtil.nullToEmpty(shipmentLocation.getCompanyName());
		companyField.setText(s, updateView);
		s = StringUtil.nullToEmpty(shipmentLocation.getContactPerson());
		contactField.setText(s, updateView);
		
		s = StringUtil.nullToEmpty(shipmentLocation.getPhone());
		phoneField.setText(s, updateView);
		s = StringUtil.nullToEmpty(shipmentLocation.getMobile());
		mobileField.setText(s, updateView);
		
		s = StringUtil.nullToEmpty(shipmentLocation.getCountryName());
		countryField.setText(s, updateView);
		s = StringUtil.nullToEmpty(shipmentLocation.getRegionName());
		regionField.setText(s, updateView);
		
		s = StringUtil.nullToEmpty(shipmentLocation.getCityName());
		cityField.setText(s, updateView);
		s = StringUtil.nullToEmpty(shipmentLocation.getDistrictName());
		districtField.setText(s, updateView);
		
		s = StringUtil.nullToEmpty(shipmentLocation.getAddress2());
		addressField.setText(s, updateView);
		s = StringUtil.nullToEmpty(shipmentLocation.getZipCode());
		zipField.setText(s, updateView);
		
		// fireUpdate is false, so loading a model recomputes allEmpty and the status without
		// notifying the block listener.
		updateStatus(null, false);
	}

	@Override
	protected Object viewToModel() {
		// Blank fields give null even when a model was loaded earlier, and the held location is
		// not changed.
		if (allEmpty) return null;
		
		// Either creates a new location with an empty address or adds an address to a loaded one
		// that lacks it, so loc below is never null.
		if (shipmentLocation == null) {
			shipmentLocation = new ShipmentLocation();
			shipmentLocation.setAddress(new PlainLocation());
		}else if (shipmentLocation.getAddress() == null) {
			shipmentLocation.setAddress(new PlainLocation());
		}
		
		// Values are trimmed, so a field holding only spaces is stored as an empty string.
		shipmentLocation.setCompanyName(companyField.getText().trim());
		shipmentLocation.setContactPerson(contactField.getText().trim());
		shipmentLocation.setMobile(mobileField.getText().trim());
		shipmentLocation.setPhone(phoneField.getText().trim());
		
		PlainLocation loc = shipmentLocation.getAddress();
		loc.setCountryName(countryField.getText().trim());
		loc.setRegionName(regionField.getText().trim());
		loc.setCityName(cityField.getText().trim());
		loc.setDistrictName(districtField.getText().trim());
		loc.setAddress2(addressField.getText().trim());
		loc.setZipCode(zipField.getText().trim());
		
		return shipmentLocation;
	}
	
	/**
	 * All ten trimmed values are joined and tested as one string. For example, blank fields plus a
	 * zip of " 12345 " give "12345", so allEmpty becomes false and the status is ok. If every
	 * field is blank or holds only spaces the result is empty, and the status depends on whether
	 * the block allows empty input.
	 */
	private void updateStatus(DialogField field, boolean fireUpdate) {

		StringBuffer sb = new StringBuffer();
		
		sb.append(companyField.getText().trim());
		sb.append(contactField.getText().trim());
		sb.append(phoneField.getText().trim());
		sb.append(mobileField.getText().trim());
		
		sb.append(countryField.getText().trim());
		sb.append(regionField.getText().trim());
		sb.append(cityField.getText().trim());
		sb.append(districtField.getText().trim());
		
		sb.append(addressField.getText().trim());
		sb.append(zipField.getText().trim());

		String data = sb.toString();
		if (StringUtil.isEmptyOrNull(data)) {
			allEmpty = true;
			if (this.isEmptyAllowed()) {
				setStatusOk();
			}else {
				this.setBlockEmptyStatusError();
			}
		}else{
			allEmpty = false;
			setStatusOk();
		}
		
		// False only when called from modelToView, so programmatic loads do not report a change.
		if (fireUpdate) {
			dialogBlockChanged();
		}
	}

}
