/*
 * Builds a navigation form with an expandable order section and an empty statistics section below
 * it. The order section has three FormText rows (awaiting shipping, in transit, awaiting payment),
 * each showing a linked label and an order count. loadCounts runs at creation and again from the
 * title-bar refresh button. It first puts a placeholder in every row, then counts each filter
 * node's orders in a background job and writes each result back through the UI thread. A link
 * click turns its href into an order-query node name and selects that node in the fast query view,
 * after bringing up the order management view.
 */
package com.dorratia.ecm.kittyhawk.reporting.ui.views;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.base.swt.ui.form.FormLayoutFactory;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.ui.FilterNode;
import com.dorratia.ecm.kittyhawk.oms.ui.SalesOrderFilterTree;
import com.dorratia.ecm.kittyhawk.oms.ui.views.OrderFastQueryView;
import com.dorratia.ecm.kittyhawk.oms.ui.views.OrderManagementView;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Navigater view.
 */
public class NavigaterView extends ViewPart {

	public static final String ID = "com.dorratia.ecm.kittyhawk.reporting.ui.views.NavigaterView";

	/**
	 * Used only by showOrders, when one of the order views cannot be opened.
	 */
	private static Logger logger = LoggerFactory.getLogger(NavigaterView.class);

	/**
	 * Kept so the row builders can fetch a system colour from its display.
	 */
	private Shell shell;
	private FormToolkit formToolkit;

	/**
	 * Its body is laid out again after every row update.
	 */
	private Form form;

	/**
	 * Kept as a field so loadCounts can expand it again on each refresh.
	 */
	private Section orderSection;
	private FormText awaitingShippingText;
	private FormText awaitingPaymentText;
	private FormText shippedText;
	
	/**
	 * Its client composite is created empty, so this section shows only its title bar and borders.
	 */
	private Section statisticsSection;

	public NavigaterView() {
		super();
	}

	@Override
	public void createPartControl(Composite parent) {
		this.shell = parent.getShell();
		this.formToolkit = new FormToolkit(parent.getDisplay());

		form = formToolkit.createForm(parent);
		form.setImage(ImageManager.getSmallIcon("register-order-details.png"));
		form.setText("导航板");

		formToolkit.decorateFormHeading(form);

		Composite body = form.getBody();
		body.setLayout(FormLayoutFactory.createFormGridLayout(true, 1));

		orderSection = createOrderSection(body);
		// Grabs only horizontal space, so the statistics section below takes the spare height.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(orderSection);
		orderSection.setExpanded(true);
		
		statisticsSection = createStatisticsSection(body);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(statisticsSection);

		// Must come after both sections exist, because loadCounts writes to the three FormText
		// fields and expands orderSection.
		refreshAll();
	}

	private void refreshAll() {
		loadCounts();
	}

	private Section createOrderSection(Composite parent) {
		Section section = formToolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE);
		section.setLayout(FormLayoutFactory.createFormGridLayout(false, 1));
		section.clientVerticalSpacing = 6;
		section.setText("订单");

