/*
 * Collects an authorization code for a given software identification code. The title area shows
 * decoded strings and the product name. The body holds how-to-register instructions with a link to
 * the license statement, a registration group with the read-only software code, a copy button and
 * the auth-code field, and a closing hint. Each edit runs validateInput, which combines the fixed
 * OK status with the field's validator status. okPressed then checks the format before closing,
 * and callers read the accepted code through getAuthCode.
 */
package com.dorratia.ecm.kittyhawk.ui.dialogs;

import com.dorratia.base.swt.dialogs.UAInputDialog;
import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.base.swt.fieldvalidator.NonEmptyFieldStatusValidator;
import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.base.swt.ui.StatusUtil;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.base.swt.web.BrowserUtil;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.AppConstants;
import com.dorratia.ecm.kittyhawk.util.codec.EncodedStringDecoder;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;
import com.dorratia.solarrcp.core.utils.RcpEnvUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class RegistrationDialog extends UAInputDialog {
	
	private FormToolkit formToolkit;

	private Text softwareCodeText;
	private StringDialogField authCodeField;
	/**
	 * softwareCode is set at construction and then only displayed and copied. authCode stays null
	 * until OK is pressed.
	 */
	private String softwareCode;
	private String authCode;
	private CLabel hintLabel;
	
	private static final String okStatusMessage = new EncodedStringDecoder(
	          new long[] { -4438232219892257928L, -5170032578110846934L, -6178150272932453651L, -5278566709269369496L, 5562319371637847422L, 6865129640422003358L, -8151923268120049397L, 4908594412546841040L, 4698744149935324281L, 8818418286568604480L, -7606941430244800499L, -5354251390586730177L }
	       ).toString();
	
	private static final String dialogTitle = new EncodedStringDecoder(
				new long[] { -2853153749654966973L, 4060529215006083187L, -2743234828224340196L }
				).toString();
	
	private static final String titlePrefix =  new EncodedStringDecoder(
				new long[] { 3172073075111113502L, 5695849266988167637L }
				).toString();

	public RegistrationDialog(Shell parentShell, String softwareCode) {
		super(parentShell, true, false, false);
		this.softwareCode = softwareCode;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(dialogTitle);
	}

	@Override
	protected Control createInputArea(Composite parent) {
		// The title is the decoded prefix followed by the product name from the RCP environment.
		setTitle(titlePrefix + RcpEnvUtil.getProductName());
		// This message becomes the OK status that validateInput later merges with the field status
		// through getOKStatus.
		setOKStatus(okStatusMessage);
		setTitleImage(ImageManager.getImage("/icons/wizban/login-wiz.png"));

		formToolkit = new FormToolkit(parent.getDisplay());
		
		Composite forms = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(forms);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(forms);
		
		Group formsGroup = new Group(forms, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(formsGroup);
		GridDataFactory.fillDefaults().grab(true, false)
			.span(2, 1).applyTo(formsGroup);
		formsGroup.setText("如何注册？");
		
		FormText label = formToolkit.createFormText(formsGroup, true);
		label.setBackground(formsGroup.getBackground());
		GridDataFactory.fillDefaults().applyTo(label);
		// Tags are parsed and URLs are not expanded. The link's href is the fixed token
		// "licStatement", not the URL, and the listener below maps the token to the real address.
		label.setText("<form>" +
				"<p>1. 购买方式及授权声明，详见官方网站<a href=\"licStatement\">" + AppConstants.LICENSE_STATEMENT_URL + "</a>。" + "</p>" +
				"<p>2. 在完成付款后，您将会获得一个【授权码】。" + "</p>" +
				"<p>3. 您收到授权码后，将其复制到下面授权码的输入框内，点击\"确定\"按键即可完成注册。" + "</p>" +
				"<br></br>" +
				"<p>* " + " 注册时，请确保您的计算机正确连接到互联网。" + "</p>" + 
				"</form>", true, false);
		
		label.addHyperlinkListener(new HyperlinkAdapter() {
			
			@Override
			public void linkActivated(HyperlinkEvent event) {
				// The href is compared to the token without regard to case; any other href does
				// nothing.
				if (StringUtil.equalsIgnoreCase(
						(String) event.getHref(), "licStatement")){
					BrowserUtil.openLinkExternal(AppConstants.LICENSE_STATEMENT_URL);
				}
			}
		});
		
		// Adds an empty spacer row across both columns of forms.
		DialogField.createEmptySpace(forms, 2);

		// Three columns let the label, the read-only text and the copy button share one row. The
		// auth-code field is spread across the same three cells.
		int columns = 3;
		Group normalGroup = new Group(forms, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(columns).applyTo(normalGroup);
		GridDataFactory.fillDefaults().grab(true, false)
			.span(2, 1).applyTo(normalGroup);
		normalGroup.setText("注册");
		
		Label softwareCodeLabel = new Label(normalGroup, SWT.NONE);
		softwareCodeLabel.setText("软件识别码：");
		GridDataFactory.fillDefaults()
			.applyTo(softwareCodeLabel);

		softwareCodeText = new Text(normalGroup, SWT.BORDER);
		// SWT Text.setText rejects null, so the constructor's softwareCode must not be null.
		softwareCodeText.setText(softwareCode);
		softwareCodeText.setEditable(false);
		GridDataFactory.fillDefaults()
			.grab(true, false).applyTo(softwareCodeText);
		
		Button softwareCodeButton = new Button(normalGroup, SWT.PUSH);
		softwareCodeButton.setText("拷贝识别码");
		GridDataFactory.fillDefaults()
			.applyTo(softwareCodeButton);
		softwareCodeButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the constructor value rather than the widget text; the two match because
				// the widget is read-only.
				RcpUIUtil.copyToClipboard(softwareCode);
				UAMessageDialog.openInformation(getShell(), "拷贝软件识别码", "软件识别码已拷贝到剪贴板中，您可以使用 Ctrl+V 粘贴到其它应用程序中。");
			}
		});
		
		authCodeField = new StringDialogField();
		authCodeField.setLabelText("授权码：");
		authCodeField.setFieldValidator(
				NonEmptyFieldStatusValidator.INSTANCE);
		// Every change to the field revalidates, so the status area tracks the input as it is
		// typed.
		authCodeField.setDialogFieldListener(new IDialogFieldListener() {
			
			@Override
			public void dialogFieldChanged(DialogField field) {
				validateInput();
			}
		});
		authCodeField.doFillIntoGrid(normalGroup, columns, true);
		authCodeField.setTraverseReturnToTab(false);
		
		
		hintLabel = new CLabel(forms, SWT.LEFT);
		GridDataFactory.fillDefaults().grab(true, false)
			.span(2, 1).applyTo(hintLabel);
		hintLabel.setImage(UAUI.getIcon("information.png"));
		hintLabel.setText("在购买时，请将上面的【软件识别码】发送给我们。为避免出错，建议使用上面的拷贝按键。");
		
		return forms;
	}

	@Override
	protected void postContentsCreated() {
		// Focus starts on the auth-code field so a copied code can be pasted at once.
		authCodeField.setFocus();
	}

	@Override
	protected void okPressed() {
		// The text is stored before it is checked, so after a rejected attempt getAuthCode returns
		// the rejected text.
		authCode = authCodeField.getText();
		if(!isValidAuthCode(authCode)){
			// On a bad format, an error status is shown and the dialog stays open. super.okPressed
			// is not reached.
			StatusUtil.applyStatusToDisplay(this, new StatusInfo(
					IStatus.ERROR, "授权码不正确，请重新输入"));
			authCodeField.setFocus();
			return;
		}
		super.okPressed();
	}

	/**
	 * @return the authCode
	 */
	public String getAuthCode() {
		return authCode;
	}
	
	protected void validateInput(){
		// The field's status comes from its NonEmptyFieldStatusValidator. It is combined with the
		// fixed OK status through updateStatus.
		IStatus status = authCodeField.getFieldStatus();
		updateStatus(
				new IStatus []{ 
						getOKStatus(), 
						status});
	}
	
	// an auth code consists of five dash-separated segments
	private boolean isValidAuthCode(String authCode){
		// Null or empty input fails before split is called.
		if(StringUtil.isEmptyOrNull(authCode)) return false;
		// Only the segment count is checked, not what each segment contains.
		// "AAAA-BBBB-CCCC-DDDD-EEEE" splits into 5 and passes. "A--B-C-D" also gives 5, because
		// empty middle segments are kept. "A-B-C-D-" gives 4, because split drops trailing empty
		// strings.
		String [] segments = authCode.split("-");
		if(segments.length != 5) return false;
		return true;
	}

}
