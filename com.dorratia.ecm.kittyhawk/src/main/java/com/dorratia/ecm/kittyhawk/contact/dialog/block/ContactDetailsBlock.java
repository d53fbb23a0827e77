/*
 * Builds and binds the contact-details section of a dialog: QQ, email, gender, birthday with an
 * accuracy grade, and free-text comments, laid out in a six-column grid. modelToView copies a
 * Contacts object into the widgets, and viewToModel reads them back into a new Contacts.
 * copyToContacts moves those values onto an existing object. Every field edit, birthday selection
 * or focus loss, and comment change funnels into onFieldChanged and then dialogBlockChanged.
 * createContents must run before any setter or getter, since it creates every widget they use.
 */
package com.dorratia.ecm.kittyhawk.contact.dialog.block;

import com.dorratia.base.swt.dialogs.block.AbstractDialogBlock;
import com.dorratia.base.swt.dialogs.block.IDialogBlockListener;
import com.dorratia.base.swt.dialogs.dialogfields.ComboDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.common.Gender;
import com.dorratia.ecm.kittyhawk.model.crm.BirthdayAccuracyGrade;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;

import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ContactDetailsBlock extends AbstractDialogBlock
{
	private StringDialogField qqField;
	private StringDialogField emailField;
	private ComboDialogField genderField;
	private CDateTime birthdayPicker;
	private ComboDialogField accuracyField;
	private Text commentsText;

	/**
	 * Reports birthday picker changes, since the picker is not a DialogField and has no
	 * IDialogFieldListener.
	 */
	private ContactDetailsBlock.ChangeTriggerListener changeTrigger;
	/**
	 * Kept in a field so modelToView can detach and reattach it around a silent text load.
	 */
	private ModifyListener commentsListener;
	
	
	public ContactDetailsBlock(IDialogBlockListener dialogBlockListener, String blockTitle)
	{
		super(dialogBlockListener, blockTitle, true);
	}

	
	@Override
	public Control createContents(Composite parent)
	{
		setShell(parent.getShell());
		PixelConverter converter = new PixelConverter(parent);

		// Row arithmetic on six columns. QQ, email and gender take two each. The birthday label
		// and picker take one each, plus two for accuracy and two of empty space. The comments
		// label takes one and its text the other five.
		int columns = 6;
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = converter.convertVerticalDLUsToPixels(7);
		layout.marginWidth = converter.convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = converter.convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = converter.convertHorizontalDLUsToPixels(4);
		layout.numColumns = columns;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		IDialogFieldListener listener = new FieldChangeListener();
		
		qqField = new StringDialogField();
		qqField.setLabelText("QQ");
		qqField.setDialogFieldListener(listener);
		qqField.doFillIntoGrid(composite, 2, true);

		emailField = new StringDialogField();
		emailField.setLabelText("电子邮件");
		emailField.setDialogFieldListener(listener);
		emailField.doFillIntoGrid(composite, 2, true);
		
		genderField = new ComboDialogField( SWT.BORDER | SWT.READ_ONLY);
		genderField.setLabelText("性别");
		genderField.setDialogFieldListener(listener);
		genderField.doFillIntoGrid(composite, 2);
		Combo combo = genderField.getComboControl(composite);
		// Each description is inserted at its enum ordinal, so combo index equals ordinal.
		// modelToView selects by ordinal and viewToModel indexes Gender.values() by the selection,
		// and both rely on this.
		for (Gender gender : Gender.values())
		{
			combo.add(gender.getDesc(), gender.ordinal());
		}
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("生日");
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		birthdayPicker = new CDateTime(composite, 4227075);
		birthdayPicker.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		changeTrigger = new ChangeTriggerListener();
		birthdayPicker.addFocusListener(changeTrigger);
		birthdayPicker.addSelectionListener(changeTrigger);

		
		accuracyField = new ComboDialogField( SWT.BORDER | SWT.READ_ONLY);
		accuracyField.setLabelText("信息准确度");
		accuracyField.setDialogFieldListener(listener);
		accuracyField.doFillIntoGrid(composite, 2);
		Combo accuracyCombo = accuracyField.getComboControl(composite);
		// Same index-equals-ordinal rule as the gender combo.
		for (BirthdayAccuracyGrade g : BirthdayAccuracyGrade.values())
		{
			accuracyCombo.add(g.getDesc(), g.ordinal());
		}
		
		// Pads the second row out to six columns so the comments start on a fresh row.
		DialogField.createEmptySpace(composite, 2);
		
		//加评论
		Label commentsLabel = new Label(composite, SWT.NONE);
		commentsLabel.setText("备注");
		commentsLabel.setToolTipText("关于该客户的其他信息");
		commentsLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		commentsText = new Text(composite, SWT.MULTI | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = columns - 1;
		// Spanning five grid rows gives the multi-line comment box extra height.
		gd.verticalSpan = 5;
		commentsText.setLayoutData(gd );
		commentsListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The comment box is a plain Text with no DialogField behind it, so null is
				// passed.
				onFieldChanged((DialogField) null);
			}
		};
		commentsText.addModifyListener(commentsListener);
		
		Dialog.applyDialogFont(composite);
		return composite;
	}

	public void setQqId(String qqId, boolean enabled)
	{
		String s = StringUtil.nullToEmpty(qqId);
		// Unlike modelToView, this setter passes no sync flag to setText.
		qqField.setText(s);
		qqField.setEnabled( enabled );
	}
	
	public String getQqId()
	{
		// Trimmed, so a value of only spaces counts as empty in ContactEditDialog.validate.
		return qqField.getText().trim();
	}
	
	public void enableQqField()
	{
		qqField.setEnabled(true);
	}
	
	
	private void clearFields()
	{
		qqField.setText("");
		emailField.setText("");
		genderField.clearSelection(true);
		birthdayPicker.setSelection(null);
		accuracyField.clearSelection(true);
		// The comment listener stays attached here, so clearing the text raises a change
		// notification.
		commentsText.setText("");
	}
	
	
	@Override
	protected void modelToView(Object object, boolean sync)
	{
		// A null model first clears every widget, then reaches the type check below, which returns
		// because null is not a Contacts.
		if (object == null) clearFields();
		
		if (!(object instanceof Contacts)) return;
		Contacts c = (Contacts) object;
		
		String qqId = StringUtil.nullToEmpty(c.getQqId());
		qqField.setText(qqId, sync);
		
		String email = StringUtil.nullToEmpty(c.getEmail());
		emailField.setText(email, sync);
		
		Gender g = c.getGender();
		// A missing gender or grade clears the combo rather than leaving an earlier selection
		// showing.
		if (g != null) genderField.selectItem(g.ordinal(), sync);
		else genderField.clearSelection(sync);
		
		Date birthday = c.getBirthday();
		if (birthday != null) birthdayPicker.setSelection(birthday);
		else birthdayPicker.setSelection(null);
		
		BirthdayAccuracyGrade accuracyGrade = c.getBirthdayAccuracyGrade();
		if (accuracyGrade != null) accuracyField.selectItem(accuracyGrade.ordinal(), sync);
		else accuracyField.clearSelection(sync);
		
		// SWT raises a modify event on setText. With sync false the listener is removed for the
		// call, so loading comments does not report a change.
		if (!sync) commentsText.removeModifyListener(commentsListener);
		String comments = StringUtil.nullToEmpty(c.getComments());
		commentsText.setText(comments);
		if (!sync) commentsText.addModifyListener(commentsListener);
	}

	
	@Override
	protected Object viewToModel()
	{
		Contacts contact = new Contacts();
		contact.setQqId(qqField.getText().trim());
		contact.setEmail(emailField.getText().trim());
		
		// -1 means nothing is selected, so gender is left as a fresh Contacts holds it. Index 1,
		// for example, maps to Gender.values()[1] because of the ordinal-ordered combo.
		int selectedIndex = genderField.getSelectionIndex();
		if (selectedIndex > -1)
		{
			Gender gender = Gender.values()[selectedIndex];
			contact.setGender(gender);
		}

		Date birthday = birthdayPicker.getSelection();
		contact.setBirthday(birthday);
		
		selectedIndex = accuracyField.getSelectionIndex();
		if (selectedIndex > -1)
		{
			BirthdayAccuracyGrade accuracyGrade = BirthdayAccuracyGrade.values()[selectedIndex];
			contact.setBirthdayAccuracyGrade(accuracyGrade);
		}
		
		contact.setComments(commentsText.getText().trim());
		return contact;
	}

	
	public void copyToContacts(Contacts contact)
	{
		// Reads the widgets into a throwaway Contacts and copies only the detail fields, so the
		// target's other properties, such as name or address, are untouched.
		Contacts c = (Contacts) viewToModel();
		contact.setQqId(c.getQqId());
		contact.setEmail(c.getEmail());
		contact.setGender(c.getGender());
		contact.setBirthday(c.getBirthday());
		contact.setBirthdayAccuracyGrade(c.getBirthdayAccuracyGrade());
		contact.setComments(c.getComments());
	}
	
	public void onFieldChanged(DialogField field)
	{
		// Single path for every change source in this block: dialog fields, the birthday picker
		// and the comment box.
		dialogBlockChanged();
	}

	private class FieldChangeListener implements IDialogFieldListener
	{
		@Override
		public void dialogFieldChanged(DialogField field)
		{
			onFieldChanged(field);
		}
	}

	/**
	 * Selection, default selection and focus loss all count as a change, so picker edits are
	 * reported even when the user just moves focus away.
	 */
	private class ChangeTriggerListener extends FocusAdapter implements SelectionListener
	{
		@Override
		public void widgetDefaultSelected(SelectionEvent e)
		{
			onFieldChanged( (DialogField) null );
		}

		@Override
		public void widgetSelected(SelectionEvent e)
		{
			onFieldChanged( (DialogField) null );
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			onFieldChanged( (DialogField) null );
		}
	}
}
