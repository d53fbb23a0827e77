/*
 * Builds a preference page that lists every shop from the shop service and offers buttons to add,
 * edit, make default, enable, disable and delete shops. init must run before createContents: it
 * looks up the service and loads the shops list that the viewer takes as input. Selecting a row
 * sets selectedShop, and updateButtons enables actions from that shop's active and default flags.
 * Each completed action calls the service, reports a RollbackException through showError, then
 * refreshShops reloads the list and clears the selection. A listener on the shipper location
 * service, registered in createContents and removed in dispose, copies updated locations into
 * matching shops.
 */
package com.dorratia.ecm.kittyhawk.ui.preferences;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.preference.UAPreferencePage;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.ShopEditDialog;
import com.dorratia.ecm.kittyhawk.oms.ui.list.ShopListViewer;
import com.dorratia.solarrcp.core.service.BizServiceEvent;
import com.dorratia.solarrcp.core.service.BizServiceListenerAdapter;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.service.IBizServiceListener;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.RollbackException;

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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ShopPreferencePage extends UAPreferencePage 
implements IWorkbenchPreferencePage {

	public static final String ID = "com.dorratia.ecm.kittyhawk.ui.preferencePages.Shop";

	private Button addButton;

	private Button editButton;

	private Button deleteButton;

	private Button setDefaultButton;

	private Button enableButton;
	
	private Button disableButton;
	
	private ShopListViewer shopViewer;

	/**
	 * Replaced as a whole by init and refreshShops; the viewer only gets an array built from it,
	 * so the shipper listener walks this list rather than the viewer.
	 */
	private List<Shop> shops = new ArrayList<>();

	/**
	 * Null means no row is selected; the edit, default, enable, disable and delete handlers
	 * dereference it and rely on updateButtons keeping their buttons disabled while it is null.
	 */
	private Shop selectedShop = null;

	private ShopService shopService;
	
	private IBizServiceListener shipperListener;

	@Override
	public void init(IWorkbench workbench) {		
		shopService = (ShopService) BizServiceRegistry.get(
				"com.dorratia.ecm.oms.ShopService"
				);
		
		// Hides the Restore Defaults and Apply buttons, since every change goes straight to the
		// service; JFace needs this before the controls are built.
		noDefaultAndApplyButton();

		shops = shopService.getAllEntities();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite columnArea = new Composite(parent, SWT.NONE);				
		// Two columns: the shop table on the left and the button bar on the right.
		columnArea.setLayout(new GridLayout(2, false));

		Control tableControl = createShopViewer (columnArea);
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.hint(300, 200)
				.applyTo(tableControl);

		Composite buttonsArea = createButtonBar(columnArea);
		GridDataFactory.fillDefaults()
				.grab(false, true)
				.applyTo(buttonsArea);

		applyDialogFont(columnArea);

		columnArea.pack();

		// Must follow createButtonBar because updateButtons touches every button field; with
		// nothing selected, only the add button starts enabled.
		updateButtons();

		registerShipperListener();

		return columnArea;
	}

	private Control createShopViewer (Composite parent) {
		shopViewer = new ShopListViewer(parent, 
				SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);	

		shopViewer.alternateColor(false);
		shopViewer.setContentProvider(new ArrayContentProvider());

		shopViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The table allows a single selection, so the first element is the whole
				// selection; anything other than a Shop clears selectedShop.
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();

				if (selection != null) {
					Object element = selection.getFirstElement();

					if (element instanceof Shop) {
						selectedShop = (Shop) element;

					} else {
						selectedShop = null;
					}
				} else {
					selectedShop = null;
				}

				updateButtons();
			}	  
		});

		shopViewer.setInput(shops.toArray());

		return shopViewer.getControl();
	}


	private Composite createButtonBar (Composite parent) {
		Composite buttonBar = new Composite(parent, SWT.NONE);
		buttonBar.setFont(parent.getFont());

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonBar.setLayout(layout);

		addButton = new Button(buttonBar, SWT.PUSH);
		addButton.setFont(buttonBar.getFont());		
		addButton.setText("新增店铺");
		setButtonLayoutData(addButton);
		addButton.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Passes null as the shop to edit; on OK the new shop comes from getShop.
				ShopEditDialog dialog = new ShopEditDialog(getShell(), null);
				int rc = dialog.open();

				if (rc == Window.OK) {
					Shop shop = dialog.getShop();

					try {
						shopService.add(shop);
					} catch (RollbackException e) {
						showError(e);
					}

					// Runs even after a rollback, so the table shows what the service holds.
					refreshShops();
				}
			}
		});

		editButton = new Button(buttonBar, SWT.PUSH);
		editButton.setFont(buttonBar.getFont());
		editButton.setText("修改店铺");
		setButtonLayoutData(editButton);
		editButton.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Captured before the dialog runs so the default flag after editing can be
				// compared with the flag before.
				boolean wasDefault = selectedShop.getIsDefault();

				ShopEditDialog dialog = new ShopEditDialog(getShell(), selectedShop);
				int rc = dialog.open();

				if (rc == Window.OK) {
					Shop shop = dialog.getShop();

					// an inactive shop or one without login data cannot be monitored
					if (!shop.getIsActive() || 
							StringUtil.isEmptyOrNull(shop.getLoginId()) ||
							StringUtil.isEmptyOrNull(shop.getLoginPwd())
							) {
						// Runs before the save and outside the try, so jobs are cancelled even if
						// the update then rolls back.
						shopService.cancelJobs(shop);
					}

					try {
						// Only a change from non-default to default uses setDefault; every other
						// edit, including clearing the flag, is a plain update. For example,
						// wasDefault false and getIsDefault true takes setDefault.
						if (!wasDefault && shop.getIsDefault()) {
							shopService.setDefault(shop);
						} else {
							shopService.update(shop);
						}
					} catch (RollbackException e) {
						showError(e);
					}

					refreshShops();
				}
			}
		});

		createSeparator (buttonBar, 4, false);

		setDefaultButton = new Button(buttonBar, SWT.PUSH);
		setDefaultButton.setFont(buttonBar.getFont());
		setDefaultButton.setText("设为默认店铺");
		setButtonLayoutData(setDefaultButton);
		setDefaultButton.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent event) {

				try {
					// Reachable only for an active shop that is not already the default, as
					// updateButtons enables this button for no other case.
					shopService.setDefault(selectedShop);
				} catch (RollbackException e) {
					showError(e);
				}

				refreshShops();
			}
		});

		enableButton = new Button(buttonBar, SWT.PUSH);
		enableButton.setFont(buttonBar.getFont());
		enableButton.setText("启用店铺");
		setButtonLayoutData(enableButton);
		enableButton.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The flag is changed on the selected object first, and update then saves that
				// object.
				selectedShop.setIsActive(true);
				try {
					shopService.update(selectedShop);
				} catch (RollbackException e) {
					showError(e);
				}

				refreshShops();
			}
		});

		disableButton = new Button(buttonBar, SWT.PUSH);
		disableButton.setFont(buttonBar.getFont());
		disableButton.setText("禁用店铺");
		setButtonLayoutData(disableButton);
		disableButton.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent event) {

				// Disabling needs confirmation because the shop's order monitoring can no longer
				// be turned on afterwards.
				boolean ok = UAMessageDialog.openConfirm(
						getShell(),
						"禁用店铺",
						null,
						"禁用店铺后，将不能启用该店铺的订单监控功能，是否确认？");

				if (ok) {
					selectedShop.setIsActive(false);
					try {
						// Goes through disableShop rather than update, after the user confirms.
						shopService.disableShop(selectedShop);
					} catch (RollbackException e) {
						showError(e);
					}

					refreshShops();
				}
			}
		});
		
		createSeparator (buttonBar, 4, false);

		deleteButton = new Button(buttonBar, SWT.PUSH);
		deleteButton.setFont(buttonBar.getFont());
		deleteButton.setText("删除店铺");
		setButtonLayoutData(deleteButton);
		deleteButton.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// A shop that already has orders gets an error dialog and is never offered for
				// deletion.
				if (!shopService.canDelete(selectedShop)) {
					UAMessageDialog.openError(
							getShell(),
							"删除店铺",
							null,
							"不能删除：店铺【" + selectedShop.getName() + "】下已经有订单数据！");
				} else {

					boolean ok = UAMessageDialog.openConfirm(
							getShell(),
							"删除店铺",
							null,
							"删除店铺【" + selectedShop.getName() + "】，是否确认？\n" +
									"注意：数据删除后不能恢复！");

					if (ok) {
						try {
							shopService.delete(selectedShop);
						} catch (RollbackException e) {
							showError(e);
						}

						refreshShops();
					}
				}
			}
		});

		return buttonBar;
	}

	private void refreshShops () {		
		shops = shopService.getAllEntities();
		shopViewer.setInput(shops.toArray());

		// Cleared because the viewer has new input and the old row is gone; updateButtons then
		// disables every per-shop action.
		selectedShop = null;
		updateButtons();
	}

	private void updateButtons () {

		// Nothing selected enables only add; an active default shop can only be edited; an active
		// non-default shop can be edited, made default, disabled or deleted; an inactive shop can
		// be edited, enabled or deleted.
		if (selectedShop == null) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			setDefaultButton.setEnabled(false);
			enableButton.setEnabled(false);
			disableButton.setEnabled(false);
		} else {

			editButton.setEnabled(true);
			deleteButton.setEnabled(true);

			if (selectedShop.getIsActive()) {
				enableButton.setEnabled(false);

				if (selectedShop.getIsDefault()) {
					setDefaultButton.setEnabled(false);
					disableButton.setEnabled(false);
					deleteButton.setEnabled(false);
				} else {
					setDefaultButton.setEnabled(true);
					disableButton.setEnabled(true);
					deleteButton.setEnabled(true);
				}
			} else {
				enableButton.setEnabled(true);
				disableButton.setEnabled(false);
				setDefaultButton.setEnabled(false);
			}
		}
	}

	private void registerShipperListener () {
		shipperListener = new BizServiceListenerAdapter () {
			@Override
			public void postUpdateEntities(BizServiceEvent e) {

				// Matches each updated location against a shop's stored address by equals, then
				// swaps in the new object so the shop holds its latest fields; refresh redraws
				// that row and notifyUpdated passes the shop to the shop service.
				for (Object entity : e.getEntities()) {
					if (entity instanceof ShipperLocation) {
						ShipperLocation newLoc = (ShipperLocation) entity;						
						for (Shop shop : shops) {
							if (newLoc.equals(shop.getShipperAddress())) {
								shop.setShipperAddress(newLoc);
								shopViewer.refresh(shop);

								shopService.notifyUpdated(shop);
							}
						}
					}
				}
			}
		};

		// Registered under the shipper location service id; dispose must remove it with the same
		// id and listener.
		BizServiceRegistry.registerServiceListener(
				"com.dorratia.ecm.oms.ShipperLocationService", 
				shipperListener
				);
	}

	/**
	 * Shared by every action's rollback handler: shows the exception under the plugin id with a
	 * fixed title and a hint that the data may exceed limits.
	 */
	private void showError (RollbackException e) {
		RcpUIUtil.showException(
				getShell(), 
				"com.dorratia.ecm.kittyhawk",
				"更改店铺信息",
				"提交的修改未能完成",
				"可能是提交的数据超出了限制，请查看下面的详细信息",
				e);
	}
	
	@Override
	public void dispose() {		
		// Unregisters before super.dispose so the listener no longer reaches shopViewer once the
		// page is gone.
		BizServiceRegistry.unRegisterServiceListener(
				"com.dorratia.ecm.oms.ShipperLocationService", 
				shipperListener
				);
		
		super.dispose();
	}

}
