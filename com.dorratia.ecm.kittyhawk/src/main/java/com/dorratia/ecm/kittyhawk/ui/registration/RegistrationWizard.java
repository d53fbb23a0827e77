/*
 * Runs a two-page registration wizard: the user fills in seller details, then a confirm page shows
 * them and finishing sends or copies them. getNextPage rebuilds the card whenever the confirm page
 * is reached, so edits made after going back are shown. canFinish allows finishing only on the
 * confirm page.
 */
package com.dorratia.ecm.kittyhawk.ui.registration;

import com.dorratia.solarrcp.core.license.registration.ShoppingCartSellerRegistrationCard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class RegistrationWizard extends Wizard {
	
	private SellerRegistrationPage userPage;
	private RegistrationConfirmPage confirmPage;

	public RegistrationWizard() {
        setWindowTitle("填写注册信息");
	}

	@Override
	public void addPages() {
		userPage = new SellerRegistrationPage("用户注册信息");
		addPage(userPage);

		confirmPage = new RegistrationConfirmPage("注册信息确认");
		addPage(confirmPage);
	}
	
	public ShoppingCartSellerRegistrationCard getRegistrationCard() {
		return userPage.buildCard();
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage p = super.getNextPage(page);
		// Done on every move to the confirm page, not just the first, so the text never shows
		// stale values.
		if (p == confirmPage) {
			confirmPage.showRegistration(getRegistrationCard());
		}
		return p;
	}

	@Override
    public boolean performFinish() {		
		confirmPage.sendOrCopy();
		return true;
	}
	
	/**
	 * 只有在注册信息确认页才能完成向导。
	 */
	@Override
	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (super.canFinish() && currentPage == confirmPage) {
			return true;
		}
		return false;
	}
}
