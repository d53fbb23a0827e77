/*
 * A wizard page that wraps a ShipmentAddressBlock for editing a shipping address. Each change the
 * block reports calls updatePageStatus. That merges the page's description status with the block
 * status, shows the most severe one, and marks the page complete unless it is an error.
 * getShipmentLocation returns the block's data and relies on createControl having run first.
 */
package com.dorratia.ecm.kittyhawk.ui.dialogs;

import com.dorratia.base.swt.dialogs.block.AbstractDialogBlock;
import com.dorratia.base.swt.dialogs.block.IDialogBlockListener;
import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.base.swt.ui.StatusUtil;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.ui.shipment.ShipmentAddressBlock;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ShipmentLocationWizardPage extends WizardPage {
	
	private IStatus initialStatus;
	private String description;
	private boolean initiallyComplete;
	private boolean disableReturnTraverse;
	
	/* contents */
	private ShipmentAddressBlock shipmentAddressBlock;

	public ShipmentLocationWizardPage(String pageName, String title,
			String description, boolean initiallyComplete, boolean disableReturnTraverse) {
		super(pageName, title, null);
		this.initiallyComplete = initiallyComplete;
		this.description = description;
		this.disableReturnTraverse = disableReturnTraverse;
		// An OK status that carries the description, so the page shows its description while the
		// block has no problems.
		this.initialStatus = new StatusInfo(IStatus.OK, description);
	}

	@Override
	public void createControl(Composite parent) {
		setDescription(this.description);
		
		Composite top = new Composite(parent, SWT.NONE);
		
		GridLayoutFactory.swtDefaults().applyTo(top);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(top);
		
		IDialogBlockListener listener = new IDialogBlockListener() {
			
			@Override
			public void dialogBlockChanged(AbstractDialogBlock block) {
				updatePageStatus();
			}
		};
		
		shipmentAddressBlock = new ShipmentAddressBlock(listener,
				"店铺发货地址", initiallyComplete, disableReturnTraverse);
		shipmentAddressBlock.createContents(top);
		
		// Until the block reports a change, completeness comes only from the initiallyComplete
		// flag.
		setPageComplete(initiallyComplete);
		setControl(top);
	}
	
	@Override
	public void setVisible(boolean visible){
		super.setVisible(visible);
		
		if(visible){
			// Focus is moved into the address block each time the page is shown.
			shipmentAddressBlock.setFocus();
		}
	}

	protected void updatePageStatus() {
		IStatus addressBlockStatus = shipmentAddressBlock.getBlockStatus();
		IStatus ret = StatusUtil.getMostSevere(
				new IStatus [] { initialStatus, addressBlockStatus });
		
		StatusUtil.applyStatusToDisplay(this, ret);
		
		// Warning and info statuses still let the page complete; only an error blocks it.
		if(ret.matches(IStatus.ERROR)){
			setPageComplete(false);
		}else{
			setPageComplete(true);
		}
	}

	public ShipmentLocation getShipmentLocation() {
		Object data = shipmentAddressBlock.getData();
		// Data other than a ShipmentLocation would make the cast below throw ClassCastException.
		if(data == null) return null;
		return (ShipmentLocation)data;
	}
}
