/*
 * Runs a two-page wizard that registers a new sales order: the contacts page, then the trade page.
 * Moving to the trade page passes the order date forward. Finishing builds an order awaiting
 * payment, lets each page fill it and saves it through the order service; a limit-reached
 * exception is reported in an information dialog.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.wizard;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.ecm.kittyhawk.core.services.LimitationReachedException;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderType;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.messages.Messages;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;

import java.util.Date;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * 订单向导
 * 
 */
public class SalesOrderWizard extends Wizard {

	private ContactsAddressWizardPage contactsPage;

	private SalesOrderTradeWizardPage tradePage;

	public SalesOrderWizard() {
		super();
		setWindowTitle("登记新订单");
	}

	public void addPages() {
		contactsPage = new ContactsAddressWizardPage("客户联系方式");
		addPage(contactsPage);

		tradePage = new SalesOrderTradeWizardPage("交易信息");
		addPage(tradePage);
	}

	/**
	 * Copies the date each time the trade page is about to be shown, so a date changed on the
	 * first page still reaches it.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);

		if (nextPage == tradePage) {
			Date orderDate = contactsPage.getOrderDate();
			tradePage.setOrderDate(orderDate);
		}

		return nextPage;
	}

	public boolean performFinish() {
		final SalesOrder order = new SalesOrder();
		order.setOrderStatus(SalesOrderStatus.AWAITING_PAYMENT);
		order.setOrderType(SalesOrderType.NORMAL_ORDER);

		// The contacts page fills the order first, then the trade page adds its part.
		contactsPage.fillOrder(order);
		tradePage.loadOrder(order);

		SalesOrderService orderService = (SalesOrderService) BizServiceRegistry
				.get("com.dorratia.ecm.oms.SalesOrderService");

		try {
			orderService.add(order);
		} catch (LimitationReachedException e) {
			UAMessageDialog
					.openInformation(
							getShell(),
							Messages.limitReachedTitle,
							null,
							Messages.limitReachedHeading
									+ Messages.limitReachedMessage);
		}

		return true;
	}

	/**
	 * Finish is offered only while the trade page is showing, even when every page is complete.
	 */
	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (super.canFinish() && currentPage == tradePage)
			return true;

		return false;
	}

}
