/*
 * Lets the user create or edit one shipment address through a reusable ShipmentAddressBlock inside
 * a UAInputDialog. The constructor's location decides the mode and the default shell text.
 * postContentsCreated loads that location into the block, and each block change merges the
 * dialog's OK status with the block status. On OK, the block's data replaces shipmentLocation,
 * which getShipmentLocation returns.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderdialog;

import com.dorratia.base.swt.dialogs.UAInputDialog;
import com.dorratia.base.swt.dialogs.block.AbstractDialogBlock;
import com.dorratia.base.swt.dialogs.block.IDialogBlockListener;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.ui.shipment.ShipmentAddressBlock;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 编辑地址对话框。
 */
public class DeliveryLocationDialog extends UAInputDialog {

	// 地址信息块
	private ShipmentAddressBlock locationBlock;

	// 地址
	private ShipmentLocation shipmentLocation;

	// 标题
	private String title;

	/**
	 * 构造方法。
	 * 
	 * @param parentShell
	 * @param title
	 * @param shipmentLocation
	 */
	public DeliveryLocationDialog(Shell parentShell, String title, ShipmentLocation shipmentLocation) {
		// The second superclass flag is true only when no location is passed.
		super(parentShell, (shipmentLocation == null), false, true);
		this.shipmentLocation = shipmentLocation;
		this.title = title;
	}

	/**
	 * 获得地址。
	 * 
	 * @return
	 */
	public ShipmentLocation getShipmentLocation() {
		return shipmentLocation;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// An explicit title always wins. Otherwise a null location gives the "new address" text
		// and a non-null one gives the "edit address" text.
		if (title != null) {
			newShell.setText(title);
		} else {
			if (shipmentLocation == null) {
				newShell.setText("新建地址信息");
			} else {
				newShell.setText("修改地址信息");
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createInputArea(Composite parent) {

		setTitle("地址信息");
		setOKStatus("请输入地址信息！");

		// The listener is passed in at construction, so every edit in the block re-runs the status
		// check below.
		locationBlock = new ShipmentAddressBlock(createBlockListener(), null, false);
		return locationBlock.createContents(parent);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void postContentsCreated() {

		// With no location the block keeps its initial contents.
		if (shipmentLocation != null) {
			locationBlock.setData(shipmentLocation, false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {

		// After OK, the location passed to the constructor is replaced by the block's data. After
		// a cancel, the getter still returns the original object.
		shipmentLocation = (ShipmentLocation) locationBlock.getData();
		super.okPressed();
	}

	/**
	 * 对话框块监听器。
	 * 
	 * @return
	 */
	private IDialogBlockListener createBlockListener() {
		return new IDialogBlockListener() {

			/**
			 * {@inheritDoc}
			 */
			public void dialogBlockChanged(AbstractDialogBlock block) {

				// Both statuses go to updateStatus together, so the dialog reflects the block's
				// own validation alongside the general prompt.
				IStatus s1 = locationBlock.getBlockStatus();
				IStatus[] statuss = new IStatus[] { getOKStatus(), s1 };
				updateStatus(statuss);
			}
		};
	}

}
