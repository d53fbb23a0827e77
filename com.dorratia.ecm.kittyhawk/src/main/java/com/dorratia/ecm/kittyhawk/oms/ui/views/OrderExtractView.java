/*
 * Pulls orders out of an online shop's order pages shown in an embedded browser and saves them
 * locally under the shop picked in the combo. startExtraction parses the current page with an
 * extractor chosen by shop type: a detail page saves one order at once, an order list page sets
 * extracting and goes to handleParseResult, which gathers order-code links over all list pages and
 * then loads each order's detail page in turn through orderIterator. Every load the view starts
 * sets pageLoadPending; the progress listener turns the next completion into onPageCompleted,
 * which saves the order and loads the next until stopExtraction resets the state.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.views;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.base.swt.ui.form.FormLayoutFactory;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.ConnectorManager;
import com.dorratia.ecm.kittyhawk.core.services.LimitationReachedException;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.model.utils.ShoppingCartUtils;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.messages.Messages;
import com.dorratia.ecm.kittyhawk.oms.ui.views.tree.ShopComparator;
import com.dorratia.ecm.kittyhawk.oms.ui.views.tree.ShopLabelProvider;
import com.dorratia.ecm.sci.connector.HtmlParseResult;
import com.dorratia.ecm.sci.connector.ISciHtmlExtractor;
import com.dorratia.ecm.sci.connector.SciHtmlPageType;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.browser.BrowserViewer;
import com.dorratia.solarrcp.core.ui.browser.IBrowserViewerContainer;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

/**
 * 网页订单提取
 * <p>
 * 
 * 在内置的嵌入式浏览器中抓取订单，解析保存到本地的数据库中；嵌入式浏览器可以保持对应网站的登录状态。
 * 
 */
public class OrderExtractView extends ViewPart implements IBrowserViewerContainer {

	public static final String ID = "com.dorratia.ecm.kittyhawk.oms.ui.views.OrderExtractView";

	/**
	 * 主界面窗体实例
	 */
	private Shell shell;

	private FormToolkit formToolkit;

	private Form form;

	/**
	 * 浏览器
	 */
	private BrowserViewer browserViewer;

	/**
	 * 直接封装的浏览器
	 */
	private Browser browser;

	/**
	 * Lists every shop from the shop service; a user selection re-points the browser through
	 * navigateToShop unless an extraction is running.
	 */
	private ComboViewer shopViewer;

	/**
	 * 选取的销售网店
	 */
	private Shop shop;

	/**
	 * Start stays disabled and stop enabled only while a list-page extraction runs; stopExtraction
	 * swaps them back.
	 */
	private Button startButton;

	private Button stopButton;

	private Label statusLabel;

	private TableViewer orderTableViewer;

	/**
	 * 订单抓取时的状态标识：true , 订单已经在抓取中，否则尚未开始
	 */
	private boolean extracting = false;

	/**
	 * 抓取订单过程中标识网页是否完全加载完成，发起页面跳转或调用browser.execute时设置为true， 网页加载完成触发onPageCompleted()事件，完成后会被重设为false。
	 */
	private volatile boolean pageLoadPending = false;

	/**
	 * 针对不同销售网店的订单抓取引擎
	 */
	private ISciHtmlExtractor extractor;

	/**
	 * One row of the result table: an order code, the link to its detail page, and whether the
	 * order has been saved. The link is null for an order taken straight from an open detail page.
	 */
	private class OrderExtractElement {
		/**
		 * 订单编号
		 */
		private String extOrderCode;

		/**
		 * 详细订单信息页面链接
		 */
		private String orderDetailPageUrl;

		/**
		 * 订单是否已经处理完毕
		 */
		private boolean done;

		public OrderExtractElement(String extOrderCode, String orderDetailPageUrl) {
			this.extOrderCode = extOrderCode;
			this.orderDetailPageUrl = orderDetailPageUrl;
			this.done = false;
		}

		public String getExtOrderCode() {
			return extOrderCode;
		}

		public String getOrderDetailPageUrl() {
			return orderDetailPageUrl;
		}

		public boolean isDone() {
			return done;
		}

