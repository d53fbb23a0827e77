/*
 * Hosts a shop entry block as a wizard page and exposes the entered shop. Each block change
 * combines the page's base OK status with the block status; the most severe of the two is shown
 * and decides whether the page is complete. Title, description and banner image are set in
 * createControl rather than in the constructor.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.wizard;

import com.dorratia.base.swt.dialogs.block.AbstractDialogBlock;
import com.dorratia.base.swt.dialogs.block.IDialogBlockListener;
import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.base.swt.ui.StatusUtil;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.ui.orderline.ShopDialogBlock;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 新建店铺向导页，输入店铺信息
 * 
 */
public class ShopWizardPage extends WizardPage {

	/**
	 * Passed unchanged to the shop block, which decides its effect.
	 */
	private boolean lockDefaultShop;

	/**
	 * Null until createControl creates it; block changes after that combine it with the block
	 * status.
	 */
	private IStatus status = null;

	private ShopDialogBlock shopBlock;

	public ShopWizardPage(String pageName, boolean lockDefaultShop) {
		super(pageName);
		this.lockDefaultShop = lockDefaultShop;
	}

	/**
	 * Creates the top level control for this dialog page under the given parent
	 * composite.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(Composite parent) {
		String description = "请输入正确的店铺信息，以确保订单能够顺利地进行同步！";
		setTitle("新建店铺");
		setDescription(description);
		setImageDescriptor(ImageManager
				.getImageDescriptor("/icons/wizban/shop-wiz.png"));
		status = new StatusInfo(IStatus.OK, description);

		Composite container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		// Combining with the base status keeps the description shown while the block status is no
		// worse than OK.
		IDialogBlockListener blockListener = new IDialogBlockListener() {

			@Override
			public void dialogBlockChanged(AbstractDialogBlock block) {
				IStatus blockStatus = shopBlock.getBlockStatus();
				IStatus[] array = new IStatus[] { status, blockStatus };

				updateStatus(array);
			}
		};

		shopBlock = new ShopDialogBlock(blockListener, null, lockDefaultShop);
		Control control = shopBlock.createContents(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(control);

		setControl(container);
	}

	/**
	 * Moves focus into the block each time the page becomes visible, not only the first time.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			shopBlock.setFocus();
	}

	/**
	 * Returns the block's current data cast to Shop.
	 */
	public Shop getShop() {
		return (Shop) shopBlock.getData();
	}

	/**
	 * Shows the most severe status in the header; only an error leaves the page incomplete.
	 */
	private void updateStatus(IStatus[] status) {
		IStatus newStatus = StatusUtil.getMostSevere(status);
		StatusUtil.applyStatusToDisplay(this, newStatus);
		if (newStatus.matches(IStatus.ERROR)) {
			setPageComplete(false);
		} else {
			setPageComplete(true);
		}
	}

}
