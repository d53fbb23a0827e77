/*
 * Edits one shop in a three-column form: a shop type combo, name, login ID, masked password, URL,
 * default-shop and shop-name-for-shipping checkboxes, and a connection test button. Changes to the
 * combo and the name, login and password fields go through updateBlockStatus. It switches the
 * login fields on or off when the type changes, sets the block status from the name validator, and
 * enables the test button only for types that need a login. modelToView fills the widgets from a
 * Shop, while viewToModel builds a new Shop on each call. testConnection acquires a connector from
 * ConnectorManager, logs in with the typed credentials, reports the outcome in a dialog and always
 * tears the connector down afterwards.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderline;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.dialogs.UASimpleWaitMessageDialog;
import com.dorratia.base.swt.dialogs.block.AbstractDialogBlock;
import com.dorratia.base.swt.dialogs.block.IDialogBlockListener;
import com.dorratia.base.swt.dialogs.dialogfields.ComboViewerDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.SelectionButtonDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;
import com.dorratia.base.swt.fieldvalidator.NonEmptyFieldStatusValidator;
import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.base.swt.ui.StatusUtil;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.ConnectorManager;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.model.trade.ShopType;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.SecurityStatementDialog;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.ecm.sci.connector.ISciConnector;
import com.dorratia.ecm.sci.exceptions.SciAuthenticationException;
import com.dorratia.ecm.sci.exceptions.SciException;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;
import com.dorratia.solarrcp.core.ui.viewers.DescEnumLabelProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 店铺信息输入对话框.
 */
public class ShopDialogBlock extends AbstractDialogBlock
{
	/**
	 * When true, populateShopTypes selects and disables the default-shop checkbox, and modelToView
	 * keeps it selected whatever the shop says.
	 */
	private boolean                 lockDefaultShop;

	private ComboViewerDialogField  shopTypeCombo;
	private StringDialogField       shopNameField;
	private StringDialogField       loginIdField;
	private StringDialogField       loginPwdField;
	private StringDialogField       urlField;
	private SelectionButtonDialogField
	                                defaultShopCheckbox;
	private SelectionButtonDialogField
	                                shipNameCheckbox;
	private Button                  testConnectionButton;

	/**
	 * Constructor.
	 *
	 * @param lockDefaultShop whether the shop is forced to be the default shop
	 */
	public ShopDialogBlock(IDialogBlockListener blockListener, String title, boolean lockDefaultShop)
	{
		super(blockListener, title);

		this.lockDefaultShop = lockDefaultShop;
	}

