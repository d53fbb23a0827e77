/*
 * Provides a dialog that creates a new shop or edits an existing one, including its type, name,
 * login, URL, shipper address and flags. The fields are built in createShopFields and filled from
 * the shop in postContentsCreated. Every listened field change goes through validate, which sets
 * the dialog status and enables the connect-test button. okPressed copies the inputs into the
 * shop, creating one if none was passed in. A listener for ShipperLocationService updates is
 * registered while the fields are built and removed in close, so it lives only as long as the
 * dialog.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderdialog;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.base.swt.dialogs.UAInputDialog;
import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.dialogs.UASimpleWaitMessageDialog;
import com.dorratia.base.swt.dialogs.dialogfields.ComboViewerDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.IStringButtonAdapter;
import com.dorratia.base.swt.dialogs.dialogfields.SelectionButtonDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.StringButtonDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.base.swt.ui.StatusUtil;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.ConnectorManager;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.model.trade.ShopType;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.ecm.sci.connector.ISciConnector;
import com.dorratia.ecm.sci.exceptions.SciAuthenticationException;
import com.dorratia.ecm.sci.exceptions.SciException;
import com.dorratia.solarrcp.core.service.BizServiceEvent;
import com.dorratia.solarrcp.core.service.BizServiceListenerAdapter;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.service.IBizServiceListener;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;
import com.dorratia.solarrcp.core.ui.viewers.DescEnumLabelProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 店铺的增改对话框
 */
public class ShopEditDialog extends UAInputDialog {

	/**
	 * Null means the dialog creates a new shop; okPressed then assigns the new instance, which
	 * getShop returns afterwards.
	 */
	private Shop shop;

	private ComboViewerDialogField shopTypeField; // 类型: 线下, 淘宝, ...
	private StringDialogField nameField; // 店铺名
	private StatusInfo nameStatus;
	private StringDialogField loginIdField; // 登录用户名
	private StringDialogField loginPwdField; // 登录密码
	private StatusInfo typeStatus;
	private StringDialogField urlField; // 店铺URL
	private SelectionButtonDialogField defaultCheckField; // 默认店铺
	private SelectionButtonDialogField disableCheckField; // 禁用店铺
	private SelectionButtonDialogField shopNameShippingField; // 是否使用店铺名出现在发货单
	private StringButtonDialogField addressField; // 发货地址
	private StatusInfo addressStatus;
	/**
	 * Holds the chosen address object; addressField only shows its short text, and this object is
	 * what okPressed stores on the shop.
	 */
	private ShipperLocation shipperLocation;
	private Button connectButton;

	private IBizServiceListener shipperLocationListener;

	public ShopEditDialog(Shell shell, Shop shop) {
		// The second argument is true only when no shop was given, that is, in create mode.
		super(shell, shop == null, false, true);
		this.shop = shop;
		// The three statuses are created here so validate can update them on every call without
		// null checks.
		this.nameStatus = new StatusInfo();
		this.typeStatus = new StatusInfo();
		this.addressStatus = new StatusInfo();
	}

	public Shop getShop() {
		return shop;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (shop == null) {
			shell.setText("新建店铺");
		} else {
			shell.setText("修改店铺信息");
		}
	}