		public void setDone(boolean done) {
			this.done = done;
		}
	}

	/**
	 * 保存每个列表页上的“订单编号->订单详细信息页连接”对
	 */
	private Map<String, String> orderCodeLinks = new HashMap<String, String>();

	/**
	 * 存放待提取订单的编号及详细信息页链接的列表
	 */
	private List<OrderExtractElement> elements = new ArrayList<OrderExtractElement>();

	/**
	 * Walks elements once every list page has been read; null when no detail-page walk is in
	 * progress, while currentElement is the order whose page is loading.
	 */
	private Iterator<OrderExtractElement> orderIterator = null;

	/**
	 * 当前正在处理的订单元素
	 */
	private OrderExtractElement currentElement = null;

	public OrderExtractView() {
	}

	/**
	 * Lays the form out on a 10-column grid: the shop bar spans all 10, the browser 8 and the
	 * result list the remaining 2. initBrowser runs last because it needs the browser built here
	 * and the default shop chosen while building the shop bar.
	 */
	@Override
    public void createPartControl(Composite parent) {
		shell = parent.getShell();
		formToolkit = new FormToolkit(parent.getDisplay());
		form = formToolkit.createForm(parent);
		Composite comp = form.getBody();
		int columns = 10;

		comp.setLayout(FormLayoutFactory.createFormGridLayout(true, columns));

		// 当前操作的店铺设置
		Composite shopComp = createShopBar(comp);
		GridDataFactory.fillDefaults().grab(true, false).span(columns, 1).applyTo(shopComp);

		// 网页浏览器
		int browserSpan = 8;
		Section s = createBrowserSection(comp);
		GridDataFactory.fillDefaults().grab(true, true).span(browserSpan, 1).applyTo(s);

		// 从网页上自动提取的结果列表
		s = createResultSection(comp);
		GridDataFactory.fillDefaults().grab(true, true).span(columns - browserSpan, 1).applyTo(s);

		initBrowser();
	}

