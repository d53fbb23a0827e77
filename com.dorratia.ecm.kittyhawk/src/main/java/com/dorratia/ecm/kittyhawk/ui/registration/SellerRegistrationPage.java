/*
 * Wizard page that collects a seller's name, phone, email and shop URL for a registration card.
 * Each text field has its own validator, and every edit sends control through one shared listener
 * to onFieldChanged. That method re-reads all four field statuses together with the page's
 * description status and lets updateStatus show the most severe one and enable or disable
 * completion. buildCard reads the fields directly, so createControl must have run before it is
 * called.
 */
package com.dorratia.ecm.kittyhawk.ui.registration;

import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.base.swt.fieldvalidator.IFieldStatusValidator;
import com.dorratia.base.swt.fieldvalidator.NonEmptyFieldStatusValidator;
import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.base.swt.ui.StatusUtil;
import com.dorratia.core.string.StringUtil;
import com.dorratia.core.web.utils.MailUtil;
import com.dorratia.solarrcp.core.license.registration.ShoppingCartSellerRegistrationCard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SellerRegistrationPage extends WizardPage {
	/**
	 * Starts as an OK status carrying the page description and is never reassigned; it joins every
	 * status array, so the combined status always has at least one entry even before any field is
	 * filled.
	 */
	private IStatus lastStatus=null;
	
	private StringDialogField nameField;
	private StringDialogField emailField;
	private StringDialogField shopUrlField;
	private StringDialogField phoneField;
	
	
	protected SellerRegistrationPage(String pageName) {
		super(pageName);
		String description="请准确提供以下信息，这些信息将作为用户购买信息以及售后服务的重要凭据。";
		setTitle("注册信息");
		setDescription(description);
		lastStatus = new StatusInfo(IStatus.OK, description);

	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayoutFactory.swtDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		
		setControl(composite);
		
		// Used both as the group's column count and as the span given to each field's
		// doFillIntoGrid, so a field's label and text take one row; the two uses must stay equal.
		int gridColumnSpan = 2;
		
		Group group=new Group(composite,SWT.NONE);
		group.setText("信息输入");
		GridLayoutFactory.swtDefaults().numColumns(gridColumnSpan).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);

		
		// One listener serves all four fields, so any single edit re-validates the whole form
		// rather than just the changed field.
		IDialogFieldListener fieldListener=new IDialogFieldListener(){

			@Override
			public void dialogFieldChanged(DialogField field) {
				onFieldChanged(field);
			}};
		
		
		nameField = new StringDialogField(true);
		nameField.setLabelText("真实姓名");
		nameField.setDialogFieldListener(fieldListener);
		nameField.setFieldValidator(NonEmptyFieldStatusValidator.INSTANCE);
		nameField.doFillIntoGrid(group, gridColumnSpan,true);
		nameField.getTextControl(null).setToolTipText("请填写您的真实姓名");
		
		phoneField = new StringDialogField(true);
		phoneField.setLabelText("联系电话");
		phoneField.setDialogFieldListener(fieldListener);
		phoneField.setFieldValidator(NonEmptyFieldStatusValidator.INSTANCE);
		phoneField.doFillIntoGrid(group, gridColumnSpan,true);
		
		emailField = new StringDialogField(true);
		emailField.setLabelText("电子邮箱");
		emailField.setDialogFieldListener(fieldListener);
		// Email is the only field with a format check; the other three only require non-empty
		// text.
		emailField.setFieldValidator(new EmailValidator());
		emailField.doFillIntoGrid(group, gridColumnSpan,true);
		emailField.getTextControl(null).setToolTipText("请填写常用有效的电子邮箱");
		
		
		shopUrlField = new StringDialogField(true);
		shopUrlField.setLabelText("店铺网址");
		shopUrlField.setDialogFieldListener(fieldListener);
		shopUrlField.setFieldValidator(NonEmptyFieldStatusValidator.INSTANCE);
		shopUrlField.doFillIntoGrid(group, gridColumnSpan,true);
		shopUrlField.setTraverseReturnToTab(false);
		
		DialogField.createEmptySpace(composite);
		
		Label label=new Label(composite,SWT.NONE);
		label.setText("请注意带星号(*)的必须填写。");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		
		// No status is computed until the first edit, so Next or Finish stays disabled even if
		// nothing would fail validation yet.
		setPageComplete(false);
		
	}
	
	
	/**
	 * The changed field is ignored; e.g. typing in the phone field still leaves the page
	 * incomplete while the name field is empty.
	 */
	protected void onFieldChanged(DialogField field){
		IStatus nameStatus = nameField.getFieldStatus();
		IStatus phoneStatus = phoneField.getFieldStatus();
		IStatus emailStatus = emailField.getFieldStatus();
		IStatus shopUrlStatus = shopUrlField.getFieldStatus();
		
		updateStatus(new IStatus[] { lastStatus,nameStatus,phoneStatus,emailStatus,shopUrlStatus });
	}
	
	
	/**
	 * Example: name OK, phone ERROR, email OK, URL OK gives ERROR, so the page becomes incomplete;
	 * if every entry is OK the page becomes complete.
	 */
	private void updateStatus(IStatus[] status){
		IStatus newStatus=StatusUtil.getMostSevere(status);
		StatusUtil.applyStatusToDisplay(this, newStatus);
		// Only ERROR blocks completion, so a WARNING or INFO status from a validator still lets
		// the user continue.
		if(newStatus.matches(IStatus.ERROR)){
			setPageComplete(false);
		}else{
			setPageComplete(true);
		}
	}
	
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Runs on hiding as well as showing, so the name field is asked for focus both times.
		nameField.setFocus();
	}

	private class EmailValidator implements IFieldStatusValidator{

		@Override
		public IStatus validate(String fieldLabel, String newValue) {
			IStatus st = Status.OK_STATUS;
			// Null and empty text give a dedicated message, so the address checker only ever sees
			// non-empty text.
			if (StringUtil.isEmptyOrNull(newValue)) {
				st = new StatusInfo(
						IStatus.ERROR, "电子邮箱不能为空");
			} else if (!MailUtil.verifyEmail(newValue)) {
				st = new StatusInfo(
						IStatus.ERROR, "请输入有效的电子邮箱地址！");
			}
			return st;
		}
		
	}
	
	
	public ShoppingCartSellerRegistrationCard buildCard(){
		ShoppingCartSellerRegistrationCard card=new ShoppingCartSellerRegistrationCard();
		// Values are trimmed here, after validation, so text that is only spaces has already
		// passed the non-empty checks and is stored as an empty string.
		card.setCommonName(nameField.getText().trim());
		
		card.setPhone(phoneField.getText().trim());
		card.setEmail(emailField.getText().trim());
		card.setShopUrl(shopUrlField.getText().trim());
		return card;
	}
	
}