	// ------------- create area -------------
	protected Composite createShopFields(Composite parent) {
		setTitle("店铺信息");
		setOKStatus("请输入正确的店铺信息，以确保订单能够顺利地进行同步！");

		// Each input row puts the label and text in two columns, and the third holds an empty
		// cell, the toolbar or a button.
		final int numColumns = 3;

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.numColumns = numColumns;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// listener
		DialogFieldListener listener = new DialogFieldListener();

		// Description
		Label descLbl = new Label(composite, SWT.NONE);
		descLbl.setText("目前仅支持导入淘宝店铺的订单，更多电子商城的支持随后推出");
		GridDataFactory.fillDefaults().grab(true, false).span(numColumns, 1).applyTo(descLbl);

		// 店铺类型
		shopTypeField = new ComboViewerDialogField(new DescEnumLabelProvider(), SWT.FLAT | SWT.READ_ONLY, false);
		shopTypeField.setLabelText("店铺类型: ");
		shopTypeField.setDialogFieldListener(listener);
		// numColumns - 1 leaves the third column free, which the empty space on the next line
		// fills so that the following row starts at column one.
		shopTypeField.doFillIntoGrid(composite, numColumns - 1);
		DialogField.createEmptySpace(composite);

		// 店铺名称
		nameField = new StringDialogField(true);
		nameField.setLabelText("店铺名:");
		nameField.setDialogFieldListener(listener);
		nameField.doFillIntoGrid(composite, numColumns - 1, true);
		DialogField.createEmptySpace(composite);

		// 登录id
		loginIdField = new StringDialogField(false);
		loginIdField.setLabelText("登录用户名:");
		loginIdField.setDialogFieldListener(listener);
		loginIdField.doFillIntoGrid(composite, numColumns - 1);
		DialogField.createEmptySpace(composite);

		// 登录密码
		loginPwdField = new StringDialogField(false);
		loginPwdField.setLabelText("登录密码:");
		loginPwdField.setDialogFieldListener(listener);
		loginPwdField.doFillIntoGrid(composite, numColumns - 1);
		// Masks the password; passing null to getTextControl relies on the text control already
		// existing after doFillIntoGrid.
		loginPwdField.getTextControl(null).setEchoChar('*');
		
		// The security toolbar takes the third cell of the password row in place of an empty
		// space.
		ToolBar toolBar = createToolBar(composite);
		GridDataFactory.fillDefaults().applyTo(toolBar);
		
		// 店铺URL
		urlField = new StringDialogField(false);
		urlField.setLabelText("店铺网址:");
		urlField.doFillIntoGrid(composite, numColumns - 1);
		DialogField.createEmptySpace(composite);
		
		// 发货地址
		IStringButtonAdapter addressAdapter = new IStringButtonAdapter() {
			// The address changes only after the selection dialog returns OK; cancelling keeps
			// both shipperLocation and the text as they were.
			public void changeControlPressed(DialogField field) {
				ShipperLocationSelectDialog shipperLocationDialog = new ShipperLocationSelectDialog(getShell()); 
				if (shipperLocationDialog.open() == Window.OK) {
					shipperLocation = shipperLocationDialog.getSelectedLocation();
					addressField.setText(shipperLocation.toShortString());
				}
			}
		};
		addressField = new StringButtonDialogField(addressAdapter);
		addressField.setLabelText("发货地址: ");
		addressField.setButtonLabel("选择...");
		addressField.setDialogFieldListener(listener);
		// Spans all three columns because the label, the text and the select button each take one.
		addressField.doFillIntoGrid(composite, numColumns);
		// The text is read-only for the user, so an address can only come from the selection
		// dialog, which keeps the text and shipperLocation in step.
		addressField.getTextControl(null).setEnabled(false);
		shipperLocationListener = new BizServiceListenerAdapter() {
			@Override
			public void postUpdateEntities(BizServiceEvent e) {
				// When the service reports updated entities, any one equal to the current location
				// replaces it, so the text shown and the object saved in okPressed reflect the
				// latest data.
				for (Object obj : e.getEntities()) {
					if ((obj instanceof ShipperLocation)
							&& ((ShipperLocation) obj).equals(shipperLocation)) {
						shipperLocation = (ShipperLocation) obj;
						addressField.setText(shipperLocation.toShortString());
					}
				}
			}
		};
		// Must be unregistered with the same service id and listener instance in close, or the
		// listener would outlive the dialog.
		BizServiceRegistry.registerServiceListener("com.dorratia.ecm.oms.ShipperLocationService", shipperLocationListener);
		// This empty cell and the ones before the later check boxes start each check-box row, so
		// the boxes sit in the second and third columns.
		DialogField.createEmptySpace(composite);
		
		// check 1
		defaultCheckField = new SelectionButtonDialogField(SWT.CHECK);
		defaultCheckField.setLabelText("设为默认店铺");
		defaultCheckField.doFillIntoGrid(composite, numColumns - 1);
		DialogField.createEmptySpace(composite);

		// check 2
		shopNameShippingField = new SelectionButtonDialogField(SWT.CHECK);
		shopNameShippingField.setLabelText("店铺名作为单位名称");
		shopNameShippingField.doFillIntoGrid(composite, numColumns - 1);

		// check
		if (shop != null) {
			DialogField.createEmptySpace(composite);
			disableCheckField = new SelectionButtonDialogField(SWT.CHECK);
			disableCheckField.setLabelText("禁用此店铺");
			disableCheckField.doFillIntoGrid(composite, numColumns - 1);
		}

		// tip
		CLabel label = new CLabel(composite, SWT.NONE);
		label.setText("如果不希望保存登录信息，您可以使用【网页提单】功能下载订单");
		label.setImage(UAUI.getIcon("information.png"));
		GridDataFactory.fillDefaults().grab(true, false).span(numColumns, 1).applyTo(label);

		return composite;
	}

