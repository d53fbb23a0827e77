/*
 * Shows one page of sales orders at a time in a tree table, with the selected order's lines in a
 * second panel that is either below the orders or beside them. Each load builds a search from the
 * current FilterNode, counts the matches, fetches the page the paging toolbar settles on, and
 * selects the first order, which fills the line panel. Checked filter nodes selected in the fast
 * query view replace the query, and sales order and shop service events reload the page or refresh
 * one order in place. While the view is hidden these triggers only set the dataStale and
 * firstPageRequested flags, and the part listener loads the data once the view becomes visible.
 * Loading relies on the widgets built in createPartControl, so no data is fetched before that
 * method has run.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.views;

import com.dorratia.base.search.Search;
import com.dorratia.base.swt.dialogs.UASimpleWaitMessageDialog;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.base.swt.widgets.IPageChangedListener;
import com.dorratia.base.swt.widgets.PagingToolBar;
import com.dorratia.base.swt.widgets.uatreetable.IField;
import com.dorratia.base.swt.widgets.uatreetable.TreeTable;
import com.dorratia.base.swt.widgets.uatreetable.TreeTableSorter;
import com.dorratia.base.swt.widgets.uatreetable.TreeTableViewer;
import com.dorratia.base.swt.widgets.uatreetable.adapter.DefaultTreeTableAdapter;
import com.dorratia.base.swt.widgets.uatreetable.adapter.FixedTreeTableAdapterFactory;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.ui.SalesOrderFilterTree;
import com.dorratia.ecm.kittyhawk.oms.ui.FilterNode;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.ExtOrderCodeColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.OrderFlagColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.ReceivablesColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.ReceivableFreightColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.ListPriceField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.DeliveryCityColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.PaidDateColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.SubTotalField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.OrderStatusColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.CashOnDeliveryColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.NameColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.QuantityOrderedField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.DiscountAmountField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.SalesNameField;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.GrandTotalColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.OrderDateColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.ShopNameColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.OrderCodeColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.TradeNameColumn;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.RawAttributesField;
import com.dorratia.solarrcp.core.service.BizServiceEvent;
import com.dorratia.solarrcp.core.service.BizServiceListenerAdapter;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.service.IBizServiceListener;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;
import com.dorratia.solarrcp.core.ui.viewsupport.SelectionProviderMediator;
import com.dorratia.solarrcp.core.utils.RcpCmdUtil;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;

/**
 * Implements ISelectionListener only for selections from the fast query view registered in
 * createPartControl; selectionChanged ignores anything that is not a checked FilterNode.
 */
public class OrderManagementView extends ViewPart implements ISelectionListener {
	
	/**
	 * Public id of the view; the part listener matches parts by getSite().getId() rather than by
	 * this constant.
	 */
	public static final String ID = "com.dorratia.ecm.kittyhawk.oms.ui.views.OrderManagementView";
	
	/**
	 * Rows per page, given both to the paging toolbar and to every search's max results, so page
	 * numbers in the toolbar and in the query line up.
	 */
	private int pageSize = 20;
	
	/**
	 * The one provider registered with the site; focus listeners switch its delegate to whichever
	 * viewer last gained focus, so commands and menus see that viewer's selection.
	 */
	private SelectionProviderMediator selectionProvider;
	
	/**
	 * CLASSIC stacks the two panels vertically, HORIZONTAL puts them side by side.
	 */
	public static enum ViewLayout { CLASSIC, HORIZONTAL };
	
	// Parent composite for the view.
	private Composite parentComposite;
	
	/**
	 * Holds the order form and the line form, in that child order, which the weights rely on.
	 */
	private SashForm sashForm;
	
	private ViewForm orderViewForm;
	
	private ViewForm lineViewForm;
	
	private CLabel orderTitleLabel;
	
	private CLabel lineTitleLabel;
	
	/**
	 * Kept so dispose can release the menu contributions that filled it.
	 */
	private ToolBarManager orderToolBar;
	
	private ToolBarManager lineToolBar;
	
	/**
	 * Holds the current page number; reloads read it back instead of keeping their own copy.
	 */
	private PagingToolBar pagingToolBar;
	
