/*
 * Two-page wizard that creates a shop from a details page and a shipping-address page, saving
 * through services looked up in BizServiceRegistry by id. The caller's firstShop flag is handed to
 * both pages when addPages runs. On finish, an entered address is stored first and the returned
 * ShipperLocation is set on the shop before the shop is added. A RollbackException from adding the
 * shop is shown in an exception dialog.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.wizard;

import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShipperLocationService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.ui.dialogs.ShipmentLocationWizardPage;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;

import javax.persistence.RollbackException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewShopWizard extends Wizard implements INewWizard {

	private ShopWizardPage shopInfoPage;
	private ShipmentLocationWizardPage addressPage;
	private boolean firstShop;

	/**
	 * The flag is only read in addPages, so it has to be given here, before the pages exist.
	 */
	public NewShopWizard(boolean firstShop) {
		setWindowTitle("新建店铺");
		this.firstShop = firstShop;
	}

	@Override
	public void addPages() {
		shopInfoPage = new ShopWizardPage("shopInfo", firstShop);
		addPage(shopInfoPage);

		// The address page receives the inverse of the firstShop flag given to the shop info page.
		addressPage = new ShipmentLocationWizardPage("shopDeliveryAddress", "发货地址",
				"发货地址将会打印在快递单上", !firstShop, true);
		addPage(addressPage);
	}

	@Override
	public boolean performFinish() {
		Shop shop = shopInfoPage.getShop();
		ShipmentLocation location = addressPage.getShipmentLocation();
		// A null location skips address creation, and the shop is added without a shipper address.
		if (location != null) {
			ShipperLocation shippingAddress = new ShipperLocation();
			shippingAddress.setLocationInfo(location);
			// 发货地址须在店铺之前单独保存
			shop.setShipperAddress(((ShipperLocationService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShipperLocationService")).add(shippingAddress));
		}
		ShopService shopService = (ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
		try {
			shopService.add(shop);
		} catch (RollbackException e) {
			RcpUIUtil.showException(this.getShell(), "com.dorratia.ecm.kittyhawk", "新建店铺",
					"提交的店铺数据未能存储进数据库", "可能是提交的数据超出了限制，请查看下面的详细信息", e);
			return false;
		}
		// True is returned only when the shop was saved; after a rollback the wizard stays open.
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
}
