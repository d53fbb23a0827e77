package com.dorratia.ecm.kittyhawk.ui.dialogs;

import com.dorratia.base.swt.dialogs.IUADialogConstants;
import com.dorratia.base.swt.ui.UAColors;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.base.swt.web.BrowserUtil;
import com.dorratia.ecm.kittyhawk.AppConstants;
import com.dorratia.solarrcp.core.utils.RcpEnvUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

@SuppressWarnings("restriction")
public class AboutDialog extends Dialog {
	public AboutDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("关于蓝湾示例科技");
	}

	@Override
	protected Control createContents(Composite parent) {
		
		// The banner is created first on parent, so it is laid out above the page group. Its
		// GridData fills the width but does not grab extra vertical space.
		createBannerArea(parent);

		// page group
        Composite pageGroup = new Composite(parent, SWT.NONE);
        // Margins and spacing are zero so the dialog area, separator strip and button bar sit
        // flush, and each keeps only the margins of its own layout.
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        pageGroup.setLayout(layout);
        pageGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The font must be applied before initializeDialogUnits, because the dialog-unit metrics
        // are measured from this control's font. Those metrics are later used for sizes such as
        // the button layout data.
        applyDialogFont(pageGroup);

        initializeDialogUnits(pageGroup);

        // The inherited fields are read by other Dialog methods, so they must be set here just as
        // the default createContents would set them.
        dialogArea = createDialogArea(pageGroup);
        buttonBar = createButtonBar(pageGroup);

		return pageGroup;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The inherited dialog-area composite is reused, so the labels and links below stack
		// inside its layout.
		Composite container = (Composite) super.createDialogArea(parent);

		String productName = RcpEnvUtil.getProductName();
		String productVersion = RcpEnvUtil.getProductVersion();
		String cpy = "\u00A9 2010 蓝湾示例科技有限公司  版权所有";
		
		Label lblAbout = new Label(container, SWT.LEFT | SWT.WRAP);
		// For example, name "X" and version "1.2" give "X， v1.2", with a full-width comma. A null
		// name or version would print as "null" through string concatenation.
		String mainLine = productName + "， " + "v" + productVersion; 
		lblAbout.setText(mainLine);
		lblAbout.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label lblCopy = new Label(container, SWT.LEFT | SWT.WRAP);
		lblCopy.setText(cpy);
		lblCopy.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Hyperlink linkWebsite = new Hyperlink(container, SWT.NONE);
		linkWebsite.setUnderlined(true);
		linkWebsite.setForeground(UAColors.DEFAULT_HYPERLINK_FOREGROUND);
		// The visible text and the href are the same URL. The listener reads the href back from
		// the event, so changing setHref alone changes the target.
		linkWebsite.setText(AppConstants.HOMEPAGE_URL);
		linkWebsite.setHref(AppConstants.HOMEPAGE_URL);
		linkWebsite.setToolTipText("蓝湾示例科技有限公司主页");

		linkWebsite.addHyperlinkListener(new HyperlinkAdapter() {
		
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// getHref returns Object, so it is cast back to the String set above.
				BrowserUtil.openLinkExternal((String) e.getHref());
			}
		});

		Hyperlink linkFeedback = new Hyperlink(container, SWT.NONE);
		linkFeedback.setUnderlined(true);
		linkFeedback.setForeground(UAColors.DEFAULT_HYPERLINK_FOREGROUND);
		linkFeedback.setText("意见反馈请点本链接");
		linkFeedback.setHref(AppConstants.FEEDBACK_URL);
		// The visible text is a prompt, so the tooltip shows the actual target URL.
		linkFeedback.setToolTipText(AppConstants.FEEDBACK_URL);

		linkFeedback.addHyperlinkListener(new HyperlinkAdapter() {
		
			@Override
			public void linkActivated(HyperlinkEvent e) {
				BrowserUtil.openLinkExternal((String) e.getHref());
			}
		});

		// Here parent is the page group passed in by createContents. This strip therefore lands
		// after the dialog area and before the button bar, which createContents adds next.
		Composite bottom = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		bottom.setLayoutData(gridData);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		bottom.setLayout(layout);
		
		// A horizontal separator line stretched across the full width.
		Label labelFill = new Label(bottom, SWT.SEPARATOR|SWT.HORIZONTAL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		labelFill.setLayoutData(gridData);
		
		return container;
	}

	/**
	 * Creates a full-width strip in the banner colour with zero margins, holding one image label.
	 */
	private Control createBannerArea(Composite parent) {
		Composite bannerArea = new Composite(parent, SWT.NONE);

		bannerArea.setBackground(UAColors.DEFAULT_BANNER_COLOR);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.verticalSpacing = 3;
		bannerArea.setLayout(layout);
		bannerArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label bannerImageLabel = new Label(bannerArea, SWT.LEFT);
		// The label gets the same background as the strip, so no default label colour shows around
		// the image.
		bannerImageLabel.setBackground(UAColors.DEFAULT_BANNER_COLOR);
		bannerImageLabel.setImage(UAUI.getImage("/images/about_banner.png"));

		return bannerArea;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Creates the only button. Passing true makes it the default button, so pressing Enter
		// triggers OK and closes the dialog.
		Button okButton = createButton(parent,
				IDialogConstants.OK_ID,
				IUADialogConstants.OK_LABEL, true);
		okButton.setImage(UAUI.getIcon("button-ok.png"));
		// This aligns the icon and text inside the button; it does not change the button's
		// position in the bar.
		okButton.setAlignment(SWT.RIGHT);
		// Keyboard focus goes to OK as soon as the dialog opens.
		okButton.forceFocus();
		setButtonLayoutData(okButton);
	}
}