	private TreeTable orderTable;
	
	private TreeTableViewer orderViewer;
	
	private TreeTable lineTable;
	
	private TreeTableViewer lineViewer;
	
	/**
	 * Shown only in the HORIZONTAL layout; excluded from the grid layout so it takes no space.
	 */
	private Label horizontalSpacer;

	/**
	 * The separator under the paging bar, shown only in the CLASSIC layout.
	 */
	private Label classicSpacer;
	
	/**
	 * Read only by createPartControl to pick the initial sash orientation.
	 */
	private ViewLayout layout = ViewLayout.CLASSIC;
	
	/**
	 * Relative sizes of the order and line forms: 70 and 30 give the orders 70% of the sash.
	 */
	private int[] weights = { 70, 30 };
	
	/**
	 * The page returned by the last load; null until the first load, which refreshIfShopUsed
	 * checks before scanning.
	 */
	private List<SalesOrder> orders;
	
	/**
	 * Builds every search; starts as the filter tree's active node and is replaced only by checked
	 * nodes.
	 */
	private FilterNode query;
	
	private PageChangedListener pageChangedListener;
	
	/**
	 * Looked up once, when the view is constructed; the same registry key is used to register the
	 * sales order listener.
	 */
	private SalesOrderService salesOrderService = 
			(SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
	
	/**
	 * Kept, like the listeners below, so dispose can remove exactly the instances it added.
	 */
	private IBizServiceListener salesOrderListener;
	
	private IBizServiceListener shopListener;
	
	private IPartListener2 partListener;
	
	/**
	 * A flag tracking whether or not this view is visible.
	 */
	private boolean viewActive;

	/**
	 * A flag tracking whether or not this view's data is stale.
	 */
	private boolean dataStale;

	/**
	 * A flag indicating that the next load should show the first page.
	 */
	private boolean firstPageRequested;
	
	/**
	 * A flag indicating that no data has been loaded yet.
	 */
	private boolean firstLoad;
	
	/**
	 * No data is fetched here; the flags start stale with the first page and first load pending,
	 * so the first partVisible loads page 1 behind a wait dialog.
	 */
	public OrderManagementView() {
		query = SalesOrderFilterTree.getActiveNode();
		selectionProvider = new SelectionProviderMediator();
		viewActive = false;
		dataStale = true;
		firstPageRequested = true;
		firstLoad = true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		this.parentComposite = parent;
		
		Composite composite = new Composite(this.parentComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		
		// The sash orientation follows the layout field: vertical stacking for CLASSIC.
		int orientation = layout == ViewLayout.CLASSIC ? SWT.VERTICAL : SWT.HORIZONTAL;
		this.sashForm = new SashForm(composite, orientation | SWT.SMOOTH);
		this.sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Each form gets its content before its title bar; the order panel must exist before
		// createContextMenu, which attaches to orderViewer.
		orderViewForm = new ViewForm(sashForm, SWT.NONE);
		Control orderControl = createOrderPanel(orderViewForm);
		orderViewForm.setContent(orderControl);
		this.orderToolBar = createOrderToolBar(orderViewForm);
		
		lineViewForm = new ViewForm(sashForm, SWT.NONE);
		Control lineControl = createLinePanel(lineViewForm);
		lineViewForm.setContent(lineControl);
		this.lineToolBar = createLineToolBar(lineViewForm);
		
		// Weights apply in child order, so 70 goes to the order form created first.
		this.sashForm.setWeights(this.weights);
		
		// Register selection provider.
		getSite().setSelectionProvider(this.selectionProvider);
		
		// Register selection listener.
		getSite().getPage().addSelectionListener("com.dorratia.ecm.kittyhawk.oms.ui.views.OrderFastQueryView", this);
		
		// Listeners are registered after the viewers exist, because their callbacks post work
		// through orderViewer's control.
		registerServiceListeners();
		createContextMenu();
		
		// To track view active state.
		this.partListener = createPartListener();
		// This listener is what triggers every first load: nothing is loaded until the workbench
		// reports this view visible.
		getSite().getPage().addPartListener(this.partListener);
	}
	
	/**
	 * Lays out the order table, the paging bar and both spacers in one grid column, and wires the
	 * table's selection, focus and double-click handling.
	 */
	private Control createOrderPanel(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		
		IField[] orderColumns = new IField[] {
				new OrderFlagColumn(),
				new CashOnDeliveryColumn(),
				new ExtOrderCodeColumn(),
				new OrderDateColumn("yyyy-MM-dd HH:mm:ss", true),
				new OrderStatusColumn(),
				new TradeNameColumn(),
				new NameColumn(),
				new PaidDateColumn(),
				new GrandTotalColumn(),
				new ReceivableFreightColumn(),
				new ReceivablesColumn(),
				new DeliveryCityColumn(),
				new ShopNameColumn("销售店铺"),
				new OrderCodeColumn() };
		orderTable = new TreeTable(composite, orderColumns, 
				new FixedTreeTableAdapterFactory(new DefaultTreeTableAdapter()));
		orderViewer = orderTable.getTreeTableViewer();
		orderViewer.getTree().setLinesVisible(true);
		// The initial sort column is index 3 of the array above, the order date column, so
		// reordering the array changes the default sort.
		orderViewer.setTreeTableSorter(new TreeTableSorter(orderColumns[3]));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(orderViewer.getControl());
		// Only a SalesOrder as first element fills and shows the line form, with that order's
		// lines loaded under a busy cursor; any other selection, including an empty one, hides the
		// line form.
		orderViewer.addSelectionChangedListener(new ISelectionChangedListener() {			
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				ISelection s = e.getSelection();
				if (s != null && s instanceof IStructuredSelection) {
					Object firstElement = ((IStructuredSelection) s).getFirstElement();
					if (firstElement instanceof SalesOrder) {
						final SalesOrder order = (SalesOrder) firstElement;
						BusyIndicator.showWhile(orderViewer.getControl().getDisplay(), new Runnable() {
							@Override
							public void run() {
								lineViewer.setInput(order.getOrderLines());
							}
						});
						lineViewForm.setVisible(true);
						return;
					}
				}
				
				lineViewForm.setVisible(false);
			}
		});
		// Points the site's selection at the order table whenever it gains focus.
		orderViewer.getControl().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				selectionProvider.setSelectionProviderDelegate(orderViewer);
			}
		});
		// The details command works on the site selection, which focus has already pointed at
		// orderViewer; failures are shown in an error dialog and not rethrown.
		orderViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection s = event.getSelection();
				if (s instanceof IStructuredSelection) {
					if (((IStructuredSelection) s).getFirstElement() instanceof SalesOrder) {
						try {
							RcpCmdUtil.executeCommand(
									"com.dorratia.ecm.oms.commands.ShowSalesOrderDetails",
									getSite().getWorkbenchWindow());
						} catch (Exception e) {
							RcpUIUtil.showException(
									getSite().getShell(), 
									"com.dorratia.reporting.templates", 
									"程序执行出现异常", 
									"程序执行过程中发生异常，未能完成指定操作", 
									"可能是由于程序文件被破坏，如果重启或者重装后仍然存在同样的问题，请与我们联系", e);
						}
					}
				}
			}
		});
		
		// Initialize paging toolbar.
		this.pagingToolBar = new PagingToolBar(composite, SWT.NONE, this.pageSize);
		// Page changes from the toolbar come back through this listener into loadPage.
		this.pageChangedListener = new PageChangedListener();
		this.pagingToolBar.addPageChangedListener(this.pageChangedListener);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false)
			.applyTo(pagingToolBar);
		
		// In the CLASSIC layout the separator closes the order panel below the paging bar;
		// updateLayout swaps it for the empty label.
		Label rightBorder = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(rightBorder);
		classicSpacer = rightBorder;
		horizontalSpacer = new Label(composite, SWT.NONE);
		GridDataFactory.fillDefaults().exclude(true).applyTo(horizontalSpacer);
		
		return composite;
	}
	
	/**
	 * The order form's title bar gets a title label at top left and a toolbar at top center,
	 * filled from contributions to the sales order toolbar location.
	 */
	private ToolBarManager createOrderToolBar(ViewForm orderViewForm) {
		this.orderTitleLabel = new CLabel(orderViewForm, SWT.NONE);
		orderViewForm.setTopLeft(this.orderTitleLabel);
		
		ToolBarManager tbManager = new ToolBarManager(SWT.FLAT | SWT.WRAP);
		tbManager.createControl(orderViewForm);
		orderViewForm.setTopCenter(tbManager.getControl());
		
		IMenuService menuService = getSite().getService(IMenuService.class);
		menuService.populateContributionManager(
				tbManager, 
				"toolbar:com.dorratia.ecm.kittyhawk.oms.ui.toolbar.salesorder");
		// Forcing an update creates the contributed items now, before the toolbar's size is
		// checked.
		tbManager.update(true);
		layoutWhenSized(tbManager.getControl());
		
		return tbManager;
	}
	
	/**
	 * The toolbar's items get their full size only once the toolbar is shown, after its form was
	 * laid out; when it is painted at another size than its own, the form is laid out again.
	 */
	private void layoutWhenSized(final ToolBar toolBar) {
		toolBar.addListener(SWT.Paint, e -> {
			// Once the painted size matches the preferred size, later paints skip the relayout.
			if (!toolBar.getSize().equals(toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT))) {
				toolBar.getParent().layout(true);
			}
		});
	}
	
	/**
	 * The line viewer's own control becomes the form content, with no wrapper composite.
	 */
	private Control createLinePanel(Composite parent) {
		IField[] lineColumns = new IField[] {
				new SalesNameField(),
				new RawAttributesField(),
				new ListPriceField(),
				new QuantityOrderedField(),
				new DiscountAmountField(),
				new SubTotalField() };
		lineTable = new TreeTable(parent, lineColumns, 
				new FixedTreeTableAdapterFactory(new DefaultTreeTableAdapter()),
				SWT.BORDER | SWT.FULL_SELECTION);
		lineViewer = lineTable.getTreeTableViewer();
		lineViewer.getTree().setLinesVisible(true);
		// Takes over the site selection only when the viewer has a non-empty collection as input;
		// with no lines, the previous delegate stays in place.
		lineViewer.getControl().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				Object input = lineViewer.getInput();
				if (input == null) {
					return;
				}
				
				if (input instanceof Collection) {
					if (((Collection<?>) input).size() > 0) {
						selectionProvider.setSelectionProviderDelegate(lineViewer);
					}
				}
			}
		});
		// Only a SalesOrderLine runs the modify command, which is executed through the handler
		// service with no triggering event; errors are shown in a dialog.
		lineViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection s = event.getSelection();
				if (s instanceof IStructuredSelection) {
					if (((IStructuredSelection) s).getFirstElement() instanceof SalesOrderLine) {
						IHandlerService hService = getSite().getService(IHandlerService.class);
						try {
							hService.executeCommand("com.dorratia.ecm.oms.commands.ModifySalesOrderLine", null);
						} catch (Exception e) {
							RcpUIUtil.showException(
									getSite().getShell(), 
									"com.dorratia.reporting.templates", 
									"程序执行出现异常", 
									"程序执行过程中发生异常，未能完成指定操作", 
									"可能是由于程序文件被破坏，如果重启或者重装后仍然存在同样的问题，请与我们联系", e);
						}
					}
				}
			}
		});
		
		return lineViewer.getControl();
	}
	
	/**
	 * Same structure as the order toolbar, filled from the sales order line toolbar location.
	 */
	private ToolBarManager createLineToolBar(ViewForm lineViewForm) {
		this.lineTitleLabel = new CLabel(lineViewForm, SWT.NONE);
		lineViewForm.setTopLeft(this.lineTitleLabel);
		
		ToolBarManager tbManager = new ToolBarManager(SWT.FLAT | SWT.WRAP);
		tbManager.createControl(lineViewForm);
		lineViewForm.setTopCenter(tbManager.getControl());
		
		IMenuService menuService = getSite().getService(IMenuService.class);
		menuService.populateContributionManager(
				tbManager, 
				"toolbar:com.dorratia.ecm.kittyhawk.oms.ui.toolbar.salesorderline");
		tbManager.update(true);
		layoutWhenSized(tbManager.getControl());
		
		return tbManager;
	}
	
	/**
	 * The menu is emptied each time it opens and refilled by the workbench from contributions
	 * registered for orderViewer; the line viewer gets no context menu here.
	 */
	private void createContextMenu() {
		// Create context menu for orders.
		MenuManager popupMenuManager = new MenuManager("#PopupMenu");
		popupMenuManager.setRemoveAllWhenShown(true);
		Menu menu = popupMenuManager.createContextMenu(orderViewer.getControl());
		orderViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(popupMenuManager, orderViewer);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		// Focus goes to the order table, which also makes it the selection delegate through its
		// focus listener.
		orderViewer.getControl().setFocus();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	@Override
	public void dispose() {
		// Remove selection listener.
		getSite().getPage().removeSelectionListener("com.dorratia.ecm.kittyhawk.oms.ui.views.OrderFastQueryView", this);
		
		// Undoes, in turn, the registrations made in createPartControl: selection listener,
		// service listeners, toolbar contributions and part listener.
		unregisterServiceListeners();
		
		IMenuService menuService = getSite().getService(IMenuService.class);
		if (menuService != null) {
			menuService.releaseContributions(orderToolBar);
			menuService.releaseContributions(lineToolBar);
		}
		
		getSite().getPage().removePartListener(this.partListener);
		
		super.dispose();
	}
	
	/**
	 * Update the layout of the view.
	 * 
	 * @param layout
	 */
	public void updateLayout(ViewLayout layout) {
		// Changes only the sash orientation and which spacer is visible; the spacers' parent is
		// laid out before their visibility is switched.
		if (layout == ViewLayout.CLASSIC) {
			sashForm.setOrientation(SWT.VERTICAL);
			this.classicSpacer.getParent().layout();
			this.classicSpacer.setVisible(true);
			this.horizontalSpacer.setVisible(false);
		} else if (layout == ViewLayout.HORIZONTAL) {
			sashForm.setOrientation(SWT.HORIZONTAL);
			this.classicSpacer.getParent().layout();
			this.classicSpacer.setVisible(false);
			this.horizontalSpacer.setVisible(true);
		}
	}
	
	// Load data page by page.
	private void loadPage(int pageNo) {
		// Counting comes before paging, so the total covers all matches. Example: pageNo 3 becomes
		// setPage(2), because the toolbar counts pages from 1 and the search from 0, and the page
		// actually read is whatever the toolbar holds after setPagingState.
		Search search = this.query.buildSearch();
		// The server-side order is by dateOrdered; the viewer's sorter on the date column orders
		// the shown rows on its own.
		search.addSort("dateOrdered", true);
		int count = salesOrderService.count(search);
		setPagingState(count, pageNo);
		search.setMaxResults(this.pageSize);
		search.setPage(pagingToolBar.getPageNo() - 1);
		this.orders = salesOrderService.executeQuery(search);
		this.orderViewer.setInput(this.orders);
		// The title shows the current query's label after a fixed prefix.
		this.orderTitleLabel.setText("订单列表 - " + this.query.getLabel());
		// The title's width changes with the query, so the form is laid out again with fresh sizes.
		this.orderViewForm.layout(true);
		// Selecting the first order fires the table's selection listener, which loads its lines
		// and shows the line form; an empty page skips this.
		if (this.orders.size() > 0) {
			SalesOrder firstOrder = this.orders.get(0);
			StructuredSelection selection = new StructuredSelection(firstOrder);
			this.orderViewer.setSelection(selection);			
		}
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object firstElement = ((IStructuredSelection) selection).getFirstElement();
			if (firstElement instanceof FilterNode) {
				FilterNode node = (FilterNode) firstElement;
				if (node.getChecked() == false) {
					return;
				}
				
				this.query = node;
				
				if (this.viewActive) {
					// Load data immediately.
					loadPage(1);
				} else {
					// Data is now stale, but don't update it right now.
					this.dataStale = true;
					// The first page should be shown the next time around, however.
					this.firstPageRequested = true;
				}
			}
		}
	}
	
	/**
	 * The page number is set before the total, and loadPage then reads the page back from the
	 * toolbar.
	 */
	private void setPagingState(int total, int pageNo) {
        this.pagingToolBar.setPageNo(pageNo);
        this.pagingToolBar.setTotalCount(total);
    }
    
	/**
	 * Both listeners are registered by service key and removed by the same keys in
	 * unregisterServiceListeners.
	 */
	private void registerServiceListeners() {
		this.salesOrderListener = new SalesOrderServiceListener();
		BizServiceRegistry.registerServiceListener(
				"com.dorratia.ecm.oms.SalesOrderService", this.salesOrderListener);
		
		this.shopListener = new ShopServiceListener();
		BizServiceRegistry.registerServiceListener(
				"com.dorratia.ecm.oms.ShopService", this.shopListener);
	}
	
	private void unregisterServiceListeners() {
		BizServiceRegistry.unRegisterServiceListener(
				"com.dorratia.ecm.oms.ShopService", this.shopListener);
		
		BizServiceRegistry.unRegisterServiceListener(
				"com.dorratia.ecm.oms.SalesOrderService", 
				this.salesOrderListener);
	}
	
	/**
	 * The total passed in is ignored, because loadPage counts again.
	 */
	private class PageChangedListener implements IPageChangedListener {
        @Override
        public void pageChanged(int pageNo, int total) {
        	loadPage(pageNo);
        }
    }
	
	/**
	 * Add, update and delete events reload the current page. Of the custom type codes, 501 always
	 * reloads, 520 reloads only under three named system queries, and 502, 503 and 504 refresh one
	 * order in place.
	 */
	private class SalesOrderServiceListener extends BizServiceListenerAdapter {
		
		@Override
		public void postAddEntities(BizServiceEvent event) {
			reloadPage();
		}

		@Override
		public void postUpdateEntities(BizServiceEvent event) {
			reloadPage();
		}

		@Override
		public void postDeleteEntities(BizServiceEvent event) {
			reloadPage();
		}

		@Override
		public void onCustomEvent(final BizServiceEvent event) {
			int eventType = event.getEventType();
			
			if (eventType == 501) {
				reloadPage();
			} else if (eventType == 520) {
				if (StringUtil.equals(query.getName(), "system.salesorder.expressNotPrinted") 
						|| StringUtil.equals(query.getName(), "system.salesorder.expressTodayPrinted")
						|| StringUtil.equals(query.getName(), "system.salesorder.expressYesterdayPrinted")) {
					reloadPage();
				}
			} else if (eventType == 502) {
				// While hidden, the single-order refresh is dropped; the next partVisible reloads
				// the whole current page instead.
				if (viewActive == false) {
					dataStale = true;
				} else {
					// Only the first entity of the event is examined; a null or non-order entity
					// ends the handling.
					Object first = event.getEntities().iterator().next();
					if (first == null || first instanceof SalesOrder == false) {
						return;
					}
					
					final SalesOrder order = (SalesOrder) first;
					
					// Refresh order details.
					JobRunner.runInUIThread(orderViewer.getControl(), new Runnable() {
						@Override
						public void run() {
							refreshOrder(order);
						}
					});
				}
			} else if (eventType == 503) {
				if (viewActive == false) {
					dataStale = true;
				} else {
					Object first = event.getEntities().iterator().next();
					if (first == null || first instanceof SalesOrder == false) {
						return;
					}
					
					final SalesOrder order = (SalesOrder) first;
					
					// Refresh order details.
					JobRunner.runInUIThread(orderViewer.getControl(), new Runnable() {
						@Override
						public void run() {
							refreshOrder(order);
						}
					});
				}
			} else if (eventType == 504) {
				if (viewActive == false) {
					dataStale = true;
				} else {
					Object first = event.getEntities().iterator().next();
					if (first == null || first instanceof SalesOrder == false) {
						return;
					}
					
					final SalesOrder order = (SalesOrder) first;
					
					// Refresh order details.
					JobRunner.runInUIThread(orderViewer.getControl(), new Runnable() {
						@Override
						public void run() {
							refreshOrder(order);
						}
					});
				}
			}
		}

		/**
		 * Reloads the page the toolbar is on, not page 1; when hidden, only marks the data stale,
		 * so partVisible reloads the same page unless a new query has asked for page 1.
		 */
		private void reloadPage() {
			if (viewActive) {
        		JobRunner.runInUIThread(orderViewer.getControl(), new Runnable() {
					@Override
					public void run() {
						loadPage(pagingToolBar.getPageNo());
					}
				});
        	} else {
        		dataStale = true;
        	}
		}
		
		@SuppressWarnings("unchecked")
		private SalesOrder refreshOrder(SalesOrder order) {
			SalesOrder selected = null;
			
			Object input = orderViewer.getInput();
			if (input != null && input instanceof List<?>) {
				List<SalesOrder> orders = (List<SalesOrder>) input;
				for (SalesOrder o : orders) {
					if (o.equals(order)) {
						if (o == order) {
							// Already the listed instance.
							selected = o;
						} else {
							order.valueCopy(o);
							selected = o;
						}
						break;
					}
				}
				
				if (selected != null) {
					orderViewer.update(selected, null);
					// Selecting the row reloads its lines through the table's selection listener;
					// moving focus to the line viewer then lets that viewer become the selection
					// delegate if it has lines.
					orderViewer.setSelection(new StructuredSelection(selected));
					lineViewer.getControl().setFocus();
				}
			}
			
			return selected;
		}
		
	}
	
	/**
	 * Handles only shop updates; every other shop event falls through to the adapter.
	 */
	private class ShopServiceListener extends BizServiceListenerAdapter {

		@Override
		public void postUpdateEntities(final BizServiceEvent event) {
			// Reload if any listed order uses one of the updated shops.
			JobRunner.runInUIThread(orderViewer.getControl(), new Runnable() {
				@Override
				public void run() {
					Collection<Object> entities = event.getEntities();
					refreshIfShopUsed(entities);
				}
			});
		}

		/**
		 * Non-Shop entities are skipped, and both loops stop at the first updated shop that equals
		 * some listed order's shop source. With no match nothing happens; with a match the current
		 * page is reloaded, or marked stale while hidden.
		 */
		private void refreshIfShopUsed(Collection<Object> entities) {
			// Nothing has been loaded yet, so there is no page to compare against.
			if (orders == null) {
				return;
			}
			boolean shopUsed = false;
			for (Object en : entities) {
				if (en instanceof Shop == false) {
					continue;
				}
				Shop shop = (Shop) en;
				for (SalesOrder order : orders) {
					if (shop.equals(order.getShopSource())) {
						shopUsed = true;
						break;
					}
				}
				
				if (shopUsed) {
					break;
				}
			}
			
			if (shopUsed) {
				if (viewActive == false) {
					dataStale = true;
				} else {
					loadPage(pagingToolBar.getPageNo());
				}
			}
		}
		
	}
	
	/**
	 * Only visibility is tracked; the other callbacks are empty. The listener receives events for
	 * every part on the page, so each callback checks the id.
	 */
	private IPartListener2 createPartListener() {
		return new IPartListener2() {
			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
				
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
				
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
				
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
				
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
				if (partRef.getId().equals(getSite().getId())) {
					viewActive = false;
				}
			}

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
				if (partRef.getId().equals(getSite().getId())) {
					viewActive = true;
					if (dataStale) {
						// This view part is now visible, and its data is stale - update it.
						final int page = firstPageRequested ? 1 : pagingToolBar.getPageNo();
						// Only the very first load shows a wait dialog; later stale reloads show
						// only a busy cursor.
						if (firstLoad) {
							firstLoad = false;
							
							// Show waiting message if this is the first loading.
							JobRunner.runInUIThread(0, true, orderViewer.getControl(), new Runnable() {
								@Override
								public void run() {
									UASimpleWaitMessageDialog dialog = null;
									try {
										dialog = UASimpleWaitMessageDialog.open(
												getSite().getShell(), 
												"加载数据", 
												UAUI.getIcon("waiting.png", 32), 
												"数据加载中，请稍候...");
										loadPage(page);
									} finally {
										dialog.close();
									}
								}
							});
						} else {
							BusyIndicator.showWhile(lineViewForm.getDisplay(), new Runnable() {
								@Override
								public void run() {
									loadPage(page);
								}
							});
						}
						// These flags are cleared only here, so data stays stale until the view is
						// shown.
						firstPageRequested = false;
						dataStale = false;
					}
				}
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
				
			}
		};
	}
	
}
