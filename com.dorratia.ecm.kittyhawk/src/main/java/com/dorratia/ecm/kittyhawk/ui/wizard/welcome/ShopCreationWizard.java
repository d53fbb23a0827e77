/*
 * Three-page wizard that creates a shop: a welcome page, a shop details page and a shipping
 * address page. On finish it takes the shop from the details page; if an address was entered, it
 * first saves a shipper location through the service registry and attaches the saved result to the
 * shop. It then adds the shop, and on a rollback failure shows an error dialog and returns false
 * so the wizard stays open.
 */
package com.dorratia.ecm.kittyhawk.ui.wizard.welcome;

import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShipperLocationService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.ui.wizard.ShopWizardPage;
import com.dorratia.ecm.kittyhawk.ui.dialogs.ShipmentLocationWizardPage;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;
import com.dorratia.solarrcp.core.utils.RcpEnvUtil;

import javax.persistence.RollbackException;

import org.eclipse.jface.wizard.Wizard;

/**
 * 创建店铺的向导
 */
public class ShopCreationWizard extends Wizard {

	private WelcomePage welcomePage;
	private ShopWizardPage shopInfoPage;
	private ShipmentLocationWizardPage shipmentLocationPage;
	
	
	public ShopCreationWizard() {
		setWindowTitle("欢迎使用"+ RcpEnvUtil.getProductName());
	}

	/**
	 * Pages are shown in the order they are added here, welcome first.
	 */
	public void addPages() {
		welcomePage = new WelcomePage("welcomePage");
		addPage(welcomePage);
	
		shopInfoPage = new ShopWizardPage("shopInfo", true);
		addPage(shopInfoPage);

		shipmentLocationPage = new ShipmentLocationWizardPage(
				"shopDeliveryAddress", "发货地址", "发货地址将会打印在快递单上",false,true);
		addPage(shipmentLocationPage);
		
	}
	
	@Override
	public boolean performFinish() {
		
		Shop shop = shopInfoPage.getShop();
		//添加地址
		ShipmentLocation loc = shipmentLocationPage.getShipmentLocation();
		// A null location means no address was entered; the shop is then saved without a shipper
		// address.
		if (loc != null) {
			ShipperLocation shipperLoc=new ShipperLocation();
			// The entered location is wrapped in a new ShipperLocation, and the object returned by
			// add, not this one, is attached to the shop.
			shipperLoc.setLocationInfo(loc);
			
			// 发货地址须在店铺之前单独保存
			shop.setShipperAddress(((ShipperLocationService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShipperLocationService")).add(shipperLoc));
		}
		
		// Services are looked up by string key and cast, so a wrong key or type fails only at run
		// time.
		ShopService service=(ShopService)BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
		
		try {
			service.add(shop);
			return true;
		} catch (RollbackException e) {
			//异常处理
			RcpUIUtil.showException(getShell(),
					"com.dorratia.ecm.kittyhawk",
					"创建店铺",
					"店铺未能创建，请修改数据后重新提交",
					"可能是提交的数据超出了限制，请查看下面的详细信息", e);
		}
		// Reached only after a RollbackException; returning false keeps the user's input so it can
		// be corrected and resubmitted.
		return false;
	}
}