	@Override
	public Control createContents(Composite parent)
	{
		setShell(parent.getShell());

		// Each field fills two columns, label plus control; the third column holds the security
		// toolbar on the password row and an empty cell elsewhere.
		final int numColumns = 3;

		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(numColumns).applyTo(mainComposite);

		IDialogFieldListener fieldListener = new IDialogFieldListener()
		{
			@Override
			public void dialogFieldChanged(DialogField field)
			{
				updateBlockStatus(field, true);
			}
		};

		Label label = new Label (mainComposite, SWT.NONE);
		label.setText("目前仅支持导入淘宝店铺的订单，更多电子商城的支持随后推出");
		GridDataFactory.fillDefaults().grab(true, false).span(numColumns, 1).applyTo(label);

		// A read-only combo that shows each ShopType through its enum description.
		shopTypeCombo = new ComboViewerDialogField(
			new DescEnumLabelProvider(),
			SWT.FLAT | SWT.READ_ONLY, false);
		shopTypeCombo.setLabelText("店铺类型: ");
		shopTypeCombo.setDialogFieldListener(fieldListener);
		shopTypeCombo.doFillIntoGrid(mainComposite, numColumns - 1);
		DialogField.createEmptySpace(mainComposite);

		shopNameField = new StringDialogField(true);
		shopNameField.setLabelText("店铺名:");
		shopNameField.setDialogFieldListener(fieldListener);
		shopNameField.setFieldValidator(NonEmptyFieldStatusValidator.INSTANCE);
		shopNameField.doFillIntoGrid(mainComposite, numColumns - 1, true);
		DialogField.createEmptySpace(mainComposite);

		loginIdField = new StringDialogField(false);
		loginIdField.setLabelText("登录用户名:");
		loginIdField.setDialogFieldListener(fieldListener);
		loginIdField.doFillIntoGrid(mainComposite, numColumns - 1);
		DialogField.createEmptySpace(mainComposite);

		loginPwdField = new StringDialogField();
		loginPwdField.setLabelText("登录密码:");
		loginPwdField.setDialogFieldListener(fieldListener);
		loginPwdField.doFillIntoGrid(mainComposite, numColumns - 1);
		// The echo character hides the typed password.
		loginPwdField.getTextControl(null).setEchoChar('*');
		ToolBar toolbar = createSecurityToolBar(mainComposite);
		GridDataFactory.fillDefaults().applyTo(toolbar);

		// No listener is set here, so URL edits never change the block status.
		urlField = new StringDialogField(false);
		urlField.setLabelText("店铺网址:"); //$NON-NLS-1$
		urlField.doFillIntoGrid(mainComposite, numColumns - 1);
		DialogField.createEmptySpace(mainComposite);
		// The second empty cell starts a new row, so the checkbox lands under the input column.
		DialogField.createEmptySpace(mainComposite);

		defaultShopCheckbox = new SelectionButtonDialogField(SWT.CHECK);
		defaultShopCheckbox.setLabelText("设为默认店铺");
		defaultShopCheckbox.doFillIntoGrid(mainComposite, numColumns - 1);
		DialogField.createEmptySpace(mainComposite);

		shipNameCheckbox = new SelectionButtonDialogField(SWT.CHECK);
		shipNameCheckbox.setLabelText("店铺名作为单位名称");
		shipNameCheckbox.doFillIntoGrid(mainComposite, numColumns - 1);
		DialogField.createEmptySpace(mainComposite);

		testConnectionButton = new Button(mainComposite, SWT.PUSH);
		testConnectionButton.setText("连接测试");
		GridDataFactory.swtDefaults().applyTo(testConnectionButton);
		// Stays disabled until updateBlockStatus finds a login-needing type with a valid name.
		testConnectionButton.setEnabled(false);
		testConnectionButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				testConnection();
			}
		});

		DialogField.createEmptySpace(mainComposite);
		CLabel warningLabel = new CLabel (mainComposite, SWT.NONE);
		warningLabel.setText("如果不希望保存登录信息，您可以使用【网页提单】功能下载订单");
		warningLabel.setImage(UAUI.getIcon("information.png"));
		GridDataFactory.fillDefaults().grab(true, false).span(numColumns, 1).applyTo(warningLabel);

		// Runs last because it touches the combo and the default-shop checkbox created above.
		populateShopTypes();

		return mainComposite;
	}

	@Override
	public void setFocus() {
		shopNameField.setFocus();
	}

	private void populateShopTypes()
	{
		// Only Taobao and offline shops are offered, with Taobao preselected.
		ShopType[] vals = new ShopType[] {
			ShopType.TAOBAO,
			ShopType.OFFLINE
		};
		shopTypeCombo.setElements(vals);

		shopTypeCombo.selectElement(ShopType.TAOBAO);

		if (lockDefaultShop)
		{
			defaultShopCheckbox.setSelection(true);
			defaultShopCheckbox.setEnabled(false);
		}
	}

	/**
	 * Enables the login fields and the connection test for shop types that need a login,
	 * and updates the block status.
	 */
	protected void updateBlockStatus(DialogField field, boolean activating)
	{
		IStatus shopNameStatus = shopNameField.getFieldStatus();

		StatusInfo orgStatus = new StatusInfo();

		// Any type other than OFFLINE counts as needing a login, including no selection at all.
		boolean needsLogin = (ShopType) shopTypeCombo.getSelectedElement() != ShopType.OFFLINE;

		// The login fields are toggled only when the change came from the type combo.
		if (field == shopTypeCombo) {
			loginIdField.setEnabled(needsLogin);
			loginPwdField.setEnabled(needsLogin);
		}

		orgStatus.setOK();

		// orgStatus is always OK here, so the name validator alone decides the block status.
		setBlockStatus(StatusUtil.getMostSevere(new IStatus[] {shopNameStatus, orgStatus}));
		IStatus status = StatusUtil.getMostSevere(new IStatus[] {shopNameStatus, orgStatus});
		// For example, OFFLINE with a name gives a disabled button, and TAOBAO with an empty name
		// also gives a disabled one.
		if (needsLogin && status.isOK())
		{
			testConnectionButton.setEnabled(true);
		}
		else
		{
			testConnectionButton.setEnabled(false);
		}

		// Only user-driven changes notify the dialog block listener.
		if (activating)
		{
			this.dialogBlockChanged();
		}
	}

	private ToolBar createSecurityToolBar(Composite parent)
	{
		ToolBar securityToolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).applyTo(securityToolBar);

		// The hand cursor is an SWT resource that must be disposed; the dispose listener ties its
		// lifetime to the toolbar.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		securityToolBar.setCursor(cursor);
		securityToolBar.addDisposeListener(new DisposeListener()
		{

			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				cursor.dispose();
			}
		});
		ToolItem item = null;

		item = new ToolItem(securityToolBar, SWT.NULL);
		item.setImage(ImageManager.getSmallIcon ("security-statement.png"));
		item.setToolTipText("安全性说明");
		item.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) {
				showSecurityStatement();
			}
		});

		return securityToolBar;
	}

	/**
	 * 显示安全性说明.
	 */
	private void showSecurityStatement ()
	{
		SecurityStatementDialog dialog = new SecurityStatementDialog(getShell());
		dialog.open();
	}

	@Override
	protected void modelToView(Object model, boolean activating)
	{
		// Any other model type is ignored.
		if (!(model instanceof Shop))
			return;

		Shop shop = (Shop) model;

		ShopType shopType = shop.getShopType();
		if (shopType == null)
		{
			// A shop with no type is shown as Taobao.
			shopType = ShopType.TAOBAO;
		}
		shopTypeCombo.selectElement(shopType);

		String name = shop.getName();
		// The name goes through setText with the activating flag, while the login, password and
		// URL fields use setTextWithoutUpdate; null values show as empty text.
		shopNameField.setText(StringUtil.nullToEmpty(name), activating);

		String loginId = shop.getLoginId();
		loginIdField.setTextWithoutUpdate(StringUtil.nullToEmpty(loginId));

		String loginPwd = shop.getLoginPwd();
		loginPwdField.setTextWithoutUpdate(StringUtil.nullToEmpty(loginPwd));

		String url = shop.getUrl();
		urlField.setTextWithoutUpdate(StringUtil.nullToEmpty(url));

		defaultShopCheckbox.setSelection(lockDefaultShop || shop.getIsDefault());

		shipNameCheckbox.setSelection(shop.getIfShopNameForShipping());

		// A null field leaves the login fields' enabled state untouched; false recomputes the
		// status and test button without notifying the listener.
		updateBlockStatus(null, false);
	}

	@Override
	protected Object viewToModel()
	{
		// A fresh Shop on each call, so only the properties set below are filled; nothing from the
		// Shop given to modelToView carries over.
		Shop shop = new Shop();

		ShopType shopType = (ShopType) shopTypeCombo.getSelectedElement();
		shop.setShopType(shopType);

		// Taobao shops get the HTTP Taobao connector id, and offline shops get none.
		if (shopType == ShopType.TAOBAO)
		{
			shop.setSciConnectorId("com.dorratia.ecm.sci.connector.taobao.http");
		}
		else if (shopType == ShopType.OFFLINE)
		{
			shop.setSciConnectorId(null);
		}

		String name = shopNameField.getText().trim();
		shop.setName(name);

		String loginId = loginIdField.getText().trim();
		shop.setLoginId(loginId);

		String loginPwd = loginPwdField.getText().trim();
		shop.setLoginPwd(loginPwd);

		String url = urlField.getText().trim();
		shop.setUrl(url);

		boolean defaultShop = defaultShopCheckbox.isSelected();
		shop.setIsDefault(defaultShop);

		// Each shop produced here is marked active.
		shop.setIsActive(true);

		shop.setIfShopNameForShipping(shipNameCheckbox.isSelected());

		return shop;
	}

	private void testConnection()
	{
		// Key under which the connector is acquired and later released.
		String connectId = "-1";

		String shopName = shopNameField.getText().trim();
		String loginId = loginIdField.getText().trim();
		String loginPwd = loginPwdField.getText().trim();

		// A wait dialog stays open during the attempt; each exit path below closes it.
		UASimpleWaitMessageDialog dialog = new UASimpleWaitMessageDialog(getShell(),
			"连接店铺: " + shopName, null,
			"正在尝试连接店铺【" + shopName + "】");
		dialog.open();

		final ISciConnector connector;
		try {
			connector = ConnectorManager.getInstance().acquireConnector(connectId, "com.dorratia.ecm.sci.connector.taobao.http");
		} catch (final UAException e1) {
			dialog.close();

			// The creation failure is reported through JobRunner.runInUIThread with a null parent
			// shell.
			JobRunner.runInUIThread(null, new Runnable() {

				@Override
				public void run() {
					Status status = new Status(IStatus.ERROR, "com.dorratia.ecm.kittyhawk", "未能成功创建连接器", e1);
					UAErrorDialog.openError(null, "连接店铺: " + shopName, "连接店铺失败", status);
				}
			});

			return ;
		}
		// Going by its warning text, a null connector means another task is already connected to
		// the shop; nothing was set up, so it returns without teardown.
		if (connector == null) {
			dialog.close();
			UAMessageDialog.openWarning(getShell(),
					"连接店铺: " + shopName,
					null,
					"不能连接店铺【" + shopName + "】："+ "已有其他任务连接到该店铺，请稍后尝试！");
			return ;
		}

		Map<String, String> setupConnectorMap = new HashMap<String, String>();

		// Credentials go to the connector as setup properties under these keys.
		setupConnectorMap.put("sci.login.name", loginId);
		setupConnectorMap.put("sci.login.pwd", loginPwd);

		connector.setUp(setupConnectorMap);

		try {
			connector.login();

			dialog.close();
			// Clearing the reference stops the finally block from closing the dialog a second
			// time; each catch does the same.
			dialog = null;

			UAMessageDialog.openInformation(getShell(),
				"连接店铺: " + shopName,
				null,
				"成功连接店铺【" + shopName + "】");
		}
		// 认证异常: 用户名/密码不匹配
		catch (final SciAuthenticationException e) {
			dialog.close();
			dialog = null;

			UAMessageDialog.openError(getShell(),
					"连接店铺: " + shopName,
					null,
					e.getMessage());
			loginIdField.setFocus();
			return;
		}
		// 其他SCI异常
		catch (final SciException e) {
			dialog.close();
			dialog = null;

			// Other SCI failures are wrapped in an error status that carries the exception's
			// cause.
			Status status = new Status(IStatus.ERROR, "com.dorratia.ecm.kittyhawk", e.getMessage(), e.getCause());

			UAErrorDialog.openError(getShell(), "连接店铺失败", null, status);
			loginIdField.setFocus();
			return;
		}
		finally
		{
			// The dialog is still open only if something other than the two caught exceptions
			// escaped from login.
			if (dialog != null)
			{
				dialog.close();
			}

			// Each path that reached setUp tears the connector down and returns it to
			// ConnectorManager, so a later test can acquire it again.
			connector.tearDown();

			if ("-1".equals(connectId))
			{
				ConnectorManager.getInstance().releaseConnector(connectId);
			}
		}
	}
}
