/*
 * Eclipse workbench view that shows one sales order as an Eclipse Forms page and lets the user
 * edit its fields in place. The order ID comes from the "salesOrderToView" source provider, both
 * at creation and through sourceChanged. loadOrder fetches the order and showOrder rewrites every
 * FormText from the small markup builders. Hyperlinks in those texts open edit dialogs that change
 * the shared salesOrder field and then call saveOrder. Service listeners redraw the form when the
 * shown order or its shop is updated elsewhere. Workbench selection goes through a mediator that
 * switches between the order itself and the order-lines viewer as focus moves.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.views;

import com.dorratia.base.swt.dialogs.UAMultiTextInputDialog;
import com.dorratia.base.swt.dialogs.UATextInputDialog;
import com.dorratia.base.swt.fieldvalidator.BigDecimalFieldStatusValidator;
import com.dorratia.base.swt.ui.form.FormLayoutFactory;
import com.dorratia.base.swt.widgets.uatreetable.IField;
import com.dorratia.base.swt.widgets.uatreetable.TreeTable;
import com.dorratia.base.swt.widgets.uatreetable.TreeTableViewer;
import com.dorratia.base.swt.widgets.uatreetable.adapter.DefaultTreeTableAdapter;
import com.dorratia.base.swt.widgets.uatreetable.adapter.FixedTreeTableAdapterFactory;
import com.dorratia.core.string.StringUtil;
import com.dorratia.core.time.UDateUtils;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.common.ui.tooltip.PopupDelayHandler;
import com.dorratia.ecm.kittyhawk.common.ui.contacts.ContactsFormatter;
import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderFlagService;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.DateOrderedDialog;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.DeliveryLocationDialog;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.SalesOrderFlagDialog;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.SalesNameField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.RawAttributesField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.DiscountAmountField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.QuantityOrderedField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.ListPriceField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.SubTotalField;
import com.dorratia.ecm.kittyhawk.oms.ui.icons.ShopTypeIcons;
import com.dorratia.ecm.kittyhawk.oms.ui.services.SalesOrderSourceProvider;
import com.dorratia.ecm.kittyhawk.oms.ui.views.tree.ShopLabelProvider;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.solarrcp.core.service.BizServiceEvent;
import com.dorratia.solarrcp.core.service.BizServiceListenerAdapter;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.service.IBizServiceListener;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;
import com.dorratia.solarrcp.core.ui.viewers.DescEnumLabelProvider;
import com.dorratia.solarrcp.core.ui.viewsupport.SelectionProviderMediator;
import com.dorratia.solarrcp.core.utils.RcpCmdUtil;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.persistence.RollbackException;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISourceProviderListener;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.ISourceProviderService;

public class OrderDetailsView extends ViewPart implements
		ISourceProviderListener {

	/**
	 * View ID string; it matches the fully qualified class name, as the workbench convention for
	 * view IDs expects.
	 */
	public static final String ID = "com.dorratia.ecm.kittyhawk.oms.ui.views.OrderDetailsView";

	/**
	 * Parent shell captured in createPartControl; every edit dialog opens on it, so no edit can
	 * run before the part control exists.
	 */
	private Shell shell;
	/**
	 * Order-level provider whose selection is the displayed SalesOrder; it is the mediator's
	 * default delegate.
	 */
	private SelectionProvider selectionProvider;
	/**
	 * Registered as the site's selection provider; showOrder and the order-lines focus listener
	 * switch which provider it delegates to.
	 */
	private SelectionProviderMediator selectionProviderMediator;

	/**
	 * Looked up once when the view is constructed; loadOrder repeats the lookup if this came back
	 * null.
	 */
	private SalesOrderService salesOrderService = (SalesOrderService) BizServiceRegistry
			.get("com.dorratia.ecm.oms.SalesOrderService");
	// 监听订单Service中出现的事件
	private IBizServiceListener salesOrderServiceListener = new SalesOrderServiceListener();
	/**
	 * The order on display, null until the first successful load. Edit methods change it in place,
	 * saveOrder replaces it with the saved entity, and both listeners and the selection provider
	 * read it.
	 */
	private SalesOrder salesOrder;

	private FormToolkit toolkit;
	private Form form;
	private ToolBarManager formToolBarManager;
	private Composite orderHeaderComposite;
	private FormText extOrderCodeText;
	private FormText orderCodeText;
	private FormText orderStatusText;
	private FormText shopSourceText;
	private FormText dateOrderedText;
	private FormText flagText;
	private FormText orderCommentsText;
	private FormText buyerNotesText; // 买家备注
	private Section buyerSection;
	private ToolBarManager buyerToolBarManager;
	private FormText contactsText;
	private FormText contactsSummaryText;
	private FormText contactsCommentsText;

	private Section logisticsSection;
	private ToolBarManager logisticsToolBarManager;
	private FormText deliveryAddressText;
	private FormText deliveryNotesText;
	private FormText goodsNameText;
	private FormText mwbNumberText; // 运单号

	private Section transactionSection;
	private ToolBarManager transactionToolBarManager;
	private FormText paymentMethodText;
	private FormText paymentCodeText;
	private FormText freightText;
	private FormText receivablesText;
	private ViewForm orderLinesViewForm;

	/**
	 * Tree table built by createOrderLinesTable; its viewer's input is the current order's line
	 * collection.
	 */
	private TreeTable orderLinesTable;
	private TreeTableViewer orderLinesViewer;

	/**
	 * Created and registered in createPartControl rather than in the constructor, so it exists
	 * only once shopSourceText, which its UI-thread runner is bound to, has been built.
	 */
	private IBizServiceListener shopServiceListener;

	/**
	 * The constructor.
	 */
	public OrderDetailsView() {
		// 注册订单Service监听
		BizServiceRegistry.registerServiceListener("com.dorratia.ecm.oms.SalesOrderService",
				salesOrderServiceListener);
		// 初始化选择提供者
		selectionProvider = new SelectionProvider();
		// The constructor registers the order-service listener before any widget exists; it cannot
		// draw early, because it only calls showOrder for an order equal to salesOrder, which is
		// still null.
		selectionProviderMediator = new SelectionProviderMediator();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The display's shell is the parent for all dialogs; the toolkit made next is disposed in
		// dispose.
		shell = parent.getShell();
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createForm(parent);
		form.setImage(ImageManager
				.getSmallIcon("register-order-details.png"));
		form.setText("订单详情");
		// 美化窗体
		toolkit.decorateFormHeading(form);
		// 注册-初始化Form窗体的工具栏
		initFormToolBar();
		Composite body = form.getBody();
		// 设置Form窗体的Body部分的布局
		int bodyColumnCount = 2;
		// Two-column body: the header and the transaction section span both columns, so the buyer
		// and logistics sections sit side by side in the row between them.
		body.setLayout(FormLayoutFactory
				.createFormGridLayout(true, bodyColumnCount));

		// 创建订单头部信息部分的Composite
		orderHeaderComposite = createOrderHeader(body);
		GridDataFactory.fillDefaults().span(bodyColumnCount, 1)
				.grab(true, false).applyTo(orderHeaderComposite);

		// 创建买家信息部分
		buyerSection = createBuyerSection(body);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(buyerSection);

		// 物流Section
		logisticsSection = createLogisticsSection(body);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(logisticsSection);

		// 交易Section
		transactionSection = createTransactionSection(body);
		GridDataFactory.fillDefaults().span(bodyColumnCount, 1)
				.grab(true, true).applyTo(transactionSection);

		// Given the mediator, not a concrete provider, so the workbench keeps one provider while
		// the delegate behind it changes.
		getSite().setSelectionProvider(selectionProviderMediator);

		// 从SourceProvider获取订单ID
		Long orderId = getSalesOrderIdFromSource();

		// 注册店铺服务监听
		shopServiceListener = new ShopServiceListener();
		BizServiceRegistry.registerServiceListener("com.dorratia.ecm.oms.ShopService",
				shopServiceListener);

		// Runs last because showOrder writes to every widget made above; reading the ID also
		// registered this view as a source listener, which dispose removes.
		loadOrder(orderId);
	}

	// 订单头部显示信息
	private Composite createOrderHeader(Composite body) {
		// Three-column grid: the mall order code spans two cells next to the order code; status,
		// shop source and order date fill the next row; the notes strip spans the full third row.
		Composite headerComposite = toolkit.createComposite(body);
		int xColumnCount = 3;
		headerComposite.setLayout(FormLayoutFactory.createFormGridLayout(
				false, xColumnCount));
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(headerComposite);

		extOrderCodeText = toolkit.createFormText(headerComposite, true);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(extOrderCodeText);
		extOrderCodeText.addHyperlinkListener(new HyperlinkAdapter() {
			// linkActivated方法会在链接激活时自动调用
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The href strings match those written by buildExtOrderCodeHtml: "modify" sits on
				// the caption and "browse" sits on the code, whose displayed text is passed on as
				// the label.
				String href = (String) e.getHref();
				if (StringUtil.equalsIgnoreCase("modify", href)) {
					editExtOrderCode();
				} else if (StringUtil.equalsIgnoreCase("browse", href)) {
					browseSalesOrder(e.getLabel());
				}
			}
		});

		// 订单编号
		orderCodeText = toolkit.createFormText(headerComposite, true);
		GridDataFactory.fillDefaults().applyTo(orderCodeText);

		orderStatusText = toolkit.createFormText(headerComposite, true);
		GridDataFactory.fillDefaults().applyTo(orderStatusText);

		// 订单店铺来源
		shopSourceText = toolkit.createFormText(headerComposite, true);
		// Whitespace normalisation is switched on here once, before showOrder puts text in; most
		// other texts set it on every render instead.
		shopSourceText.setWhitespaceNormalized(true);
		GridDataFactory.fillDefaults().applyTo(shopSourceText);
		shopSourceText.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The shop text holds a single link ("updateShop"), so any activation means
				// "change shop" and the href is not checked.
				editShopSource();
			}
		});

		dateOrderedText = toolkit.createFormText(headerComposite, true);
		GridDataFactory.fillDefaults().applyTo(dateOrderedText);
		dateOrderedText.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				editDateOrdered();
			}
		});

		// 第二排
		Composite notesComposite = toolkit.createComposite(headerComposite);
		// Four-column strip: flag link, order comments, buyer-notes link and buyer notes; the two
		// comment cells grab the spare width.
		notesComposite.setLayout(FormLayoutFactory.createFormGridLayout(false,
				4));
		GridDataFactory.fillDefaults().span(xColumnCount, 1).grab(true, false)
				.applyTo(notesComposite);

		flagText = toolkit.createFormText(notesComposite, true);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
				.applyTo(flagText);
		orderCommentsText = toolkit.createFormText(notesComposite, true);
		orderCommentsText.setBackground(toolkit.getColors().getColor(
				IFormColors.H_HOVER_LIGHT));
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(orderCommentsText);
		flagText.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The flag and comments share one dialog, because the flag image is drawn inside
				// the "orderComments" link.
				editFlagAndComments();
			}
		});

		// This label's text is fixed, so it is kept local and never re-rendered; only
		// buyerNotesText changes per order.
		FormText buyerNotesLabel = toolkit
				.createFormText(notesComposite, true);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.FILL)
				.applyTo(buyerNotesLabel);
		buyerNotesLabel
				.setText(
						"<form><p><a href=\"buyerNotes\">买家备注</a>："
								+ "</p></form>", true, false);
		buyerNotesText = toolkit.createFormText(notesComposite, true);
		buyerNotesText.setBackground(toolkit.getColors().getColor(
				IFormColors.H_HOVER_LIGHT));
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(buyerNotesText);
		buyerNotesLabel.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				editBuyerNotes();
			}
		});

		// Draws FormToolkit borders for the header's children; it is called after all of them have
		// been added.
		toolkit.paintBordersFor(headerComposite);

		return headerComposite;
	}

	private Section createBuyerSection(Composite body) {
		Section section = toolkit.createSection(body, Section.TITLE_BAR);
		section.setLayout(FormLayoutFactory.createFormGridLayout(false, 1));
		section.clientVerticalSpacing = 6;
		section.setText("买家信息");

		Composite client = toolkit.createComposite(section);
		client.setLayout(FormLayoutFactory.createSectionClientGridLayout(false,
				1));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(client);

		contactsText = toolkit.createFormText(client, true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contactsText);

		// The second argument of createFormText is trackFocus; this summary text is the only one
		// in the section built without it.
		contactsSummaryText = toolkit.createFormText(client, false);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(contactsSummaryText);

		contactsCommentsText = toolkit.createFormText(client, true);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(contactsCommentsText);
		// 增加买家备注提示延迟操作
		new PopupDelayHandler(contactsCommentsText).setPopupDelay(200);

		buyerToolBarManager = createToolBar(section,
				"toolbar:com.dorratia.ecm.kittyhawk.oms.ui.toolbar.OrderDetailsView.contactsSection");
		// The toolbar's control sits in the section's title bar, beside the "买家信息" heading.
		section.setTextClient(buyerToolBarManager.getControl());

		toolkit.paintBordersFor(client);
		section.setClient(client);

		return section;
	}

	private Section createLogisticsSection(Composite body) {
		Section section = toolkit.createSection(body, Section.TITLE_BAR);
		section.setLayout(FormLayoutFactory.createClearGridLayout(false, 1));
		section.setText("物流信息");
		section.clientVerticalSpacing = 6;

		Composite client = toolkit.createComposite(section);
		client.setLayout(FormLayoutFactory.createSectionClientGridLayout(false,
				1));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(client);

		deliveryAddressText = toolkit.createFormText(client, true);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(deliveryAddressText);
		// Opens the location dialog on the current delivery location and saves only on OK;
		// cancelling leaves the order untouched.
		deliveryAddressText.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				DeliveryLocationDialog d = new DeliveryLocationDialog(shell,
						null, salesOrder.getDeliveryLocation());
				if (d.open() == InputDialog.OK) {
					salesOrder.setDeliveryLocation(d.getShipmentLocation());
					saveOrder();
				}
			}
		});

		mwbNumberText = toolkit.createFormText(client, true);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(mwbNumberText);
		mwbNumberText.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				editMwbNumber();
			}
		});

		goodsNameText = toolkit.createFormText(client, true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(goodsNameText);
		goodsNameText.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				editGoodsName();
			}
		});

		deliveryNotesText = toolkit.createFormText(client, true);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(deliveryNotesText);
		deliveryNotesText.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				UAMultiTextInputDialog dialog = new UAMultiTextInputDialog(
						shell, "修改运输备注", "运输备注", "运输时的注意事项，可以用于打印在快递单上",
						salesOrder.getDeliveryNotes());
				if (dialog.open() == InputDialog.OK) {
					// Trimmed text is stored as is, so clearing the notes saves an empty string,
					// unlike goods name and waybill number, which save null.
					String input = dialog.getInput().trim();
					salesOrder.setDeliveryNotes(input);
					saveOrder();
				}
			}
		});

		logisticsToolBarManager = createToolBar(section,
				"toolbar:com.dorratia.ecm.kittyhawk.oms.ui.toolbar.OrderDetailsView.logisticSection");
		section.setTextClient(logisticsToolBarManager.getControl());

		toolkit.paintBordersFor(client);
		section.setClient(client);

		return section;
	}

	private Section createTransactionSection(Composite body) {
		Section paymentSection = toolkit.createSection(body,
				Section.TITLE_BAR);
		paymentSection
				.setLayout(FormLayoutFactory.createClearGridLayout(false, 1));
		paymentSection.setText("交易信息");
		paymentSection.clientVerticalSpacing = 6;

		Composite paymentComposite = toolkit.createComposite(paymentSection);
		// Four cells per row: payment method, payment code, freight and total, and the
		// right-aligned receivables; the order-lines form below spans all four.
		int xColumnCount = 4;
		paymentComposite.setLayout(FormLayoutFactory.createSectionClientGridLayout(
				false, xColumnCount));
		paymentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		paymentMethodText = toolkit.createFormText(paymentComposite, true);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(paymentMethodText);
		paymentMethodText.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				editPaymentMethod();
			}
		});

		paymentCodeText = toolkit.createFormText(paymentComposite, true);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(paymentCodeText);
		paymentCodeText.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				editPaymentCode();
			}
		});

		freightText = toolkit.createFormText(paymentComposite, true);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(freightText);
		freightText.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// One FormText holds two links, "freight" and "grandTotal", written by
				// buildFreightAndTotalHtml; the href picks which amount to edit.
				String href = (String) e.getHref();
				if (StringUtil.equalsIgnoreCase(href, "freight")) {
					editFreight();
				} else if (StringUtil.equalsIgnoreCase(href, "grandTotal")) {
					editGrandTotal();
				}
			}
		});

		// 合计应收
		receivablesText = toolkit.createFormText(paymentComposite, true);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.FILL)
				.applyTo(receivablesText);
		// The "receivablesColor" and "receivablesFont" keys must match the span attributes in
		// buildReceivablesHtml, or the total renders in the default style.
		receivablesText.setColor("receivablesColor",
				shell.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
		receivablesText.setFont("receivablesFont", JFaceResources.getHeaderFont());

		// 订单项
		orderLinesViewForm = new ViewForm(paymentComposite, SWT.NONE);
		GridDataFactory.fillDefaults().span(xColumnCount, 1).grab(true, true)
				.applyTo(orderLinesViewForm);

		// This local Control shadows the orderLinesTable field; the field itself is assigned
		// inside createOrderLinesTable.
		Control orderLinesTable = createOrderLinesTable(orderLinesViewForm);
		orderLinesViewForm.setContent(orderLinesTable);

		// The order-line toolbar contributions go in the transaction section's title bar, not in
		// the ViewForm that holds the table.
		transactionToolBarManager = createToolBar(paymentSection,
				"toolbar:com.dorratia.ecm.kittyhawk.oms.ui.toolbar.salesorderline");
		paymentSection.setTextClient(transactionToolBarManager.getControl());

		toolkit.paintBordersFor(paymentComposite);
		paymentSection.setClient(paymentComposite);

		return paymentSection;
	}

	// 创建订单项Table
	private Control createOrderLinesTable(Composite composite) {
		// Column order of the lines table: name, raw attributes, list price, quantity, discount,
		// subtotal.
		IField[] fields = { new SalesNameField(),
				new RawAttributesField(), new ListPriceField(),
				new QuantityOrderedField(), new DiscountAmountField(),
				new SubTotalField() };
		orderLinesTable = new TreeTable(composite, fields,
				new FixedTreeTableAdapterFactory(new DefaultTreeTableAdapter()),
				SWT.FULL_SELECTION | SWT.BORDER);
		orderLinesViewer = orderLinesTable.getTreeTableViewer();
		orderLinesViewer.getTree().setLinesVisible(true);
		orderLinesViewer.getControl().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// The selection switches to the lines viewer only when its input is a non-empty
				// Collection; with no order, or no lines, the mediator keeps the order as the
				// selection.
				Object input = orderLinesViewer.getInput();
				if (input == null) {
					return;
				}
				if (input instanceof Collection) {
					if (((Collection<?>) input).size() > 0) {
						selectionProviderMediator
								.setSelectionProviderDelegate(orderLinesViewer);
					}
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Losing focus always restores the order-level provider, so commands outside the
				// table act on the whole order again.
				selectionProviderMediator
						.setSelectionProviderDelegate(selectionProvider);
			}
		});
		return orderLinesViewer.getControl();
	}

	// 初始化主窗体的工具栏
	private void initFormToolBar() {
		// The form's toolbar is cast to the concrete ToolBarManager so dispose can later release
		// its contributions.
		formToolBarManager = (ToolBarManager) form.getToolBarManager();
		IMenuService menuService = getSite().getService(
				IMenuService.class);
		// populate with the toolbar contributions of the menu service
		menuService.populateContributionManager(formToolBarManager,
				"toolbar:com.dorratia.ecm.kittyhawk.oms.ui.toolbar.OrderDetailsView.formToolBar");
		// update(true) forces the toolbar to rebuild its items after the contributions are added.
		formToolBarManager.update(true);
	}

	private ToolBarManager createToolBar(Composite parent,
			String toolbar) {
		// A flat toolbar whose control is created in the given section; the caller places it as
		// the section's text client and keeps the manager for releasing in dispose.
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		toolBarManager.createControl(parent);
		IMenuService menuService = getSite().getService(
				IMenuService.class);
		menuService.populateContributionManager(toolBarManager, toolbar);
		toolBarManager.update(true);
		return toolBarManager;
	}

	// =========================加载订单=============================

	private void loadOrder(Long id) {
		// Lazy retry of the service lookup, for when the registry had no service yet at
		// construction.
		if (salesOrderService == null) {
			salesOrderService = (SalesOrderService) BizServiceRegistry
					.get("com.dorratia.ecm.oms.SalesOrderService");
		}
		// A null ID, from a missing or cleared source value, leaves whatever order is on screen
		// unchanged.
		if (id != null) {
			SalesOrder order = salesOrderService.findSalesOrder(id);
			showOrder(order);
		}
	}

	private void showOrder(SalesOrder order) {
		// Identity test: a freshly loaded or saved instance counts as a different order and fires
		// a new selection event, while passing the same instance (as the shop listener does) only
		// re-renders.
		if (order != this.salesOrder) {
			// The mediator is reset before firing, so listeners get the new order even if the
			// lines table had focus.
			selectionProviderMediator
					.setSelectionProviderDelegate(selectionProvider);
			selectionProvider.showDifferentSalesOrder(order);
			this.salesOrder = order;
		}

		extOrderCodeText.setText(buildExtOrderCodeHtml(order), true, false);
		orderCodeText.setText(buildOrderCodeHtml(order), true, false);
		orderStatusText.setText(buildOrderStatusHtml(order), true, false);
		// 设置来源店铺
		Shop shopSource = order.getShopSource();
		shopSourceText.setText(buildShopSourceHtml(shopSource), true,
				false);
		shopSourceText.setImage("shopImage",
				ShopTypeIcons.getShopIcon(shopSource.getShopType()));

		dateOrderedText.setText(buildDateOrderedHtml(order.getDateOrdered()),
				true, false);

		// 显示Flag和订单备注
		String orderComments = order.getOrderComments();
		SalesOrderFlag flag = order.getFlag();
		// Both branches write the same flag markup; they differ only in filling or clearing
		// orderCommentsText, whose raw text is set without tag parsing.
		if (!StringUtil.isEmptyOrNull(orderComments)) {
			flagText.setText(buildOrderCommentsHtml(order, flag != null),
					true, false);
			orderCommentsText.setWhitespaceNormalized(false);
			orderCommentsText.setText(orderComments, false, false);
		} else {
			flagText.setText(buildOrderCommentsHtml(order, flag != null),
					true, false);
			orderCommentsText.setText("", false, false);
		}
		// 设置Flag图片
		if (flag != null) {
			SalesOrderFlagService salesOrderFlagService = (SalesOrderFlagService) BizServiceRegistry
					.get("com.dorratia.ecm.oms.SalesOrderFlagService");
			Image img = salesOrderFlagService.getFlagImage(flag);
			flagText.setImage("flagImage", img);
		}

		// 设置买家备注
		String buyerNotes = StringUtil.nullToEmpty(order.getBuyerNotes());
		buyerNotesText.setWhitespaceNormalized(false);
		buyerNotesText.setText(buyerNotes, false, false);

		// 买家联系方式
		ContactsFormatter.fillFormText(order.getContacts(), contactsText);
		// 买家联系塞入文本
		String contactsSummary = ContactsFormatter.format(order.getContacts());
		contactsSummaryText.setWhitespaceNormalized(false);
		// Formatter output is parsed as markup (parseTags true), unlike buyer notes and order
		// comments, which are shown as plain text.
		contactsSummaryText.setText(contactsSummary, true, false);
		// The comments caption and icon appear only when the contacts carry comments; otherwise
		// the text is cleared and the data set earlier is left as it was.
		if (!StringUtil.isEmptyOrNull(order.getContacts().getComments())) {
			contactsCommentsText.setText(buildContactsCommentsHtml(), true,
					false);
			contactsCommentsText.setImage("commentsImage",
					ImageManager.getSmallIcon("comments.png"));
			contactsCommentsText.setData(order.getContacts());
		} else {
			contactsCommentsText.setText("", false, false);
		}

		// 物流信息
		deliveryAddressText.setWhitespaceNormalized(true);
		deliveryAddressText.setText(buildDeliveryAddressHtml(order), true,
				false);
		deliveryNotesText.setWhitespaceNormalized(false);
		deliveryNotesText.setText(buildDeliveryNotesHtml(order), true,
				false);

		goodsNameText.setWhitespaceNormalized(false);
		goodsNameText.setText(buildGoodsNameHtml(order), true, false);
		mwbNumberText.setWhitespaceNormalized(false);
		mwbNumberText.setText(buildMwbNumberHtml(order), true, false);

		// 交易信息
		paymentMethodText.setWhitespaceNormalized(false);
		paymentMethodText.setText(buildPaymentMethodHtml(order), true,
				false);
		paymentCodeText.setWhitespaceNormalized(false);
		paymentCodeText
				.setText(buildPaymentCodeHtml(order), true, false);
		// 运费应收
		freightText.setWhitespaceNormalized(false);
		freightText.setText(buildFreightAndTotalHtml(order), true, false);
		// 合计应收
		receivablesText.setWhitespaceNormalized(false);
		receivablesText
				.setText(buildReceivablesHtml(order), true, false);

		// 订单项
		orderLinesViewer.setInput(order.getOrderLines());

		// A deep relayout is needed because every text's length may have changed.
		form.layout(true, true);
	}

	private String buildExtOrderCodeHtml(SalesOrder order) {
		String orderCode = StringUtil.nullToEmpty(order.getExtOrderCode());
		StringBuffer sb = new StringBuffer();
		// The href of a link is passed to linkActivated
		String aStart = "<a href=\"modify\">";
		// Example: a mall code of A&B is shown as A&amp;B inside the "browse" link, while the
		// caption link returns "modify".
		sb.append("<form><p>")
				.append(aStart).append("商城订单编号</a>")
				.append("：")
				.append("<a href=\"browse\">")
				.append(StringEscapeUtils.escapeHtml(orderCode)).append("</a>")
				.append("</p></form>");
		return sb.toString();
	}

	private String buildOrderCodeHtml(SalesOrder order) {
		String orderCode = StringUtil.nullToEmpty(order.getOrderCode());
		StringBuffer sb = new StringBuffer();
		sb.append("<form><p>")
				.append("订单编号：")
				.append(orderCode)
				.append("</p></form>");
		return sb.toString();
	}

	private String buildOrderStatusHtml(SalesOrder order) {
		// The status code is turned into display text by SalesOrderStatus before escaping.
		String orderStatus = SalesOrderStatus.getOrderStatusText(order
				.getOrderStatus());
		StringBuffer sb = new StringBuffer();
		sb.append("<form><p>").append("当前订单状态：")
				.append(StringEscapeUtils.escapeHtml(orderStatus))
				.append("</p></form>");
		return sb.toString();
	}

	private String buildShopSourceHtml(Shop shopSource) {
		StringBuffer sb = new StringBuffer();
		// The href of a link is passed to linkActivated
		String aStart = "<a href=\"updateShop\">";
		sb.append("<form><p>").append(aStart).append("来源店铺</a>")
				.append("：")
				.append(StringEscapeUtils.escapeHtml(shopSource.getName()))
				// 这里的href是"shopImage"，跟setImage的id值一致
				.append("  <img href=\"shopImage\"/>")
				.append("</p></form>");
		return sb.toString();
	}

	private String buildDateOrderedHtml(Date dateOrdered) {
		StringBuffer sb = new StringBuffer();
		// The href of a link is passed to linkActivated
		String aStart = "<a href=\"dateOrdered\">";
		// Dates use the pattern year-month-day with Chinese unit characters and 24-hour time; a
		// null date shows "未设置".
		sb.append("<form><p>").append(aStart).append("下单时间</a>：");
		if (dateOrdered != null) {
			sb.append(
					UDateUtils.format(dateOrdered, "yyyy年MM月dd日 HH:mm:ss"));
		} else {
			sb.append("未设置");
		}
		sb.append("</p></form>");
		return sb.toString();
	}

	private String buildOrderCommentsHtml(SalesOrder order,
			boolean hasFlag) {
		StringBuffer sb = new StringBuffer();
		String aStart = "<a href=\"orderComments\">";

		sb.append("<form><p>").append(aStart).append("订单备注");
		// With a flag, the image sits inside the link, so clicking the icon also opens the flag
		// dialog.
		if (hasFlag) {
			sb.append("<img href=\"flagImage\" />");
		}
		sb.append("</a>：").append("</p></form>");
		return sb.toString();
	}

	private String buildContactsCommentsHtml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<form><p>").append("客户备注信息").append("  ")
				.append("<img href=\"commentsImage\" />")
				.append("</p></form>");
		return sb.toString();
	}

	private String buildDeliveryAddressHtml(SalesOrder order) {
		StringBuffer sb = new StringBuffer();
		// The href of a link is passed to linkActivated
		String aStart = "<a href=\"deliveryAddress\">";
		sb.append("<form><p>").append(aStart).append("收货地址</a>：");
		ShipmentLocation deliveryLocation = order.getDeliveryLocation();
		if (deliveryLocation != null) {
			// The location's toString output is escaped; a null location leaves just the caption.
			sb.append(StringEscapeUtils.escapeHtml(deliveryLocation.toString()));
		}
		sb.append("</p></form>");
		return sb.toString();
	}

	private String buildDeliveryNotesHtml(SalesOrder order) {
		StringBuffer sb = new StringBuffer();
		// The href of a link is passed to linkActivated
		String aStart = "<a href=\"deliveryNotes\">";
		sb.append("<form><p>").append(aStart).append("运输备注</a>：");
		String deliveryNotes = order.getDeliveryNotes();
		if (deliveryNotes != null) {
			sb.append(StringEscapeUtils.escapeHtml(deliveryNotes));
		}
		sb.append("</p></form>");
		return sb.toString();
	}

	private String buildGoodsNameHtml(SalesOrder order) {
		StringBuffer sb = new StringBuffer();
		// The href of a link is passed to linkActivated
		String aStart = "<a href=\"goodsNameInExpressBill\">";
		sb.append("<form><p>").append(aStart).append("快递单内件品名</a>：");
		String goodsName = order.getGoodsNameInExpressBill();
		if (goodsName != null) {
			sb.append(StringEscapeUtils.escapeHtml(goodsName));
		}
		sb.append("</p></form>");
		return sb.toString();
	}

	private String buildMwbNumberHtml(SalesOrder order) {
		StringBuffer sb = new StringBuffer();
		// The href of a link is passed to linkActivated
		String aStart = "<a href=\"mwbNumber\">";
		sb.append("<form><p>").append(aStart).append("运单号</a>：");
		String mwbNumber = order.getMwbNumber();
		if (mwbNumber != null) {
			sb.append(StringEscapeUtils.escapeHtml(mwbNumber));
		}
		sb.append("</p></form>");
		return sb.toString();
	}

	private String buildPaymentMethodHtml(SalesOrder order) {
		StringBuffer sb = new StringBuffer();
		String aStart = "<a href=\"paymentMethod\">";
		sb.append("<form><p>").append(aStart).append("支付方式")
				.append("</a>：");
		PaymentMethod method = order.getPaymentMethod();
		// A null method shows "未设置"; otherwise the enum's description is shown.
		if (method == null) {
			sb.append("未设置");
		} else {
			sb.append(method.getDesc());
		}
		sb.append("</p></form>");
		return sb.toString();
	}

	private String buildPaymentCodeHtml(SalesOrder order) {
		StringBuffer sb = new StringBuffer();
		String aStart = "<a href=\"paymentCode\">";
		sb.append("<form><p>").append(aStart).append("支付交易号")
				.append("</a>：");
		String paymentCode = order.getPaymentCode();
		// Both null and empty codes show "未设置", so an empty code saved by editPaymentCode reads
		// the same as an unset one.
		if (StringUtil.isEmptyOrNull(paymentCode)) {
			sb.append("未设置");
		} else {
			sb.append(StringEscapeUtils.escapeHtml(paymentCode));
		}
		sb.append("</p></form>");
		return sb.toString();
	}
	
	private String buildFreightAndTotalHtml(SalesOrder order) {
		StringBuffer sb = new StringBuffer();
		String aStart = "<a href=\"freight\">";
		sb.append("<form><p>").append(aStart).append("应收运费")
				.append("</a>：");
		BigDecimal freight_bd = BigDecimalUtil.getBigDecimal(order.getReceivableFreight());
		// toPlainString keeps scale and avoids exponent form: 12.50 shows as "12.50" and a value
		// of 1E+3 shows as "1000".
		sb.append("  ").append(freight_bd.toPlainString()).append("元");
		
		aStart = "<a href=\"grandTotal\">";
		sb.append("    ").append(aStart).append("商品总价")
		.append("</a>：");
		BigDecimal total_bd = BigDecimalUtil.getBigDecimal(order.getGrandTotal());
		sb.append("  ").append(total_bd.toPlainString()).append("元");

		sb.append("</p></form>");
		return sb.toString();
	}

	private String buildReceivablesHtml(SalesOrder order) {
		StringBuffer sb = new StringBuffer();
		sb.append("<form><p>").append("合计应收").append("：");
		BigDecimal bd = BigDecimalUtil.getBigDecimal(order.getReceivables());
		// The span pulls in the dark-red colour and header font registered on receivablesText in
		// createTransactionSection.
		sb.append("<span color=\"receivablesColor\" font=\"receivablesFont\">").append("  ")
				.append(bd.toPlainString()).append("</span>")
				.append("元");
		sb.append("</p></form>");
		return sb.toString();
	}

	// =========================编辑实体的菜单等=============================
	private void editDateOrdered() {
		// 弹出下单时间选择对话框
		DateOrderedDialog dateDialog = new DateOrderedDialog(
				shell);
		dateDialog.setShellTitle("修改下单时间");
		dateDialog.setMessage("请选择正确的下单时间");
		// The dialog opens at the current order date; only the date chosen on OK is stored and
		// saved.
		dateDialog.setInitialDate(salesOrder.getDateOrdered());
		if (dateDialog.open() == InputDialog.OK) {
			Date date = dateDialog.getSelectedDate();
			salesOrder.setDateOrdered(date);
			saveOrder();
		}
	}

	private void editExtOrderCode() {
		// 弹出文本输入框
		UATextInputDialog dialog = new UATextInputDialog(
				shell, "修改商城订单编号", "修改商城订单编号",
				"商城订单编号是电子商城系统自动产生的，请谨慎修改",
				salesOrder.getExtOrderCode(), null);
		if (dialog.open() == InputDialog.OK) {
			// Trimmed input is stored even when empty; saveOrder persists it right away.
			String input = dialog.getInput().trim();
			salesOrder.setExtOrderCode(input);
			saveOrder();
		}
	}

	/**
	 * 浏览订单动作---执行浏览订单详情的命令
	 * 
	 * @param extOrderCode
	 *            商城订单编号
	 */
	private void browseSalesOrder(String extOrderCode) {
		try {
			// Runs the browse command against the current workbench window; any exception it
			// throws is caught and shown in an error dialog.
			RcpCmdUtil.executeCommand(
					"com.dorratia.ecm.oms.commands.BrowseSalesOrderDetails",
					getSite().getWorkbenchWindow());
		} catch (Exception e) {
			RcpUIUtil
					.showException(
							getSite().getShell(),
							"com.dorratia.ecm.kittyhawk",
							"程序执行出现异常",
							"程序执行过程中发生异常，未能完成指定操作",
							"可能是由于程序文件被破坏，如果重启或者重装后仍然存在同样的问题，请与我们联系",
							e);
		}
	}

	private void editShopSource() {
		ListDialog listDialog = new ListDialog(shell);
		listDialog.setAddCancelButton(true);
		listDialog.setContentProvider(new ArrayContentProvider());
		listDialog.setLabelProvider(new ShopLabelProvider());
		listDialog.setTitle("改变订单的来源店铺");
		listDialog.setMessage("请从下面的店铺列表中选择");

		ShopService shopService = (ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
		// Every shop from the service is offered; the first selected entry replaces the source,
		// and cancel or an empty result leaves the order as it was.
		listDialog.setInput(shopService.getAllEntities());
		if (listDialog.open() == InputDialog.OK) {
			Object[] result = listDialog.getResult();
			if (result == null || result.length == 0) {
				return;
			}
			Shop shop = (Shop) result[0];
			salesOrder.setShopSource(shop);
			saveOrder();
		}
	}

	private void editFlagAndComments() {
		SalesOrderFlagDialog d = new SalesOrderFlagDialog(shell, salesOrder
				.getFlag(), salesOrder.getOrderComments());
		if (d.open() == InputDialog.OK) {
			SalesOrderFlag flag = d.getFlag();
			String comment = d.getNote();
			// Flag and comment are both overwritten from the dialog, even if only one of them was
			// changed.
			salesOrder.setFlag(flag);
			salesOrder.setOrderComments(comment);
			saveOrder();
		}
	}

	private void editBuyerNotes() {
		if (salesOrder == null) {
			return;
		}
		UAMultiTextInputDialog dialog = new UAMultiTextInputDialog(
				shell, "修改买家备注", "买家备注", "买家备注是由买家输入的，请谨慎修改",
				salesOrder.getBuyerNotes());
		if (dialog.open() == InputDialog.OK) {
			String input = dialog.getInput().trim();
			salesOrder.setBuyerNotes(input);
			saveOrder();
		}
	}

	private void editFreight() {
		BigDecimalFieldStatusValidator validator = new BigDecimalFieldStatusValidator();
		BigDecimal oldValue = BigDecimalUtil.getBigDecimal(salesOrder.getReceivableFreight());
		UATextInputDialog dialog = new UATextInputDialog(
				shell, "修改运费", "修改运费", "请按照与买家协商号的方式设置运费",
				oldValue.toPlainString(), validator);
		if (dialog.open() == InputDialog.OK) {
			String input = dialog.getInput().trim();
			// Parses the validated input with new BigDecimal, which throws NumberFormatException
			// on text that is not a decimal number. Example: total 100.00 and new freight 8 give
			// receivables 108.00, since add keeps the larger scale.
			BigDecimal newFreight = new BigDecimal(input);
			BigDecimal grandTotal = BigDecimalUtil.getBigDecimal(salesOrder.getGrandTotal());
			BigDecimal receivable = grandTotal.add(newFreight);

			salesOrder.setReceivableFreight(newFreight); // 设置运费
			salesOrder.setReceivables(receivable); // 设置应收款（合计）
			saveOrder();
		}
	}

	private void editGoodsName() {
		UATextInputDialog dialog = new UATextInputDialog(
				shell, "修改快递单内件品名", "快递单内件品名",
				"快递单内件品名-是打印在快递单上的商品名称，如果购买的商品过多，可以在这里设置一个合适的名称",
				salesOrder.getGoodsNameInExpressBill(), null);
		if (dialog.open() == InputDialog.OK) {
			// emptyToNull turns a cleared field into null, so the builder then shows only the
			// caption.
			String input = StringUtil.emptyToNull(dialog.getInput().trim());
			salesOrder.setGoodsNameInExpressBill(input);
			saveOrder();
		}

	}

	private void editMwbNumber() {
		UATextInputDialog dialog = new UATextInputDialog(
				shell, "修改运单号", "运单号", "保存运单号以随时查询",
				salesOrder.getMwbNumber(), null);
		if (dialog.open() == InputDialog.OK) {
			String input = StringUtil.emptyToNull(dialog.getInput().trim());
			salesOrder.setMwbNumber(input);
			saveOrder();
		}
	}

	private void editGrandTotal() {
		BigDecimalFieldStatusValidator validator = new BigDecimalFieldStatusValidator();
		BigDecimal oldvalue = BigDecimalUtil.getBigDecimal(salesOrder.getGrandTotal());
		UATextInputDialog dialog = new UATextInputDialog(
				shell, "修改商品总价", "修改商品总价",
				"商品总价是订单下所有商品价格的合计，请尽量不要单独修改商品总价",
				oldvalue.toPlainString(), validator);
		if (dialog.open() == InputDialog.OK) {
			String input = dialog.getInput().trim();
			// 获取到新修改的总价
			BigDecimal newGrandTotal = new BigDecimal(input);
			// 获取到运费
			BigDecimal freight = BigDecimalUtil.getBigDecimal(salesOrder.getReceivableFreight());
			// 相加得到新的客户总付款
			BigDecimal receivable = freight.add(newGrandTotal);
			// 设置总价
			salesOrder.setGrandTotal(newGrandTotal);
			// 设置客户总付款
			salesOrder.setReceivables(receivable);

			saveOrder();
		}
	}

	private void editPaymentMethod() {
		ListDialog listDialog = new ListDialog(shell);
		listDialog.setAddCancelButton(true);
		listDialog.setContentProvider(new ArrayContentProvider());
		listDialog.setLabelProvider(new DescEnumLabelProvider());
		// All PaymentMethod values are listed, and the current method is preselected; that may be
		// null when none is set.
		listDialog.setInput(PaymentMethod.values());
		listDialog
				.setInitialSelections(new PaymentMethod[] { salesOrder.getPaymentMethod() });
		listDialog.setTitle("修改支付方式");
		listDialog.setMessage("请从下面的支付方式中选择");
		if (listDialog.open() == InputDialog.OK) {
			Object[] result = listDialog.getResult();
			if (result == null || result.length == 0) {
				return;
			}
			PaymentMethod paymentMethod = (PaymentMethod) result[0];
			salesOrder.setPaymentMethod(paymentMethod);
			saveOrder();
		}
	}

	private void editPaymentCode() {
		UATextInputDialog dialog = new UATextInputDialog(
				shell, "修改支付交易号", "修改支付交易号",
				"支付交易号是电子商城系统自动产生的，请谨慎修改",
				salesOrder.getPaymentCode(), null);
		if (dialog.open() == InputDialog.OK) {
			String input = dialog.getInput().trim();
			salesOrder.setPaymentCode(input);
			saveOrder();
		}
	}

	// =========================保存实体的方法===============================
	private void saveOrder() {
		try {
			// The returned entity replaces the field, so later edits work on the saved instance;
			// the form is not redrawn here and changes only when showOrder runs again.
			salesOrder = salesOrderService.update(salesOrder);
		} catch (RollbackException e) {
			RcpUIUtil
					.showException(shell, "com.dorratia.ecm.kittyhawk",
							"修改订单数据", "提交的订单修改未能完成",
							"可能是提交的数据超出了限制，请查看下面的详细信息", e);
			// On rollback the order is reloaded by ID, which drops the in-memory edits; the
			// reloaded instance differs in identity, so showOrder replaces salesOrder. Exceptions
			// of other types propagate to the caller.
			loadOrder(salesOrder.getId());
		}
	}

	// =========================获取SourceProvider中的订单ID===============================
	private Long getSalesOrderIdFromSource() {
		ISourceProviderService service = getSite()
				.getService(ISourceProviderService.class);
		SalesOrderSourceProvider sourceProvider = (SalesOrderSourceProvider) service
				.getSourceProvider("com.dorratia.ecm.oms.ui.salesOrderToView");
		// This registration is matched by the removal in dispose; it is what delivers later order
		// switches to sourceChanged.
		sourceProvider.addSourceProviderListener(this);
		// A missing entry gives null and the form stays empty.
		return sourceProvider.getCurrentState().get(
				"com.dorratia.ecm.oms.ui.salesOrderToView");
	}

	/**
	 * Passing the focus request to the form.
	 */
	@Override
	public void setFocus() {
		form.setFocus();
	}

	@Override
	public void dispose() {
		// 移除source listener
		ISourceProviderService service = getSite()
				.getService(ISourceProviderService.class);
		SalesOrderSourceProvider sourceProvider = (SalesOrderSourceProvider) service
				.getSourceProvider("com.dorratia.ecm.oms.ui.salesOrderToView");
		// Listeners are released in the reverse order of their setup: the source listener, then
		// both service listeners, then the toolbar contributions.
		sourceProvider.removeSourceProviderListener(this);

		BizServiceRegistry.unRegisterServiceListener(
				"com.dorratia.ecm.oms.SalesOrderService", salesOrderServiceListener);
		BizServiceRegistry
				.unRegisterServiceListener("com.dorratia.ecm.oms.ShopService",
						shopServiceListener);

		// release menu
		IMenuService menuService = getSite().getService(
				IMenuService.class);
		if (menuService != null) {
			menuService.releaseContributions(transactionToolBarManager);
			menuService.releaseContributions(buyerToolBarManager);
			menuService.releaseContributions(logisticsToolBarManager);
			menuService.releaseContributions(formToolBarManager);
		}
		// Selection listeners are cleared before the toolkit, and the resources it owns, are
		// disposed.
		selectionProvider.clear();
		toolkit.dispose();
		super.dispose();
	}

	// ============ ISourceProviderListener implementions=============
	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISourceProviderListener#sourceChanged(int, java.util.Map)
	 */
	@Override
	public void sourceChanged(int sourcePriority, Map sourceValuesByName) {
		// Only a change carrying the order key reloads; a null value for it keeps the current
		// order.
		if (sourceValuesByName
				.containsKey("com.dorratia.ecm.oms.ui.salesOrderToView")) {
			loadOrder((Long) sourceValuesByName
					.get("com.dorratia.ecm.oms.ui.salesOrderToView"));
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISourceProviderListener#sourceChanged(int,
	 *      java.lang.String, java.lang.Object)
	 */
	@Override
	public void sourceChanged(int sourcePriority, String sourceName,
			Object sourceValue) {
		// The name is matched ignoring case here, while the map variant above needs the exact key.
		if (sourceName
				.equalsIgnoreCase("com.dorratia.ecm.oms.ui.salesOrderToView")) {
			Long orderId = (Long) sourceValue;
			loadOrder(orderId);
		}
	}

	private class SalesOrderServiceListener extends BizServiceListenerAdapter {

		@Override
		public void postUpdateEntities(BizServiceEvent e) {
			Collection<Object> results = e.getEntities();
			if (results == null) {
				return;
			}
			// Only the first entity equal to the shown order is drawn, and the incoming instance
			// becomes the new salesOrder through showOrder's identity test.
			for (Object obj : results) {
				if (!(obj instanceof SalesOrder)) {
					continue;
				} else {
					SalesOrder order = (SalesOrder) obj;
					if (order.equals(salesOrder)) {
						showOrder(order);
						break;
					}
				}
			}
		}

		@Override
		public void onCustomEvent(BizServiceEvent e) {
			int type = e.getEventType();
			SalesOrder order;
			// Event types 502, 503 and 504 are handled alike and look only at the first entity,
			// ignoring it if it is not a SalesOrder.
			if (type == 502) {
				Object obj = e.getEntities().iterator().next();
				if (!(obj instanceof SalesOrder)) {
					return;
				} else {
					order = (SalesOrder) obj;
					refreshIfCurrent(order);
				}
			} else if (type == 503) {
				Object obj = e.getEntities().iterator().next();
				if (!(obj instanceof SalesOrder)) {
					return;
				} else {
					order = (SalesOrder) obj;
					refreshIfCurrent(order);
				}
			} else if (type == 504) {
				Object obj = e.getEntities().iterator().next();
				if (!(obj instanceof SalesOrder)) {
					return;
				} else {
					order = (SalesOrder) obj;
					refreshIfCurrent(order);
				}
			} else if (type == 520) {
				// Type 520 scans every entity and stops at the first one that triggers a refresh.
				Collection<Object> objs = e.getEntities();
				for (Object obj : objs) {
					if (!(obj instanceof SalesOrder)) {
						continue;
					} else {
						order = (SalesOrder) obj;
						if (refreshIfCurrent(order)) {
							return;
						}
					}
				}
			}
		}

		private boolean refreshIfCurrent(SalesOrder order) {
			// This matches the shown order or its parent order; in the parent case showOrder puts
			// the parent on display in place of the current order.
			if (salesOrder != null
					&& (order.equals(salesOrder) || order
							.equals(salesOrder.getParentOrder()))) {
				showOrder(order);
				return true;
			}
			return false;
		}
	}

	// ======================================SelectionProvider============================
	/**
	 * This class provides the selection of the currently shown sales order.
	 * This provider fires an selection event to all registered listeners. The
	 * returned selection is a structured selection of the SalesOrder or an
	 * empty selection.
	 */
	private class SelectionProvider implements ISelectionProvider {

		/** provider listeners */
		private ListenerList listeners = new ListenerList();

		/**
		 * Adds a listener for selection changes in the viewer.
		 */
		@Override
		public void addSelectionChangedListener(
				ISelectionChangedListener listener) {
			listeners.add(listener);
		}

		/**
		 * Returns the current selection for this provider.
		 */
		@Override
		public ISelection getSelection() {
			// Reads the outer salesOrder live, so the selection always reflects the latest saved
			// or reloaded instance.
			if (salesOrder == null) {
				return StructuredSelection.EMPTY;
			}
			return new StructuredSelection(salesOrder);
		}

		/**
		 * Removes a listener for selection changes.
		 */
		@Override
		public void removeSelectionChangedListener(
				ISelectionChangedListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void setSelection(ISelection selection) {
			// not supported
		}

		/**
		 * Fires a change event so all listeners are notified of the new
		 * selection.
		 */
		public void showDifferentSalesOrder(SalesOrder order) {
			final StructuredSelection selection = new StructuredSelection(
					order);
			final SelectionChangedEvent changeEvent = new SelectionChangedEvent(
					this, selection);
			// The loop iterates over a snapshot of the listeners, and SafeRunnable contains
			// exceptions so one failing listener does not stop the rest from being notified.
			Object[] array = listeners.getListeners();
			for (int iter = 0; iter < array.length; ++iter) {
				final ISelectionChangedListener l = (ISelectionChangedListener) array[iter];
				SafeRunnable.run(new SafeRunnable() {
					@Override
					public void run() {
						l.selectionChanged(changeEvent);
					}
				});
			}
		}

		public void clear() {
			listeners.clear();
		}
	}

	private class ShopServiceListener extends BizServiceListenerAdapter {

		@Override
		public void postUpdateEntities(final BizServiceEvent e) {

			// The update is handed to the UI thread through shopSourceText before any widget is
			// touched.
			JobRunner.runInUIThread(shopSourceText, new Runnable() {
				@Override
				public void run() {
					applyShopUpdate(e.getEntities());
				}
			});
		}

		private void applyShopUpdate(Collection<Object> shops) {
			// 尚未加载订单时无需刷新
			if (salesOrder == null) {
				return;
			}
			boolean needRefresh = false;
			for (Object obj : shops) {
				if (!(obj instanceof Shop)) {
					continue;
				}
				Shop shop = (Shop) obj;
				if (shop.equals(salesOrder.getShopSource())) {
					// The matching shop instance from the event replaces the order's shop, so its
					// updated name and icon are shown.
					salesOrder.setShopSource(shop);
					needRefresh = true;
					break;
				}
				if (needRefresh) {
					break;
				}
			}
			if (needRefresh) {
				// Same instance as salesOrder, so showOrder only re-renders and fires no selection
				// event.
				showOrder(salesOrder);
			}
		}
	}
}
