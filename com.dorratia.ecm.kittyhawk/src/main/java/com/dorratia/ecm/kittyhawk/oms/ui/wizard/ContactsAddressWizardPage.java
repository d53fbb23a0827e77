/*
 * Builds the first page of the sales-order wizard. On it the user picks the shop and order date,
 * enters the customer's trade name, and edits the customer and delivery details. When the
 * trade-name field loses focus, the name is looked up through the contacts service, and
 * showContacts loads any match into the hint link and the two contact blocks; the select button
 * takes the same path from a chosen contact. Shop, trade-name, date and block changes all lead to
 * onFieldChanged, which works out page completeness from the trade-name field status. fillOrder
 * reads the widgets and the contact kept from the last lookup, so it needs createControl to have
 * run.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.wizard;

import com.dorratia.base.swt.dialogs.block.AbstractDialogBlock;
import com.dorratia.base.swt.dialogs.block.IDialogBlockListener;
import com.dorratia.base.swt.dialogs.dialogfields.ComboViewerDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.base.swt.dialogs.dialogfields.IDialogFieldListener;
import com.dorratia.base.swt.dialogs.dialogfields.IStringButtonAdapter;
import com.dorratia.base.swt.dialogs.dialogfields.SelectionButtonDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.StringButtonDialogField;
import com.dorratia.base.swt.dialogs.dialogfields.TextListenerAdapter;
import com.dorratia.base.swt.fieldvalidator.NonEmptyFieldStatusValidator;
import com.dorratia.base.swt.ui.StatusInfo;
import com.dorratia.base.swt.ui.StatusUtil;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.crm.core.services.ContactsService;
import com.dorratia.ecm.kittyhawk.contact.dialog.ContactSelectDialog;
import com.dorratia.ecm.kittyhawk.contact.dialog.block.ContactDetailsBlock;
import com.dorratia.ecm.kittyhawk.contact.ui.tooltip.ContactLinkToolTip;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.crm.NetworkNameType;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.model.trade.ShopType;
import com.dorratia.ecm.kittyhawk.model.utils.ContactsUtils;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.ui.views.tree.ShopComparator;
import com.dorratia.ecm.kittyhawk.oms.ui.views.tree.ShopLabelProvider;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.ecm.kittyhawk.ui.shipment.ShipmentAddressBlock;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class ContactsAddressWizardPage extends WizardPage {

	/**
	 * Parent shell captured in createControl; it owns the contact selection dialog and supplies
	 * the display for the busy indicator.
	 */
	private Shell shell;

	/**
	 * Base OK status carrying the page description; it is always combined with the trade-name
	 * field status, so an OK field still shows the description.
	 */
	private IStatus status = null;

	/**
	 * Its selected shop drives the icons, the network type used for trade ids, and the contact
	 * lookup.
	 */
	private ComboViewerDialogField shopField;

	/**
	 * The wizard hands its value to the trade page, and buildOrder writes it into the order.
	 */
	private CDateTime orderDate;

	private StringButtonDialogField tradeNameField;

	/**
	 * Hidden until a lookup or selection; it says whether the trade name matched a contact and
	 * carries that contact, or null, as widget data.
	 */
	private Link contactHintLink;

	/**
	 * 为false时不再从联系人服务中加载数据
	 */
	private boolean lookupEnabled = true;

	/**
	 * Contact from the last lookup or from the select dialog; null means a new customer.
	 * buildOrder replaces null with a new Contacts and writes into it.
	 */
	private Contacts contacts = null;

	private Label shopImageLabel;

	private Label imLabel;

	private SelectionButtonDialogField useContactAddressField;

	private CTabFolder tabFolder;

	private Composite tabContainer;

	/**
	 * Shows one of contactsPage or addressPage inside tabContainer; switchTab keeps its top
	 * control in step with the tab folder's selection.
	 */
	private StackLayout stackLayout;

	private Composite contactsPage;
	private Composite addressPage;

	/**
	 * The address block on the contacts tab holds the contact's own address; showContacts fills it
	 * and buildOrder copies it back into the contact.
	 */
	private ShipmentAddressBlock contactsBlock;
	private ContactDetailsBlock contactDetailsBlock;

	/**
	 * Delivery address for this order only; buildOrder reads it only when the use-contact-address
	 * checkbox is cleared.
	 */
	private ShipmentAddressBlock addressBlock;

	/**
	 * Assigned in createContactsPage and reused by createAddressPage, so the contacts page must be
	 * built first or addressBlock would get a null listener.
	 */
	private IDialogBlockListener blockListener;

	private ContactsService contactsService;

	/**
	 * Sets the title, description and base status, and fetches the contacts service from the
	 * registry by id; no widgets exist until createControl.
	 */
	protected ContactsAddressWizardPage(String pageName) {
		super(pageName);
		String description = "请输入客户联系方式和收货地址";
		setTitle("客户联系方式和收货地址");
		setDescription(description);
		status = new StatusInfo(IStatus.OK, description);

		contactsService = (ContactsService) BizServiceRegistry
				.get("com.dorratia.ecm.crm.ContactsService");
	}

	/**
	 * Lays out three rows in a one-column grid: shop icon, shop combo and order date; trade-name
	 * field with hint link; then the tab folder with its stacked pages, and finally the checkbox.
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		shell = parent.getShell();

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayoutFactory.swtDefaults().applyTo(composite);

		setControl(composite);

		// One listener instance serves both the shop and trade-name fields; onFieldChanged tells
		// them apart by identity.
		FieldChangeListener changeListener = new FieldChangeListener();

		Composite shopComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(5).applyTo(shopComposite);
		shopComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));

		// 店铺类型图标
		shopImageLabel = new Label(shopComposite, SWT.NONE);
		shopImageLabel.setImage(ImageManager.getSmallIcon("taobao.png"));
		shopImageLabel.setLayoutData(new GridData());

		// 交易店铺
		shopField = new ComboViewerDialogField(new ShopLabelProvider(),
				SWT.READ_ONLY | SWT.FLAT, false);
		shopField.setLabelText("交易店铺");
		shopField.setDialogFieldListener(changeListener);
		shopField.setViewerComparator(new ShopComparator());
		// Label plus combo take 2 of the row's 5 columns; the icon, date label and date widget
		// take one each.
		shopField.doFillIntoGrid(shopComposite, 2);

		// Loads the shops once; the same list feeds the combo and the default-shop search below.
		List<Shop> allShops = ((ShopService) BizServiceRegistry
				.get("com.dorratia.ecm.oms.ShopService")).getAllEntities();
		shopField.setElements(allShops);

		// 下单时间
		Label dateLabel = new Label(shopComposite, SWT.NONE);
		dateLabel.setText("下单时间");
		dateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));

		orderDate = new CDateTime(shopComposite, 21004291);
		orderDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Starts at the current time; getOrderDate returns whatever is selected later.
		orderDate.setSelection(new Date());

		// Date selection and focus loss only recompute page status; the date itself is read later
		// through getOrderDate.
		DateSelectionListener dateListener = new DateSelectionListener();
		orderDate.addFocusListener(dateListener);
		orderDate.addSelectionListener(dateListener);

		// 交易昵称
		Composite nameAndHintComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(5)
				.applyTo(nameAndHintComposite);
		nameAndHintComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));

		imLabel = new Label(nameAndHintComposite, SWT.NONE);
		imLabel.setImage(ImageManager.getSmallIcon("wangwang.png"));
		GridDataFactory.swtDefaults().applyTo(imLabel);

		// After the user picks a contact, fills the field with that contact's trade id for the
		// selected shop's network type and shows the contact directly, without a service lookup.
		IStringButtonAdapter tradeNameAdapter = new IStringButtonAdapter() {

			public void changeControlPressed(DialogField field) {

				ContactSelectDialog d = new ContactSelectDialog(shell);
				if (d.open() == Dialog.OK) {
					Contacts c = d.getSelectedContact();
					Shop shop = (Shop) shopField.getSelectedElement();
					String imId = c.getTradeIMID(contactsService
							.getNetworkNameType(shop));
					tradeNameField.setText(imId);
					showContacts(c, imId);
				}

			}
		};

		tradeNameField = new StringButtonDialogField(tradeNameAdapter, true);
		tradeNameField.setLabelText("客户交易名");
		tradeNameField.setButtonLabel("选择...");
		tradeNameField.setDialogFieldListener(changeListener);

		TradeNameListener tradeNameListener = new TradeNameListener();
		tradeNameField.setTextListener(tradeNameListener);

		// onFieldChanged reads this validator's result as the field status, and that status
		// decides page completeness.
		tradeNameField.setFieldValidator(NonEmptyFieldStatusValidator.INSTANCE);
		// Label, text and button take 3 of the 5 columns, leaving one each for the icon and the
		// hint link.
		tradeNameField.doFillIntoGrid(nameAndHintComposite, 3, true);

		contactHintLink = new Link(nameAndHintComposite, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true,
				false).applyTo(contactHintLink);
		contactHintLink.setVisible(false);

		ContactLinkToolTip contactToolTip = new ContactLinkToolTip(
				contactHintLink);
		contactToolTip.setPopupDelay(100);

		// 填充Tab页
		Composite innerComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(innerComposite);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true,
				false).applyTo(innerComposite);

		tabFolder = new CTabFolder(innerComposite, SWT.TOP | SWT.FLAT);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The tiny height hint keeps the folder to its tab strip; the tab items hold no controls,
		// and the pages are shown in tabContainer below.
		layoutData.heightHint = 2;
		tabFolder.setLayoutData(layoutData);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switchTab();
			}
		});
		tabFolder.setUnselectedImageVisible(false);

		tabContainer = new Composite(innerComposite, SWT.NONE);
		GridData tabContainerData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabContainer.setLayoutData(tabContainerData);
		stackLayout = new StackLayout();
		tabContainer.setLayout(stackLayout);
		// Pages are created before the tab items, and the contacts page first because it creates
		// blockListener.
		contactsPage = createContactsPage(tabContainer);
		addressPage = createAddressPage(tabContainer);

		addTabItems(tabFolder);

		// 使用联系人地址为本单收货地址
		useContactAddressField = new SelectionButtonDialogField(SWT.CHECK);
		useContactAddressField
				.setLabelText("使用客户信息中的地址作为本订单的收货地址");
		useContactAddressField.doFillIntoGrid(composite, 2);
		// Checked by default, so buildOrder copies the contact's address into the order unless the
		// user clears it.
		useContactAddressField.setSelection(true);

		// 默认选中默认店铺
		boolean foundDftShop = false;
		for (Shop shop : allShops) {
			if (shop.getIsDefault()) {
				shopField.selectElement(shop);
				foundDftShop = true;
				break;
			}
		}
		if (!foundDftShop)
			shopField.selectElement(allShops.get(0));

		Dialog.applyDialogFont(composite);

		// The page starts incomplete; only a later field or block event passing through
		// updateStatus can complete it.
		setPageComplete(false);

	}

	/**
	 * Adds the tabs in the order switchTab maps, index 0 to contactsPage and index 1 to
	 * addressPage, then selects the first and shows its page.
	 */
	private void addTabItems(CTabFolder tabFolder) {
		CTabItem contactsTab = new CTabItem(tabFolder, SWT.NONE);
		contactsTab.setText("客户信息");
		contactsTab.setImage(ImageManager.getSmallIcon("contacts-details.png"));

		CTabItem addressTab = new CTabItem(tabFolder, SWT.NONE);
		addressTab.setText("本订单收货信息");
		addressTab.setImage(ImageManager.getSmallIcon("delivery-address.png"));

		tabFolder.setSelection(0);
		stackLayout.topControl = contactsPage;
	}

	/**
	 * Any index other than 0 or 1 leaves the top control as it is. Layout is redone only when the
	 * visible page changes, because a StackLayout shows a new top control only after layout.
	 */
	private void switchTab() {
		int tabIndex = tabFolder.getSelectionIndex();
		Control preTopControl = stackLayout.topControl;
		switch (tabIndex) {
		case 0:
			stackLayout.topControl = contactsPage;
			break;
		case 1:
			stackLayout.topControl = addressPage;
			break;
		}

		if (preTopControl != stackLayout.topControl)
			tabContainer.layout();
	}

	private Composite createContactsPage(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		// A block edit recomputes status with a null field, so only the base and trade-name
		// statuses are combined.
		blockListener = new IDialogBlockListener() {

			@Override
			public void dialogBlockChanged(AbstractDialogBlock block) {
				onFieldChanged(null);
			}
		};

		contactsBlock = new ShipmentAddressBlock(blockListener, null, true);
		contactsBlock.createContents(composite);
		contactDetailsBlock = new ContactDetailsBlock(blockListener, null);
		contactDetailsBlock.createContents(composite);
		return composite;
	}

	public Composite createAddressPage(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);

		addressBlock = new ShipmentAddressBlock(blockListener, null, true);
		addressBlock.createContents(composite);

		return composite;
	}

	/**
	 * Shows the most severe status in the page header; only an error leaves the page incomplete,
	 * while warnings and infos still allow it.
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

	class FieldChangeListener implements IDialogFieldListener {

		@Override
		public void dialogFieldChanged(DialogField field) {
			onFieldChanged(field);
		}
	}

	/**
	 * Applies field-specific side effects, then recomputes status from the base and trade-name
	 * statuses. For example, picking a shop swaps the icons and moves focus to the trade name;
	 * typing a name while a PAIPAI shop is selected copies it into the QQ id; a null field only
	 * recomputes status.
	 */
	public void onFieldChanged(DialogField field) {
		if (field == shopField) {
			// Shop events can fire while createControl is still building widgets, before imLabel
			// exists; returning here also skips the status step.
			if (shopImageLabel == null || imLabel == null)
				return;
			Shop selectedShop = (Shop) shopField.getSelectedElement();
			updateShopUi(selectedShop);

			tradeNameField.setFocus();
		} else if (field == tradeNameField) {
			Shop selectedShop = (Shop) shopField.getSelectedElement();
			// For PAIPAI shops, the trade name is mirrored into the details block's QQ id on every
			// change.
			if (ShopType.PAIPAI == selectedShop.getShopType()) {
				String tradeName = tradeNameField.getText().trim();
				contactDetailsBlock.setQqId(tradeName, false);
			}
		}

		IStatus fieldStatus = this.tradeNameField.getFieldStatus();
		updateStatus(new IStatus[] { status, fieldStatus });
	}

	/**
	 * Looks the name up for the selected shop; a null result is shown as a new customer.
	 */
	private void lookupContacts(String tradeName) {
		Shop selectedShop = (Shop) shopField.getSelectedElement();
		Contacts contacts = contactsService.findContacts(selectedShop,
				tradeName);
		showContacts(contacts, tradeName);
	}

	public Date getOrderDate() {
		return orderDate.getSelection();
	}

	/**
	 * TAOBAO, PAIPAI and OFFLINE swap both icons. The other listed types keep the current icons
	 * and only call enableQqField, while PAIPAI instead fills the QQ id from the trade name.
	 * Unlisted types change nothing.
	 */
	private void updateShopUi(Shop selectedShop) {
		ShopType shopType = selectedShop.getShopType();
		switch (shopType) {
		case TAOBAO:
			shopImageLabel.setImage(ImageManager.getSmallIcon("taobao.png"));
			imLabel.setImage(ImageManager.getSmallIcon("wangwang.png"));
			contactDetailsBlock.enableQqField();
			break;
		case PAIPAI:
			shopImageLabel.setImage(ImageManager.getSmallIcon("paipai.png"));
			imLabel.setImage(ImageManager.getSmallIcon("qq.png"));
			String tradeName = tradeNameField.getText().trim();
			contactDetailsBlock.setQqId(tradeName, false);
			break;
		case OFFLINE:
			shopImageLabel.setImage(ImageManager
					.getSmallIcon("shop-offline.png"));
			imLabel.setImage(ImageManager.getSmallIcon("customers.png"));
			contactDetailsBlock.enableQqField();
			break;
		case YOUA:
			contactDetailsBlock.enableQqField();
			break;
		case EACHNET:
			contactDetailsBlock.enableQqField();
			break;
		case ECSHOP:
			contactDetailsBlock.enableQqField();
			break;
		case SHOPEX:
			contactDetailsBlock.enableQqField();
			break;
		case MAGENTO:
			contactDetailsBlock.enableQqField();
			break;
		default:
			break;
		}
	}

	/**
	 * Writes this page's data into the given order; createControl must have run first.
	 */
	public void fillOrder(SalesOrder order) {
		buildOrder(order);
	}

	/**
	 * Keeps the contact for buildOrder, updates the hint link's text and data, and loads the
	 * contact's address and details into the two contact blocks, passing null to both when nothing
	 * matched.
	 */
	private void showContacts(Contacts contacts, String tradeName) {
		this.contacts = contacts;

		if (contacts == null) {
			contactHintLink.setText("这是一个新客户");
			contactHintLink.setData(null);
			contactHintLink.setVisible(true);
		} else {
			// The link markup makes only the trade name clickable.
			contactHintLink.setText("<a>" + tradeName + "</a>是我们的老客户");
			contactHintLink.setData(contacts);
			contactHintLink.setVisible(true);
		}

		ShipmentLocation location = null;
		if (contacts != null) {
			location = ContactsUtils
					.createShipmentLocationFromContacts(contacts);
		}
		contactsBlock.setData(location, true);

		contactDetailsBlock.setData(contacts, true);
	}

	/**
	 * Creates an order when given null. Sets shop and date, then writes the trade name and both
	 * contact blocks into the looked-up contact, or into a new one for a new customer.
	 */
	private SalesOrder buildOrder(SalesOrder order) {
		if (order == null)
			order = new SalesOrder();

		Shop selectedShop = (Shop) this.shopField.getSelectedElement();
		order.setShopSource(selectedShop);
		order.setDateOrdered(getOrderDate());

		// Because the field is assigned, a later call reuses this same new Contacts object.
		if (contacts == null)
			contacts = new Contacts();
		order.setContacts(contacts);
		String tradeName = tradeNameField.getText().trim();

		NetworkNameType nameType = contactsService
				.getNetworkNameType(selectedShop);
		// Stored under the network type the service derives from the selected shop, the same key
		// the select dialog reads with getTradeIMID.
		contacts.setTradeIMID(nameType, tradeName);

		ShipmentLocation contactsLocation = (ShipmentLocation) contactsBlock
				.getData();
		if (contactsLocation != null)
			ContactsUtils.setContactsPerShipmentLocation(contactsLocation,
					contacts);
		contactDetailsBlock.copyToContacts(contacts);

		// The order gets a copy, not the block's location object; with no source address it still
		// gets an empty location.
		ShipmentLocation orderLocation = new ShipmentLocation();

		if (useContactAddressField.isSelected()) {
			if (contactsLocation != null) {
				orderLocation = new ShipmentLocation();
				contactsLocation.valueCopy(orderLocation);
			}
		} else {
			ShipmentLocation location = (ShipmentLocation) addressBlock
					.getData();
			if (location != null) {
				orderLocation = new ShipmentLocation();
				location.valueCopy(orderLocation);
			}
		}
		order.setDeliveryLocation(orderLocation);

		return order;
	}

	/**
	 * 客户交易名的输入框监听器
	 */
	private class TradeNameListener extends TextListenerAdapter {

		/**
		 * Looks up the contact when the field loses focus, unless lookups are disabled; an empty
		 * name only hides the hint. The service call runs under a busy indicator because it blocks
		 * the UI thread.
		 */
		@Override
		public void focusLost(FocusEvent e) {
			if (!lookupEnabled)
				return;

			final String tradeName = tradeNameField.getText().trim();
			if (StringUtil.isEmptyOrNull(tradeName)) {
				contactHintLink.setVisible(false);
				return;
			}

			BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {

				@Override
				public void run() {
					lookupContacts(tradeName);
				}
			});
		}

	}

	/**
	 * Selection, default selection and focus loss all just recompute page status.
	 */
	private class DateSelectionListener extends FocusAdapter implements
			SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			onFieldChanged(null);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			onFieldChanged(null);
		}

		public void focusLost(FocusEvent e) {
			onFieldChanged(null);
		}

	}
}