		Composite sectionContainer = formToolkit.createComposite(section);
		sectionContainer.setLayout(FormLayoutFactory.createSectionClientGridLayout(false, 1));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sectionContainer);

		// 等发货
		awaitingShippingText = formToolkit.createFormText(sectionContainer, true);
		// Rows are created in this order (shipping, in transit, payment), which is their order on
		// screen. loadCounts fills them in a different order.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(awaitingShippingText);

		// 运输途中
		shippedText = formToolkit.createFormText(sectionContainer, true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(shippedText);

		// 等付款
		awaitingPaymentText = formToolkit.createFormText(sectionContainer, true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(awaitingPaymentText);

		// 链接的 href 是订单查询树中节点的名称, 点击后在订单列表中显示该节点的订单
		IHyperlinkListener linkListener = new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The hrefs come from the row markup, e.g. "awaitingShipping" becomes
				// "system.salesorder.awaitingShipping". This resolves only if a tree node has
				// exactly that name.
				showOrders("system.salesorder." + e.getHref());
			}
		};
		awaitingShippingText.addHyperlinkListener(linkListener);
		shippedText.addHyperlinkListener(linkListener);
		awaitingPaymentText.addHyperlinkListener(linkListener);

		// 显示在标题栏中的刷新工具栏
		ToolBar refreshToolBar = createRefreshToolBar(section, new Runnable() {
			@Override
			public void run() {
				loadCounts();
			}
		});
		// As the text client, the tool bar sits in the section's title bar, beside the twistie and
		// title.
		section.setTextClient(refreshToolBar);

		formToolkit.paintBordersFor(sectionContainer);
		section.setClient(sectionContainer);

		return section;
	}

	private Section createStatisticsSection(Composite parent) {
		Section section = formToolkit.createSection(parent, Section.TITLE_BAR);
		section.setLayout(FormLayoutFactory.createFormGridLayout(false, 1));
		section.clientVerticalSpacing = 6;
		section.setText("统计项");

		Composite sectionContainer = formToolkit.createComposite(section);
		sectionContainer.setLayout(FormLayoutFactory.createSectionClientGridLayout(false, 1));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sectionContainer);

		formToolkit.paintBordersFor(sectionContainer);
		section.setClient(sectionContainer);

		return section;
	}
	
	/**
	 * Creates a tool bar with a refresh item that runs the given runnable.
	 */
	private ToolBar createRefreshToolBar(Composite parent, final Runnable runnable) {
		ToolBar toolBar = new ToolBar(parent, SWT.HORIZONTAL);

		GridDataFactory.fillDefaults().applyTo(toolBar);
		GridLayoutFactory.swtDefaults().applyTo(toolBar);

		ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
		refreshItem.setImage(UAUI.getIcon("view-refresh.png"));
		refreshItem.setToolTipText("刷新 ");
		refreshItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runnable.run();
			}
		});

		return toolBar;
	}

	/**
	 * Selects the named node in the 订单查询 tree, as a click on it would, so the order list shows
	 * its orders.
	 */
	private void showOrders(String nodeName) {
		try {
			IWorkbenchPage page = getSite().getPage();
			// VIEW_VISIBLE brings the order list up without activating it. The query view is then
			// shown with the default mode, which activates it.
			page.showView(OrderManagementView.ID, null, IWorkbenchPage.VIEW_VISIBLE);
			IViewPart queryView = page.showView(OrderFastQueryView.ID);
			// Only the direct children of each root are checked, one level deep. If no name
			// matches, the selection is left unchanged. If several match, each is selected in turn
			// and the last one stays.
			for (FilterNode root : SalesOrderFilterTree.getRootNodes()) {
				for (Object node : root.getChildren()) {
					if (((FilterNode) node).getName().equals(nodeName)) {
						queryView.getSite().getSelectionProvider().setSelection(new StructuredSelection(node));
					}
				}
			}
		} catch (PartInitException e) {
			// A PartInitException from either showView ends the search, and it is only logged.
			logger.error("Unable to show the orders of " + nodeName, e);
		}
	}

	@Override
	public void setFocus() {

	}

	private void loadCounts() {
		// These run synchronously on the calling UI thread, so every row reads the placeholder
		// before the job starts.
		showAwaitingPaymentCount("统计中...");
		showAwaitingShippingCount("统计中...");
		showShippedCount("统计中...");

		// Re-expanding ensures the counts are visible even if the user collapsed the section with
		// the twistie.
		orderSection.setExpanded(true);

		JobRunner.runInBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// The finally block closes the DAO connection whether the counts succeed or a
				// count throws.
				try {					
					SalesOrderService salesOrderService = (SalesOrderService) BizServiceRegistry
							.get("com.dorratia.ecm.oms.SalesOrderService");

					// Reused for each of the three counts in turn.
					int count;

					// 等待发货
					count = salesOrderService.count(SalesOrderFilterTree.awaitingShipping().buildSearch());
					// Each row is updated as soon as its count is known. If a later count throws,
					// the rows after it keep the placeholder.
					showAwaitingShippingCount(String.valueOf(count));

					// 等待付款
					count = salesOrderService.count(SalesOrderFilterTree.awaitingPayment().buildSearch());
					showAwaitingPaymentCount(String.valueOf(count));

					// 运输途中
					count = salesOrderService.count(SalesOrderFilterTree.shipped().buildSearch());
					showShippedCount(String.valueOf(count));
				} finally {
					DaoManager.closeConnection();
				}
			}
		});
	}

	/**
	 * Rebuilds the row's markup with the given text on the UI thread before returning, so a
	 * placeholder never lands after the count.
	 */
	private void showAwaitingShippingCount(final String count) {
		JobRunner.runSyncedInUIThread(awaitingShippingText, new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				// The image, colour and font are referenced by key here. The keys are bound with
				// setImage and setColor after setText.
				sb.append("<form><p><img href=\"awaitingShippingImage\" /> ");
				sb.append("<a href=\"awaitingShipping\">等待发货</a>：");
				sb.append("<span color=\"numberColor\" font=\"numberFont\">");
				sb.append(count);
				sb.append("</span>");
				sb.append("</p></form>");

				// parseTags true makes the markup render as tags, and expandURLs false leaves
				// plain URLs in the text unlinked.
				awaitingShippingText.setText(sb.toString(), true, false);
				awaitingShippingText.setImage("awaitingShippingImage",
						ImageManager.getSmallIcon("express-print.png"));
				// Dark red is bound to the "numberColor" key used by the count span.
				awaitingShippingText.setColor("numberColor", shell.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
				// The text width changes with the count, and the section's height grows from its
				// empty start, so the whole form body is laid out again.
				form.getBody().layout(true, true);
			}
		});
	}

	/**
	 * Same as showAwaitingShippingCount, with its own image key, icon and href. The href
	 * "awaitingPayment" becomes the node name "system.salesorder.awaitingPayment".
	 */
	private void showAwaitingPaymentCount(final String count) {
		JobRunner.runSyncedInUIThread(awaitingPaymentText, new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append("<form><p><img href=\"awaitingPaymentImage\" /> ");
				sb.append("<a href=\"awaitingPayment\">等待付款</a>：");
				sb.append("<span color=\"numberColor\" font=\"numberFont\">");
				sb.append(count);
				sb.append("</span>");
				sb.append("</p></form>");

				awaitingPaymentText.setText(sb.toString(), true, false);
				awaitingPaymentText.setImage("awaitingPaymentImage",
						ImageManager.getSmallIcon("awaiting-payment.png"));
				awaitingPaymentText.setColor("numberColor", shell.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
				form.getBody().layout(true, true);
			}
		});
	}

	/**
	 * Same pattern again for the in-transit row. Its href "shipped" maps to the node name
	 * "system.salesorder.shipped".
	 */
	private void showShippedCount(final String count) {
		JobRunner.runSyncedInUIThread(shippedText, new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append("<form><p><img href=\"shippedImage\" /> ");
				sb.append("<a href=\"shipped\">运输途中</a>：");
				sb.append("<span color=\"numberColor\" font=\"numberFont\">");
				sb.append(count);
				sb.append("</span>");
				sb.append("</p></form>");

				shippedText.setText(sb.toString(), true, false);
				shippedText.setImage("shippedImage",
						ImageManager.getSmallIcon("shipping.png"));
				shippedText.setColor("numberColor", shell.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
				form.getBody().layout(true, true);
			}
		});
	}
}
