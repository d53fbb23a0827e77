/*
 * Shows a form for creating or editing a Contacts record: WangWang and MSN fields at the top, then
 * a ShipmentAddressBlock for name and address and a ContactDetailsBlock for QQ, email, gender,
 * birthday and comments. postContentsCreated reads the held contact into the widgets after they
 * are built, and okPressed writes the widgets back into it. Every field or block change runs
 * validate. validate requires at least one of name, WangWang ID or QQ number, then passes the
 * dialog's OK status and the address block's status on together.
 */
package com.dorratia.ecm.kittyhawk.contact.dialog;

import com.dorratia.base.swt.dialogs.UAInputDialog;
import com.dorratia.base.swt.dialogs.block.AbstractDialogBlock;
import com.dorratia.base.swt.dialogs.block.IDialogBlockListener;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.contact.dialog.block.ContactDetailsBlock;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.utils.ContactsUtils;
import com.dorratia.ecm.kittyhawk.ui.shipment.ShipmentAddressBlock;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ContactEditDialog extends UAInputDialog
{
	/**
	 * Null until doClearBeforeOpen replaces it with a fresh Contacts. okPressed writes the form
	 * into whatever object is held here, and getContact hands that same object back to the caller.
	 */
	private Contacts contact;
	private StringDialogField wangWangField;
	private StringDialogField msnField;
	private ShipmentAddressBlock shipmentBlock;
	/**
	 * Holds the address block's status from the latest validate run that passed the identity
	 * check.
	 */
	private IStatus blockStatus;
	private ContactDetailsBlock contactDetailsBlock;

	/**
	 * 创建一个添加或修改联系人的对话框
	 * @param parentShell 父窗口
	 * @param contact 要操作的联系人
	 */
	public ContactEditDialog(Shell parentShell, Contacts contact)
	{
		//如果contact为空，则为添加，否则为修改
		super(parentShell, contact == null, false);
		this.contact = contact;
	}

	public Contacts getContact()
	{
		return contact;
	}
	
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		// The title depends on whether contact is still null at the moment the shell is
		// configured: new contact versus edit.
		if (contact == null) shell.setText("新建联系人");
		else shell.setText("修改联系人信息");
	}
	
	protected Control createInputArea(Composite parent)
	{
		setTitle("联系人信息");
		setOKStatus("越多越准确的信息，能够帮助您对自己的客户群作更好的分析");
		
		Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
		GridLayoutFactory.swtDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		
		//共享的字段监听器
		IDialogFieldListener fieldListener = new IDialogFieldListener() {
			@Override
			public void dialogFieldChanged(DialogField field)
			{
				onFieldChanged(field);
			}
		};

		{
			Composite localComposite = new Composite(composite, SWT.NONE);
			// Each field below spans two of the five columns.
			GridLayoutFactory.fillDefaults().numColumns(5).applyTo(localComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(localComposite);

			wangWangField = new StringDialogField();
			wangWangField.setLabelText("旺旺");
			wangWangField.setDialogFieldListener(fieldListener);
			wangWangField.doFillIntoGrid(localComposite, 2, true);

			msnField = new StringDialogField();
			msnField.setLabelText("MSN");
			msnField.setDialogFieldListener(fieldListener);
			msnField.doFillIntoGrid(localComposite, 2, true);
		}
		{
			Composite localComposite = new Composite(composite, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(localComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(localComposite);

			// Both blocks share this listener, so any change inside either one re-runs validate.
			IDialogBlockListener dialogBlockListener = new IDialogBlockListener()
			{
				@Override
				public void dialogBlockChanged(AbstractDialogBlock dialogBlock) {
					validate();
				}
			};
			shipmentBlock = new ShipmentAddressBlock(dialogBlockListener, "联系方式和联系地址", false);
			shipmentBlock.createContents(localComposite);
			contactDetailsBlock = new ContactDetailsBlock(dialogBlockListener, null);
			contactDetailsBlock.createContents(localComposite);
		}
		return composite;
	}
	
	
	protected void postContentsCreated()
	{
		// Only an existing contact is copied into the widgets. Null ids become empty strings, and
		// every setter gets sync false; for the details block's comments, that loads the text
		// without raising a change.
		if (contact != null)
		{
			String wangWangId = StringUtil.nullToEmpty(contact.getWangWangId());
			wangWangField.setText(wangWangId, false);
			
			String msnId = StringUtil.nullToEmpty(contact.getMsnId());
			msnField.setText(msnId, false);
			
			// The contact's address values are turned into a ShipmentLocation for the block here
			// and turned back onto the contact in okPressed.
			ShipmentLocation shipmentLoc = ContactsUtils.createShipmentLocationFromContacts(contact);
			shipmentBlock.setData(shipmentLoc, false);
			
			contactDetailsBlock.setData(contact, false);
		}
	}
	
	@Override
	protected void doClearBeforeOpen()
	{
		contact = new Contacts();
	}
	
	@Override
	protected void okPressed()
	{
		// contact must be non-null here. All copying finishes before super.okPressed is reached,
		// so the caller sees the edited values.
		contact.setWangWangId(wangWangField.getText().trim());
		contact.setMsnId(msnField.getText().trim());
		ShipmentLocation loc = (ShipmentLocation) this.shipmentBlock.getData();
		ContactsUtils.setContactsPerShipmentLocation(loc, contact);
		// Overwrites QQ, email, gender, birthday, accuracy grade and comments with whatever the
		// block holds now, including values the user emptied.
		this.contactDetailsBlock.copyToContacts(contact);
		super.okPressed();
	}
	

	protected void onFieldChanged(DialogField field)
	{
		validate();
	}
	
	private void validate()
	{
		String wangWangId = wangWangField.getText().trim();
		
		String qqId = contactDetailsBlock.getQqId();
		String contactName = shipmentBlock.getContactName();
		// The three strings are joined so one emptiness check covers them. With WangWang "", QQ ""
		// and name "", the join is "" and the error is shown; a single non-empty value such as QQ
		// "12345" lets the check pass.
		if (StringUtil.isEmptyOrNull(wangWangId + qqId + contactName))
		{
			updateStatus(new StatusInfo(IStatus.ERROR, "未提供联系人的姓名、旺旺ID或者QQ号，必须提供其中一个") );
			return;
		}
		
		// Once identity is satisfied, the address block's own status is still reported alongside
		// the dialog's OK message.
		blockStatus = shipmentBlock.getBlockStatus();
		updateStatus(new IStatus[] { getOKStatus(), blockStatus }); 
	}
	
	
}