	/**
	 * 创建浏览器的顶部控制栏
	 * 
	 * @param parent
	 * @return
	 */
	private Composite createShopBar(Composite parent) {
		// Five columns hold, in order, the label, the shop combo, the start and stop buttons and
		// the status label.
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setBackground(parent.getBackground());
		GridLayoutFactory.fillDefaults().numColumns(5).applyTo(comp);

		// 当前操作的店铺设置
		Label l = this.formToolkit.createLabel(comp, "将订单提取到店铺:");
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(l);

		shopViewer = new ComboViewer(comp, SWT.BORDER | SWT.READ_ONLY);
		shopViewer.setContentProvider(new ArrayContentProvider());
		shopViewer.setLabelProvider(new ShopLabelProvider());
		shopViewer.setComparator(new ShopComparator());
		GridDataFactory.fillDefaults().applyTo(shopViewer.getControl());

	    // 数据初始化&设置默认值
	    loadShops(true);

		// 上下文切换监听器
		ISelectionChangedListener listener = new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// A null or non-structured selection is ignored; an empty one yields a null shop,
				// which navigateToShop treats as keeping the current shop.
				ISelection sele = event.getSelection();
				if (sele == null || !(sele instanceof StructuredSelection)) {
					return;
				}
				Shop selectedShop = (Shop) ((StructuredSelection) sele).getFirstElement();
				navigateToShop(selectedShop);
			}
		};
		// Added only after loadShops has set the default selection, so that selection does not
		// navigate here; initBrowser loads the default shop once the browser exists.
		shopViewer.addPostSelectionChangedListener(listener);

		startButton = formToolkit.createButton(comp, "开始提取", SWT.PUSH);
		startButton.setImage(UAUI.getIcon("progress_start.gif"));
		GridDataFactory.fillDefaults().applyTo(startButton);
		startButton.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				startExtraction();
			}
		});

		stopButton = formToolkit.createButton(comp, "停止提取", SWT.PUSH);
		stopButton.setImage(UAUI.getIcon("progress_stop.gif"));
		stopButton.setEnabled(false);
		GridDataFactory.fillDefaults().applyTo(stopButton);
		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				stopExtraction();
			}
		});

		statusLabel = this.formToolkit.createLabel(comp, "");
		statusLabel.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(statusLabel);

		return comp;
	}

	private Section createBrowserSection(Composite parent) {
		Section sec = formToolkit.createSection(parent, Section.TITLE_BAR);
		sec.setLayout(FormLayoutFactory.createFormGridLayout(false, 1));
		sec.clientVerticalSpacing = 6;
		sec.setText("网页浏览器");

		Composite client = formToolkit.createComposite(sec);
		client.setLayout(FormLayoutFactory.createSectionClientGridLayout(false, 1));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(client);

		// 浏览器自身
		browserViewer = new BrowserViewer(client, 6);

		browserViewer.setContainer(this);
		// The raw SWT browser is what extraction uses directly: listeners, evaluate, execute and
		// setUrl all go through it.
		browser = browserViewer.getBrowser();
		formToolkit.paintBordersFor(client);

		sec.setClient(client);
		return sec;
	}

	private Section createResultSection(Composite parent) {
		Section sec = formToolkit.createSection(parent, Section.TITLE_BAR);
		sec.setLayout(FormLayoutFactory.createFormGridLayout(false, 1));
		sec.clientVerticalSpacing = 6;
		sec.setText("订单提取结果");

		Composite client = formToolkit.createComposite(sec);
		client.setLayout(FormLayoutFactory.createSectionClientGridLayout(false, 1));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(client);

		orderTableViewer = new TableViewer(client, SWT.V_SCROLL);
		orderTableViewer.setContentProvider(new ArrayContentProvider());
		orderTableViewer.setLabelProvider(new LabelProvider() {

			@Override
			public Image getImage(Object element) {
				if (!(element instanceof OrderExtractElement)) {
					return null;
				}

				OrderExtractElement el = (OrderExtractElement) element;
				if (el.isDone()) {
					return UAUI.getIcon("button-ok.png");
				} else {
					return UAUI.getIcon("waiting.png");
				}

			}

			@Override
			public String getText(Object element) {
				if (!(element instanceof OrderExtractElement)) {
					return "";
				}

				OrderExtractElement el = (OrderExtractElement) element;
				return el.getExtOrderCode();
			}

		});
		GridDataFactory.fillDefaults().grab(true, true).applyTo(orderTableViewer.getControl());

		formToolkit.paintBordersFor(client);

		sec.setClient(client);
		return sec;
	}

	/**
	 * Listeners are attached before the first navigation so the progress listener sees its
	 * completion; with no shop loaded, nothing is opened.
	 */
	private void initBrowser() {
		addBrowserListeners();

		if (shop != null) {
			navigateToShop(shop);
		}
	}

	/**
	 * 增加浏览器监听器，包括进度完成监听器用于抓取订单的步骤的推进，以及链接监听器用于中止广告页面的不断重跳。
	 */
	private void addBrowserListeners() {
		if (browser == null) {
			return;
		}

		browser.addProgressListener(createProgressListener());

		// 阻止广告页面打开
		browser.addLocationListener(createLocationListener());
	}

	/**
	 * 载入所有的销售网店
	 */
	private void loadShops(boolean selectDefault) {
		ShopService shopService = (ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
		List<Shop> shops = shopService.getShops();
		// With no shops the combo gets no input and shop stays null, which later makes
		// createExtractor return null and startExtraction report it.
		if (shops.isEmpty()) {
			UAMessageDialog.openWarning(shell, "无可用的店铺", null, "无可用的店铺，请先创建一个店铺后再提取订单！");
			return;
		}

		shopViewer.setInput(shops.toArray());

		// 设置默认的店铺选项
		if (selectDefault) {
			// Picks the first shop flagged as default, else the first in list order: for shops [A,
			// B(default), C] it is B; with no flag set it is A.
			Shop defaultShop = null;
			boolean found = false;
			for (Shop s : shops) {
				if (s.getIsDefault()) {
					defaultShop = s;
					found = true;
					break;
				}
			}
			if (!found) {
				defaultShop = shops.get(0);
			}
			this.shop = defaultShop;

			ISelection selection = new StructuredSelection(this.shop);
			shopViewer.setSelection(selection);
		}
	}

	/**
	 * The HTML of the page shown. WebKitGTK hands over the bytes of a page that is not UTF-8 (a GBK
	 * page, for example) decoded by guesswork: such a page is taken from its document instead.
	 */
	private String getPageHtml() {
		Object charset = browser.evaluate("return document.characterSet;");
		// A charset that is not a string, or UTF-8 in any letter case, and an outerHTML that is
		// not a string, all fall back to browser.getText().
		if (charset instanceof String && !"UTF-8".equalsIgnoreCase((String) charset)) {
			Object html = browser.evaluate("return document.documentElement.outerHTML;");
			if (html instanceof String) {
				return (String) html;
			}
		}
		return browser.getText();
	}

	/**
	 * Null when no shop is selected; otherwise the connector manager builds the extractor for the
	 * shop's type, which may fail with UAException.
	 */
	private ISciHtmlExtractor createExtractor() throws UAException {
		if (shop == null) {
			return null;
		}

		return ConnectorManager.getInstance().createHtmlExtractor(shop.getShopType());
	}

	/**
	 * Clears results from any earlier run, then classifies the page currently shown: login and
	 * unknown pages are refused, a detail page is saved on the spot, and a list page starts the
	 * multi-page extraction. Any other page type falls through with nothing done.
	 */
	private void startExtraction() {
		// Reset all status variables
		orderCodeLinks.clear();
		this.elements.clear();
		this.orderIterator = null;
		this.orderTableViewer.setInput(this.elements);

		// Initial the right HTML page parser for the selected online shop
		try {
			extractor = createExtractor();
		} catch (UAException exc) {
			RcpUIUtil.showException(shell, "com.dorratia.ecm.kittyhawk", "提取网页订单", "不能进行网页订单提取", exc.getMessage(), null);
			return;
		}
		if (extractor == null) {
			UAMessageDialog.openError(shell, "提取订单", "无可用的店铺，请先创建一个店铺后再提取订单！");
			return;
		}

		// Get the HTML content of the current page
		String html = getPageHtml();

		// Parse the HTML for confirming it is a valid page for order get
		HtmlParseResult result = extractor.parsePage(html);
		SciHtmlPageType pageType = result.getHtmlPageType();

		if (SciHtmlPageType.UNKNOWN.equals(pageType) || SciHtmlPageType.LOGIN_PAGE.equals(pageType)) {
			UAMessageDialog.openError(shell, "提取订单", "请在订单详情页或者已卖出的宝贝页面进行订单提取！");
			return;
		}

		if (SciHtmlPageType.ORDER_DETAILS_PAGE.equals(pageType)) {
			// Add this order to elements list
			SalesOrder so = result.getSalesOrder();
			// No detail link is needed because the order's page is already loaded; the row shows
			// waiting until the save succeeds.
			OrderExtractElement ee = new OrderExtractElement(so.getExtOrderCode(), null);
			this.elements.add(ee);
			this.orderTableViewer.setInput(elements);

			try {
				// Save the order info to local
				saveSalesOrder(so);
			} catch (LimitationReachedException e) {
				UAMessageDialog.openInformation(shell, Messages.limitReachedTitle, null, Messages.limitReachedHeading
						+ Messages.limitReachedMessage);

				stopExtraction();
				return;
			}

			// Set the order status to done
			ee.setDone(true);

			// Reset the table
			this.orderTableViewer.setInput(elements);

			UAMessageDialog.openInformation(shell, "提取订单", null, "成功提取订单" + so.getExtOrderCode());
			return;
		}

		if (SciHtmlPageType.ORDER_LIST_PAGE.equals(pageType)) {
			this.statusLabel.setText("开始提取订单...");
			// extracting must be true before the next page load finishes, otherwise
			// onPageCompleted would ignore the list and detail pages that follow.
			this.extracting = true;
			this.startButton.setEnabled(false);
			this.stopButton.setEnabled(true);

			// Prepare for the HTML extraction
			handleParseResult(result);
			return;
		}

	}

	/**
	 * Cancels any load in progress and drops the link map and iterator, but keeps elements so the
	 * table still shows what was gathered.
	 */
	private void stopExtraction() {
		// Stop extracting and restore the buttons
		this.extracting = false;
		this.browser.stop();
		this.startButton.setEnabled(true);
		this.stopButton.setEnabled(false);

		// Reset the extraction state
		this.orderIterator = null;
		this.orderCodeLinks.clear();

		this.statusLabel.setText("");
	}

	@Override
	public void setFocus() {
		if (browserViewer != null) {
			browserViewer.setFocus();
		}
	}

	@Override
	public IActionBars getActionBars() {
		return getViewSite().getActionBars();
	}

	@Override
	public void dispose() {
		if (browserViewer != null && !browserViewer.isDisposed()) {
			browserViewer.dispose();
		}

		super.dispose();
	}

	/**
	 * Loads the shop's own URL, or, if that is empty or null, the login URL for its shop type; a
	 * null URL becomes an empty string. A null selectedShop keeps the current shop, and nothing
	 * happens while extracting so a combo change cannot pull the browser away mid-walk.
	 */
	private void navigateToShop(Shop selectedShop) {
		// It won't be interrupted when extracting orders
		if (this.extracting) {
			return;
		}

		// 切换窗口时
		if (selectedShop != null) {
			this.shop = selectedShop;
		}

		if (browser == null) {
			return;
		}

		// 查找对应的登陆首页地址
		String loginUrl = shop.getUrl();
		if (StringUtil.isEmptyOrNull(loginUrl)) {
			loginUrl = ShoppingCartUtils.getLoginUrl(shop.getShopType());
		}

		browserViewer.setURL(StringUtil.nullToEmpty(loginUrl));

		// The next completion clears this flag; onPageCompleted then does nothing because
		// extracting is false.
		pageLoadPending = true;

	}

	// 保存信息
	private void saveSalesOrder(SalesOrder salesOrder) {
		// Wraps the single order in a list for the service's save under the current shop; a null
		// order is skipped.
		if (salesOrder == null) {
			return;
		}

		List<SalesOrder> orders = new ArrayList<SalesOrder>(1);
		orders.add(salesOrder);

		SalesOrderService service = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
		service.saveOrders(orders, shop);
	}

	/**
	 * Merges the page's order-code links into orderCodeLinks, so a code seen on two pages
	 * collapses to one entry, and rebuilds every row from the map, none yet done. While a next
	 * page exists its script is run; after the last page, or when a page yields no link map, the
	 * detail-page walk begins. Example: page one with {A, B} and page two with {B, C} give three
	 * rows, in the map's iteration order rather than page order.
	 */
	private void handleParseResult(HtmlParseResult result) {
		// Get all the order links
		Map<String, String> links = result.getOrderCodeLinkList();
		if (links != null) {
			// Merge them
			this.orderCodeLinks.putAll(links);
			// 订单编号和详细信息页链接，其中订单编号不能相同，否则就被覆盖了
			this.elements.clear();
			Set<String> keys = this.orderCodeLinks.keySet();
			for (String k : keys) {
				OrderExtractElement e = new OrderExtractElement(k, this.orderCodeLinks.get(k));
				this.elements.add(e);
			}
			this.orderTableViewer.setInput(elements);

			int eleSize = this.elements.size();
			if (eleSize > 0) {
				this.statusLabel.setText("已经检测到【" + eleSize + "】笔订单");

				OrderExtractElement e = this.elements.get(eleSize - 1);

				this.orderTableViewer.reveal(e);
			}

		}

		if (links != null && !result.isLastPage()) {
			// Click the button to move to next page
			browser.execute(result.getMovePageScript());
			pageLoadPending = true;
		} else {
			// Now begin the order extraction
			this.orderIterator = elements.iterator();
			if (this.orderIterator.hasNext()) {
				this.currentElement = this.orderIterator.next();
				String orderDetailPageUrl = this.currentElement.getOrderDetailPageUrl();
				this.statusLabel.setText("提取编号为【" + this.currentElement.getExtOrderCode() + "】的订单详细信息，网页加载中...");

				// 视图信息选择
				orderTableViewer.setSelection(new StructuredSelection(currentElement), true);

				// 页面跳转
				browser.setUrl(orderDetailPageUrl);

				// 待加载完成标记
				pageLoadPending = true;
			} else {
				stopExtraction();
			}
		}

	}

	/**
	 * Runs for each completed load the view started, and only while extracting. A login page means
	 * the session expired and an unknown page means the layout no longer parses, both ending the
	 * run; a list page continues the paging; a detail page is saved, its row marked done, and the
	 * next detail page loaded, or the run finishes.
	 */
	private synchronized void onPageCompleted() {
		if (this.extracting) {
			String html = getPageHtml();
			HtmlParseResult result = extractor.parsePage(html);
			SciHtmlPageType pageType = result.getHtmlPageType();

			if (SciHtmlPageType.LOGIN_PAGE.equals(pageType)) {
				UAMessageDialog.openError(shell, "提取订单", "超时，请登录后再重新提取！");
				stopExtraction();
				return;
			}

			if (SciHtmlPageType.UNKNOWN.equals(pageType)) {
				UAMessageDialog.openInformation(shell, "提取订单", "订单页面发生变化，需软件升级，请暂时使用其它方法导入订单。");
				stopExtraction();
				return;
			}

			if (SciHtmlPageType.ORDER_LIST_PAGE.equals(pageType)) {
				handleParseResult(result);
			}

			if (SciHtmlPageType.ORDER_DETAILS_PAGE.equals(pageType)) {
				SalesOrder so = result.getSalesOrder();

				// 订单信息保存到本地数据库
				try {
					saveSalesOrder(so);
				} catch (LimitationReachedException e) {
					UAMessageDialog.openInformation(shell, Messages.limitReachedTitle, null,
							Messages.limitReachedHeading + Messages.limitReachedMessage);

					stopExtraction();
					return;
				}

				// 订单提取完毕
				currentElement.setDone(true);
				// Refreshing just this row switches its icon from waiting to done.
				this.orderTableViewer.update(currentElement, null);

				// 提取下一个订单
				if (orderIterator.hasNext()) {
					this.currentElement = orderIterator.next();
					String orderDetailPageUrl = this.currentElement.getOrderDetailPageUrl();
					this.statusLabel.setText("提取编号为【" + this.currentElement.getExtOrderCode() + "】的订单详细信息，网页加载中...");

					// 视图信息选择
					orderTableViewer.setSelection(new StructuredSelection(currentElement), true);

					// 页面跳转
					browser.setUrl(orderDetailPageUrl);

					// 待加载完成标记
					pageLoadPending = true;
				} else { // 都已经处理完毕了

					UAMessageDialog.openInformation(shell, "提取订单", null,
							"订单提取完成，共提取了" + this.elements.size() + "笔订单!");

					stopExtraction();
				}
			}
		}
	}

	/**
	 * SWT reports completed for every page load, including ones the user starts, so
	 * pageLoadPending limits handling to loads the view started. The flag is cleared before
	 * onPageCompleted because that method sets it again when it opens the next page; clearing it
	 * afterwards would lose that request and stall the walk.
	 */
	private ProgressListener createProgressListener() {
		return new ProgressListener() {

			@Override
			public void changed(ProgressEvent event) {

			}

			@Override
			public void completed(ProgressEvent event) {
				if (pageLoadPending) {
					pageLoadPending = false;
					onPageCompleted();
				}
			}

		};
	}

	/**
	 * changing runs before each navigation, and setting doit to false vetoes it; this stops an ad
	 * page that keeps redirecting.
	 */
	private LocationListener createLocationListener() {
		return new LocationListener() {

			@Override
			public void changing(final LocationEvent event) {

				String location = event.location;
				if (StringUtil.isNotBlank(location)) {
					// Matches a fixed host fragment anywhere after the first character of the
					// location.
					if (location.indexOf("adtaobao.allyes.cn") > 0) {
						// 广告的不断重跳页面
						event.doit = false;

					}
				}

			}

			@Override
			public void changed(LocationEvent event) {

			}

		};
	}

}