	protected void createAdditionalButtons(Composite buttonBar) {
		connectButton = createButton(buttonBar, 1225, "连接测试", false); // Test connect
		setButtonLayoutData(connectButton);
		// Stays disabled until validate finds a valid name and a non-OFFLINE type.
		connectButton.setEnabled(false);
		connectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				testConnection();
			}
		});

		// The connect button is created before the superclass buttons, so it comes first in the
		// button bar.
		super.createAdditionalButtons(buttonBar);
	}

	/**
	 * 初始化
	 */
	protected void postContentsCreated() {
		// data
		shopTypeField.setElements(new ShopType[] { ShopType.TAOBAO, ShopType.OFFLINE });

		// 在启用对话框之前更新状态, 以防止不能进行测试连接动作
		if (shop != null) {
			ShopType shopType = shop.getShopType();
			// The fields below use setTextWithoutUpdate, so validate runs once at the end rather
			// than once per field.
			shopTypeField.selectElement(shopType);

			String name = shop.getName();
			nameField.setTextWithoutUpdate(StringUtil.nullToEmpty(name));

			String loginId = shop.getLoginId();
			loginIdField.setTextWithoutUpdate(StringUtil.nullToEmpty(loginId));

			String loginPwd = shop.getLoginPwd();
			loginPwdField.setTextWithoutUpdate(StringUtil.nullToEmpty(loginPwd));
			
			String url = shop.getUrl();
			urlField.setTextWithoutUpdate(StringUtil.nullToEmpty(url));

			shipperLocation = shop.getShipperAddress();
			if (shipperLocation != null) {
				addressField.setTextWithoutUpdate(shipperLocation.toShortString());
			}

			defaultCheckField.setSelection(shop.getIsDefault());
			// Safe to call here because disableCheckField is created exactly when shop is
			// non-null, which is the same condition as this branch.
			disableCheckField.setSelection(!shop.getIsActive());
			shopNameShippingField.setSelection(shop.getIfShopNameForShipping());
			
			// Passing null updates the statuses and the connect button but leaves the login
			// fields' enabled state unchanged, since that is toggled only for shopTypeField.
			validate(null);
		} else {
			shopTypeField.selectElement(ShopType.TAOBAO);
		}

		// set focus
		nameField.setFocus();
	}

	/**
	 * Called with the field that changed, or null for a full check; it sets the three statuses,
	 * the dialog status and the connect button.
	 */
	private void validate(DialogField field) {
		// 检查 店铺名
		String nameTrimmed = nameField.getText().trim();
		// The name is trimmed first, so a name of only spaces such as "   " counts as empty and
		// gives an error.
		if (StringUtil.isEmptyOrNull(nameTrimmed)) {
			nameStatus.setError("店铺名称不能为空!");
		} else {
			nameStatus.setOK();
		}

		// 检查 ShopType
		boolean enabled = (ShopType)shopTypeField.getSelectedElement() != ShopType.OFFLINE;
		// Login fields are toggled only when the type combo itself changed; for example, choosing
		// OFFLINE disables both, and choosing TAOBAO enables them again.
		if (field == shopTypeField) {
			loginIdField.setEnabled(enabled);
			loginPwdField.setEnabled(enabled);
		}
		// Every type in the combo is accepted, so this status is always OK.
		typeStatus.setOK();

		// 检查 发货地址
		String addressTrimmed = addressField.getText().trim();
		if (StringUtil.isEmptyOrNull(addressTrimmed)) {
			// A missing address is only a warning, so OK can still be pressed without one.
			addressStatus.setWarning("未设置发货地址，发货地址在打印快递单时需要使用!");
		} else {
			addressStatus.setOK();
		}

		// 更新按钮的可用性
		updateStatus(new IStatus[]{getOKStatus(), nameStatus, typeStatus, addressStatus});
		// The address status is left out here, because its warning would otherwise keep the test
		// button disabled even though connecting does not need an address.
		IStatus status = StatusUtil.getMostSevere(new IStatus[]{getOKStatus(), nameStatus, typeStatus});
		if (enabled && status.isOK()) {
			connectButton.setEnabled(true);
		} else {
			connectButton.setEnabled(false);
		}
	}

	// ------------- actions --------------
	/**
	 * 将输入更新到 shop 里, 然后关闭本窗口
	 */
	protected void okPressed() {
		// new entity
		if (shop == null) {
			shop = new Shop();
		}
		
		ShopType shopType = (ShopType)shopTypeField.getSelectedElement();
		shop.setShopType(shopType);
		// Only TAOBAO gets a connector id; OFFLINE clears it, and any other type keeps the
		// existing value.
		if (shopType == ShopType.TAOBAO) {
			shop.setSciConnectorId("com.dorratia.ecm.sci.connector.taobao.http");
		} else if (shopType == ShopType.OFFLINE) {
			shop.setSciConnectorId(null);
		}
		// All text inputs are trimmed before storing, matching the trimmed name that validate
		// checked.
		shop.setName(nameField.getText().trim());
		shop.setLoginId(loginIdField.getText().trim());
		shop.setLoginPwd(loginPwdField.getText().trim());
		shop.setUrl(urlField.getText().trim());
		shop.setShipperAddress(shipperLocation);
		shop.setIsDefault(defaultCheckField.isSelected());
		if (disableCheckField != null) {
			shop.setIsActive(!disableCheckField.isSelected());
		} else {
			shop.setIsActive(true);
		}
		shop.setIfShopNameForShipping(shopNameShippingField.isSelected());
		// The shop is filled before the superclass closes the dialog, so callers reading getShop
		// after OK see the new values.
		super.okPressed();
	}

	/**
	 * 测试当前输入的店铺连接信息是否可以建立连接
	 */
	private void testConnection() {
		// An unsaved shop has no id, so "-1" serves as a temporary key for acquiring the
		// connector, and the finally block checks it to release the connector.
		final String shopId = (shop == null ? "-1" : String.valueOf(shop.getId()));
		final String shopName = nameField.getText().trim();
		final String loginId = loginIdField.getText().trim();
		final String loginPwd = loginPwdField.getText().trim();

		// begin
		UASimpleWaitMessageDialog msgDialog = new UASimpleWaitMessageDialog(getShell(), "连接店铺: "+shopName, null, "正在尝试连接店铺【"+shopName+"】");
		// The wait dialog is opened before acquiring the connector, so every exit path below must
		// close it.
		msgDialog.open();

		ISciConnector connector;
		// 创建连接器(针对临时生成的 Shop id, 请务必释放该连接器)
		try {
			// The Taobao HTTP connector id is used whatever the type; the button is enabled only
			// for non-OFFLINE types, and TAOBAO is the only other type in the combo.
			connector = ConnectorManager.getInstance().acquireConnector(shopId, "com.dorratia.ecm.sci.connector.taobao.http");
		} catch (UAException e) {
			msgDialog.close();
			// The error dialog is shown through JobRunner with a null parent shell, and the method
			// returns before any connector setup.
			JobRunner.runInUIThread(null, new Runnable() {
				public void run() {
					Status status = new Status(
							IStatus.ERROR, "com.dorratia.ecm.kittyhawk", "未能成功创建连接器", e);
					UAErrorDialog.openError(null, "连接店铺: "+shopName, "连接店铺失败", status);
				}
			});
			return;
		}
		// A null connector means another task holds the connector for this shop id, so the test is
		// refused with a warning.
		if (connector == null) { // 正在执行连接店铺的任务
			msgDialog.close();
			UAMessageDialog.openWarning(getShell(), "连接店铺: "+shopName, null, "不能连接店铺【"+shopName+"】："+"已有其他任务连接到该店铺，请稍后尝试！");
			return;
		}

		// 设置
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sci.login.name", loginId);
		paramMap.put("sci.login.pwd", loginPwd);
		// Credentials are passed as the trimmed values from the fields, so the test uses what is
		// typed now, not what is saved on the shop.
		connector.setUp(paramMap);

		// 连接
		try {
			// login runs synchronously here; its outcome picks the information,
			// authentication-error or general-error dialog.
			connector.login();
			msgDialog.close();
			// Setting msgDialog to null in each branch stops the finally block from closing it a
			// second time; finally only closes it when an unchecked exception skips these
			// branches.
			msgDialog = null;
			UAMessageDialog.openInformation(getShell(), "连接店铺: "+shopName, null, "成功连接店铺【"+shopName+"】");
		} catch (SciAuthenticationException e) {
			msgDialog.close();
			msgDialog = null;
			UAMessageDialog.openError(getShell(), "连接店铺: "+shopName, null, e.getMessage());
			// After a failed login, focus moves to the login id so the user can correct the
			// credentials.
			loginIdField.setFocus();
		} catch (SciException e) {
			msgDialog.close();
			msgDialog = null;
			Status status = new Status(IStatus.ERROR, "com.dorratia.ecm.kittyhawk", e.getMessage(), e.getCause());
			UAErrorDialog.openError(getShell(), "连接店铺失败", null, status);
			loginIdField.setFocus();
		} finally {
			if (msgDialog != null) {
				msgDialog.close();
			}
			// tearDown always runs, but the connector is released only for the temporary "-1" id
			// used for an unsaved shop.
			connector.tearDown();
			if ("-1".equals(shopId)) {
				ConnectorManager.getInstance().releaseConnector(shopId);
			}
		}
	}

	public boolean close() {
		// unregister listener
		BizServiceRegistry.unRegisterServiceListener("com.dorratia.ecm.oms.ShipperLocationService", shipperLocationListener);
		return super.close();
	}

	private ToolBar createToolBar(Composite parent) {
		final ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).applyTo(toolBar);
		
		// SWT cursors hold native resources, so this one is disposed when the toolbar is disposed
		// rather than left for the garbage collector.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener() {			
			public void widgetDisposed(DisposeEvent e) {
				cursor.dispose();
			}
		});
		
		ToolItem securityToolItem = new ToolItem(toolBar, SWT.NONE);
		securityToolItem.setImage(ImageManager.getSmallIcon("security-statement.png"));
		securityToolItem.setToolTipText("安全性说明");
		securityToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showSecurityStatement();
			}
		});
		return toolBar;
	}

	private void showSecurityStatement() {		
		SecurityStatementDialog securityDialog = new SecurityStatementDialog(getShell());
		securityDialog.open();
	}

	protected Control createInputArea(Composite parent) {
		// The input area is the field composite; postContentsCreated fills it later.
		return createShopFields(parent);
	}

	/**
	 * The one listener instance shared by the type, name, login and address fields, so each change
	 * in them reruns validate with the source field; the URL field and check boxes have no
	 * listener and do not trigger validation.
	 */
	private class DialogFieldListener implements IDialogFieldListener {
		public void dialogFieldChanged(DialogField field) {
			validate(field);
		}
	}

}
