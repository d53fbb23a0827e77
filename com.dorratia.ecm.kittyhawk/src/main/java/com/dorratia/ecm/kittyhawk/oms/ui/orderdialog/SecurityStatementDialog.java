/*
 * Shows a read-only notice explaining how saved shop login details are protected, under a title
 * area with a heading, a warning message and an image. createDialogArea builds a disabled,
 * wrapping StyledText between two separators. postContentsCreated then appends the notice text and
 * styles it. The heading is bolded and centred, and every following line is indented. Styling is
 * applied by character offsets and line indices, so it has to happen after the text it targets is
 * appended.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderdialog;

import com.dorratia.base.swt.dialogs.UATitleAreaDialog;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 登录信息安全性说明对话框。
 */
public class SecurityStatementDialog extends UATitleAreaDialog {

	// 显示文本
	private StyledText noticeText;

	/**
	 * 构造方法。
	 * 
	 * @param parent
	 */
	public SecurityStatementDialog(Shell parent) {
		super(parent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("信息安全");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		setTitle("登录信息安全性说明");
		setMessage("绝对不要在与他人共用或者公共的计算机上保存登录信息");
		setTitleImage(ImageManager.getImage("/icons/wizban/security-wiz.png"));

		Label lineLabel = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(lineLabel);

		Composite notice = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(notice);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(notice);

		// The list background is set explicitly so the disabled text area does not take on another
		// background.
		Color background = notice.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);

		noticeText = new StyledText(notice, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		// The 450-pixel width hint fixes the wrap width, so the text grows downward instead of
		// widening the dialog.
		GridDataFactory.fillDefaults().hint(450, SWT.DEFAULT).grab(true, true).applyTo(noticeText);
		noticeText.setLineSpacing(5);
		// Disabling the text stops the user from focusing or selecting in the notice.
		noticeText.setEnabled(false);
		noticeText.setBackground(background);

		DialogField.createSeparator(parent, 1, 256);

		return notice;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void postContentsCreated() {
		// The text starts empty, so oldLength is 0. For a heading of N characters, the bold range
		// becomes (0, N) and covers only the heading.
		int oldLength = noticeText.getText().length();
		noticeText.append("本软件采用了多重加密的方式来提升网店登录信息的安全性");
		noticeText.setStyleRange(new StyleRange(oldLength, noticeText.getText().length() - oldLength, null, null,
				SWT.BOLD));
		noticeText.setLineAlignment(0, 1, SWT.CENTER);
		// Two newlines end the current line and leave an empty line between paragraphs.
		noticeText.append("\n");
		noticeText.append("\n");

		noticeText
				.append("【加密原理】底层基于Windows的DPAPI安全机制，管理与当前计算机的当前登录用户相绑定的信任状；再通过该信任状，采用PBEWithMD5AndDES算法对密码的每个比特进行加密。");
		noticeText.append("\n");
		noticeText.append("\n");
		noticeText
				.append("这样，只有在本机上通过本软件加密数据的计算机用户，才能解密数据。您如果更换了计算机，或者更换了计算机的登录用户，或者更改了计算机登录用户的一些信息，或者重装了系统，都需要重新输入店铺登录密码，进行重新加密后才能正常使用。");
		noticeText.append("\n");
		noticeText.append("\n");
		noticeText.append("另外，采用了密码与登录名隔离存放的策略，有效避免登录信息地同时泄露。");
		noticeText.append("\n");
		noticeText.append("\n");
		noticeText.append("安全提示：请作好您的计算机信息安全日常防护措施，形成良好的信息安全防范意识。");
		noticeText.setLineIndent(1, 8, 20);
	}
}
