/*
 * Shows the seller's registration details as styled read-only text and lets the user send them
 * through the default mail client or copy them to the clipboard. createControl builds the widgets
 * and must run first, since it creates infoText and sets mailReady through detectDesktop.
 * showRegistration fills infoText, and both links and sendOrCopy read that text back. sendByMail
 * sets mailSent only after the mail client opens, so a later sendOrCopy does not open a second
 * mail.
 */
package com.dorratia.ecm.kittyhawk.ui.registration;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.web.BrowserUtil;
import com.dorratia.ecm.kittyhawk.AppConstants;
import com.dorratia.solarrcp.core.license.registration.ShoppingCartSellerRegistrationCard;
import com.dorratia.solarrcp.core.utils.RcpEnvUtil;

import java.awt.Desktop;
import java.net.URI;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class RegistrationConfirmPage extends WizardPage {

	/**
	 * Built once in the constructor from the product name and used as the mailto subject.
	 */
	private String mailSubject;
	
	/**
	 * Assigned only by detectDesktop when AWT reports desktop support, and stays null otherwise.
	 */
	private Desktop desktop = null;
	private boolean mailReady = false;
	/**
	 * Set only after desktop.mail returns without an exception; sendOrCopy checks it so finishing
	 * the wizard does not open the mail client again.
	 */
	private boolean mailSent = false;

	/**
	 * Null until createControl runs; showRegistration replaces its whole text and styles each time
	 * it is called.
	 */
	StyledText infoText;

	protected RegistrationConfirmPage(String pageName) {
		super(pageName);
		setTitle("注册信息确认");
		setDescription("请检查以下的注册信息是否正确");
		
		mailSubject = RcpEnvUtil.getProductName() + " 注册申请";
	}

	@Override
	public void createControl(Composite parent) {

		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());

		// Every widget below is given this value as its horizontal span, so each one fills a full
		// row.
		int ncolumn = 2;
		GridLayout layout = new GridLayout();
		layout.numColumns = ncolumn;
		layout.verticalSpacing = 10;

		composite.setLayout(layout);

		setControl(composite);
		
		infoText = new StyledText(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
		infoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, ncolumn, 1));

		Link msgLink = new Link(composite, SWT.NONE);
		msgLink.setText("非常感谢您的支持，请将以上内容直接发送<a>电子邮件</a>给我们；\n或者<a>拷贝到剪贴板</a>中，通过网页版电子邮件或者QQ等方式发送给我们。");
		msgLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, ncolumn, 1));
		msgLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// For a Link selection the event text is the anchor's text, because these anchors
				// have no href; any other anchor, here only the clipboard one, falls through to
				// the else branch.
				if ("电子邮件".equalsIgnoreCase(e.text)){
					BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
						public void run() {
							sendByMail();
						}
					});
				} else {
					// Passing true shows a dialog confirming the copy, unlike the silent copy done
					// by sendOrCopy.
					copyToClipboard(infoText.getText(), true);
				}
			}
		});
		
		Label spacing = new Label(composite, SWT.NONE);
		spacing.setText("");
		spacing.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, ncolumn, 1));
		
		Link authorizationLink = new Link(composite, SWT.NONE);
		authorizationLink.setText("对注册仍有问题，请查看<a>授权说明</a>。");
		authorizationLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, ncolumn, 1));
		authorizationLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					@Override
					public void run() {
						BrowserUtil.openLinkExternal(AppConstants.LICENSE_INFO_URL);
					}
				});
			}

		});
		
		composite.pack();
		Dialog.applyDialogFont(composite);
		// The page needs no input, so it is complete as soon as it is built;
		// RegistrationWizard.canFinish still requires it to be the current page.
		setPageComplete(true);
		
		mailReady = detectDesktop();
	}
	
	/**
	 * 注册信息确认页要显示格式化的注册信息。
	 */
	public void showRegistration(ShoppingCartSellerRegistrationCard registrationCard) {
		// The header range covers "用户注册信息\n", which is 7 characters, so the details range starts
		// at offset 7 and runs to the end of the text.
		StyleRange[] aStyleRanges = null;
		if (true) {
			aStyleRanges = new StyleRange[2];

			Color textForeground = getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE);
			Color headerForeground = getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK);
			Color headerBackground = getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE);

			// Header
			int start = 0;
			String s = "用户注册信息\n";
			int length = s.length();
			int flag = SWT.BOLD;
			StyleRange titleStyle = new StyleRange(start, length, headerForeground, headerBackground, flag);
			titleStyle.underline = true;
			aStyleRanges[0] = titleStyle;

			// Details
			start += length;
			String infos = 
			"\n真实姓名：\t" + registrationCard.getCommonName() + 
			"\n联系电话：\t" + registrationCard.getPhone() +

			"\n电子邮箱：\t" + registrationCard.getEmail() + 
			"\n店铺网址：\t" + registrationCard.getShopUrl();
			
			StyleRange infosStyle = new StyleRange(start, infos.length(), textForeground, headerBackground);
			aStyleRanges[1] = infosStyle;
			
			start += infos.length();

			infoText.setText(s + infos);
			// The ranges must lie inside the current text, so the text is set before the style
			// ranges.
			infoText.setStyleRanges(aStyleRanges);			
		}		
	}
	
	/**
	 * Called when the wizard finishes. Without a desktop it copies the text silently, with a
	 * desktop it opens a mail once, and after a mail has been sent it does nothing.
	 */
	public void sendOrCopy() {
		if (!mailReady) {
			copyToClipboard(infoText.getText(), false);
		}else if (!mailSent){
			sendByMail();
		}
	}
	
	/**
	 * A new Clipboard is made and disposed on every call, so no clipboard handle is kept between
	 * calls.
	 */
	final void copyToClipboard(String clipText, boolean showSuccessIfNoDesktop) {
		final Clipboard cb = new Clipboard(getShell().getDisplay());

		Object[] datas = { clipText };
		Transfer[] transfers = { TextTransfer.getInstance() };
		cb.setContents(datas, transfers);            
		cb.dispose();

		if (showSuccessIfNoDesktop) {
			UAMessageDialog.openInformation(
					getShell(), 
					"拷贝注册信息", 
					"注册信息已拷贝到剪贴板中，您可以使用 Ctrl+V 粘贴到其它应用程序中。"
					);
		}
	}

	private boolean detectDesktop() {
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		}
		return desktop != null;
	}

	final void sendByMail() {
		if (!mailReady) {
			UAMessageDialog.openWarning(
					getShell(), 
					"不能直接发送电子邮件", 
					"无法打开电子邮件软件，请将注册信息拷贝到剪贴板，通过网页版电子邮件或者QQ等方式发送给我们！"
					);
			return;
		}

		// Open the default mail client with subject and body filled in.
		try {
			String sBody = infoText.getText();
			// The address, subject and body form the scheme-specific part; the three-argument URI
			// constructor quotes characters that are illegal in a URI, such as the spaces and line
			// breaks in the body.
			String urString = AppConstants.REGISTRATION_MAIL_ADDRESS + "?subject="+mailSubject+"&body="+sBody;

			URI mailto = new URI("mailto", urString, null);
			desktop.mail(mailto);
			
			mailSent = true;
		} catch (Exception ex) {
			UAMessageDialog.openError(
					getShell(), 
					"启动电子邮件软件出现问题", 
					"无法打开电子邮件软件，请将注册信息拷贝到剪贴板，通过网页版电子邮件或者QQ等方式发送给我们！"
					);
		}
	}
}
