/*
 * Lets the user pick one shipper location from a list, and add, edit or delete locations in place.
 * The list is loaded from ShipperLocationService in the constructor and shown through an array
 * content provider. Selection changes update selectedLocation and the enabled state of the
 * buttons. Add and edit open a DeliveryLocationDialog, and delete asks for confirmation and checks
 * usage first. Each change then goes through applyLocationChange, which calls the service and
 * reloads the whole list, clearing the selection. On OK, the selected location becomes the single
 * selection result.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderdialog;

import com.dorratia.base.swt.dialogs.IUADialogConstants;
import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShipperLocationService;
import com.dorratia.ecm.kittyhawk.oms.ui.list.ShipperLocationListViewer;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;

import java.util.List;

import javax.persistence.RollbackException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * 发货地址选择对话框。
 */
public class ShipperLocationSelectDialog extends SelectionDialog {

	private ShipperLocationListViewer locationViewer;

	private Button addButton;
	private Button editButton;
	private Button deleteButton;

	/**
	 * Replaced wholesale by reloadLocations after every add, edit or delete. It is never updated
	 * item by item.
	 */
	private List<ShipperLocation> locations = null;

	// 选中项
	private ShipperLocation selectedLocation = null;

	private ShipperLocationService locationService;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 */
	public ShipperLocationSelectDialog(Shell parentShell) {
		super(parentShell);
		setTitle("选择发货地址");
		setMessage("发货地址列表");

		locationService = ((ShipperLocationService) BizServiceRegistry
				.get("com.dorratia.ecm.oms.ShipperLocationService"));
		// The list is fetched before any widget exists. createDialogArea only hands it to the
		// viewer.
		locations = locationService.getAllEntities();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		// The first column holds the list and the second holds the button column. The message
		// label spans both.
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		dialogArea.setLayout(gl);

		// Dialog units must be initialised before setButtonLayoutData, which converts them to
		// pixels for the side buttons.
		initializeDialogUnits(dialogArea);

		Label messageLabel = createMessageArea(dialogArea);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(messageLabel);

		locationViewer = new ShipperLocationListViewer(dialogArea, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL);
		locationViewer.alternateColor(false);
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 200).applyTo(locationViewer.getControl());
		locationViewer.setContentProvider(new ArrayContentProvider());
		locationViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			/**
			 * {@inheritDoc}
			 */
			public void selectionChanged(SelectionChangedEvent event) {
				// A null selection, or a first element that is not a ShipperLocation, clears
				// selectedLocation. The buttons are then disabled below.
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if (selection != null) {
					Object selectItem = selection.getFirstElement();
					if (selectItem instanceof ShipperLocation) {
						selectedLocation = (ShipperLocation) selectItem;
					} else {
						selectedLocation = null;
					}
				} else {
					selectedLocation = null;
				}
				updateButtonStates();
			}
		});
		// The viewer is given an array copy of the list, so reloading means calling setInput again
		// with the new list.
		locationViewer.setInput(locations.toArray());

		Composite buttonComposite = createButtonArea(dialogArea);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(buttonComposite);

		dialogArea.pack();
		Dialog.applyDialogFont(dialogArea);

		return dialogArea;
	}

	/**
	 * 创建按钮区域。
	 * 
	 * @param parent
	 * @return
	 */
	private Composite createButtonArea(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setFont(parent.getFont());

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonComposite.setLayout(layout);

		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setFont(buttonComposite.getFont());
		addButton.setText("新建...");
		setButtonLayoutData(addButton);
		addButton.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 */
			public void widgetSelected(SelectionEvent event) {
				// A null title and a null location put the address dialog in new mode, with the
				// "new address" shell text.
				DeliveryLocationDialog dialog = new DeliveryLocationDialog(getShell(), null, null);
				if (dialog.open() == Window.OK) {
					ShipmentLocation newLocation = dialog.getShipmentLocation();
					// The entered address is wrapped in a new ShipperLocation, because the service
					// works on shipper locations, not bare addresses.
					ShipperLocation addedLocation = new ShipperLocation();
					addedLocation.setLocationInfo(newLocation);

					// 1：新增
					applyLocationChange(addedLocation, 1);
				}
			}
		});

		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setFont(buttonComposite.getFont());
		editButton.setText("修改...");
		setButtonLayoutData(editButton);
		editButton.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 */
			public void widgetSelected(SelectionEvent event) {
				// selectedLocation is non-null here, because updateButtonStates enables this
				// button only when there is a selection.
				DeliveryLocationDialog dialog = new DeliveryLocationDialog(getShell(), null, selectedLocation
						.getLocationInfo());
				if (dialog.open() == Window.OK) {
					// The selected entity is changed in place before the update. If the update
					// fails, the reload still replaces it with fresh data.
					selectedLocation.setLocationInfo(dialog.getShipmentLocation());

					// 3：修改
					applyLocationChange(selectedLocation, 3);
				}
			}
		});

		deleteButton = new Button(buttonComposite, SWT.PUSH);
		deleteButton.setFont(buttonComposite.getFont());
		deleteButton.setText("删除");
		setButtonLayoutData(deleteButton);
		deleteButton.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 */
			public void widgetSelected(SelectionEvent event) {
				deleteLocation();
			}
		});

		return buttonComposite;
	}

	/**
	 * 选中的店铺发货地址。
	 * 
	 * @return
	 */
	public ShipperLocation getSelectedLocation() {
		return selectedLocation;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IUADialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IUADialogConstants.CANCEL_LABEL, false);
		// This runs after createDialogArea, so the OK button and the side buttons all exist. With
		// no selection yet, all of them start disabled.
		updateButtonStates();
	}

	/**
	 * 更新按钮状态。
	 */
	private void updateButtonStates() {
		if (selectedLocation == null) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {
		// The result is set only when something is selected. Otherwise whatever result the dialog
		// already had is kept.
		if (selectedLocation != null) {
			setSelectionResult(new Object[] { selectedLocation });
		}

		super.okPressed();
	}

	/**
	 * 删除。
	 */
	private void deleteLocation() {
		// A location still in use is refused outright, without asking for confirmation, and no
		// change is applied.
		boolean isReferenced = locationService.isInUse(selectedLocation);
		if (isReferenced) {
			UAMessageDialog.openError(getShell(), "删除发货地址", null, new StringBuilder("不能删除：")
					.append("发货地址【").append(selectedLocation.toShortString()).append("】已经被店铺使用！")
					.toString());
		} else {
			boolean confirm = UAMessageDialog.openConfirm(getShell(), "删除发货地址", null, new StringBuilder("删除发货地址【")
					.append(selectedLocation.toShortString()).append("】，是否确认？").append("\n").append("注意：数据删除后不能恢复！")
					.toString());
			if (confirm) {
				// 2：删除
				applyLocationChange(selectedLocation, 2);
			}
		}
	}

	/**
	 * 重新加载店铺发货地址信息。
	 */
	private void reloadLocations() {
		locations = locationService.getAllEntities();
		locationViewer.setInput(locations.toArray());
		selectedLocation = null;
		updateButtonStates();
	}

	/**
	 * 提交修改。changeType：1 新增，2 删除，3 修改。
	 */
	private void applyLocationChange(ShipperLocation shippingLocation, int changeType) {
		// Codes: 1 adds, 3 updates and 2 deletes. Any other code calls no service method but still
		// triggers the reload.
		try {
			switch (changeType) {
			case 1:
				locationService.add(shippingLocation);
				break;
			case 3:
				locationService.update(shippingLocation);
				break;
			case 2:
				locationService.delete(shippingLocation);
				break;
			}
		} catch (RollbackException ex) {
			RcpUIUtil.showException(getShell(), "com.dorratia.ecm.kittyhawk", "修改发货地址", "提交的修改未能完成",
					"可能是提交的数据超出了限制，请查看下面的详细信息", ex);
		}

		// The reload runs after both success and rollback, so the list shows the stored state and
		// the selection is cleared.
		reloadLocations();
	}
}
