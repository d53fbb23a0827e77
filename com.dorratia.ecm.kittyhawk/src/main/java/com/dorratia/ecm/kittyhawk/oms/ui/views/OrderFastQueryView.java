package com.dorratia.ecm.kittyhawk.oms.ui.views;

import com.dorratia.ecm.kittyhawk.oms.ui.SalesOrderFilterTree;
import com.dorratia.ecm.kittyhawk.oms.ui.views.tree.TreeContentProvider;
import com.dorratia.ecm.kittyhawk.oms.ui.views.tree.TreeLabelProvider;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.handlers.CollapseAllHandler;
import org.eclipse.ui.handlers.ExpandAllHandler;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * A view with a tree of queryable object types and the various filters.
 */
public class OrderFastQueryView extends ViewPart {

	public static final String ID = "com.dorratia.ecm.kittyhawk.oms.ui.views.OrderFastQueryView";

	private TreeViewer treeViewer;

	/**
	 * The service we need for managing handlers.
	 */
	private IHandlerService handlerService;

	/**
	 * The handler to collapse the tree.
	 */
	private CollapseAllHandler collapseAllHandler;

	/**
	 * The handler activation for collapsing the tree.
	 */
	private IHandlerActivation collapseActivation;

	/**
	 * The handler to expand the tree.
	 */
	private ExpandAllHandler expandAllHandler;

	/**
	 * The handler activation for expanding the tree.
	 */
	private IHandlerActivation expandActivation;

	@Override
	public void createPartControl(Composite parent) {
		this.treeViewer = new TreeViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.setContentProvider(new TreeContentProvider());
		treeViewer.setLabelProvider(new TreeLabelProvider());
		treeViewer.setInput(SalesOrderFilterTree.getRootNodes());
		treeViewer.expandAll();

		// 订单过滤（快捷过滤器）存放于树桩视图的列表中，可由订单视图进行引用操作
		getSite().setSelectionProvider(treeViewer);

		// 订单状态快捷过滤项
		StructuredSelection selection = new StructuredSelection(SalesOrderFilterTree.getActiveNode());
		// The active node is selected after the viewer has become the site's selection provider,
		// so views listening to this part get the active filter as their first selection.
		treeViewer.setSelection(selection);

		// 视图上下文操作地处理
		initHandlers();
	}

	private void initHandlers() {
		handlerService = getSite().getService(IHandlerService.class);

		// The view's default collapse behaviour
		collapseAllHandler = new CollapseAllHandler(treeViewer);
		// Binds this tree to the workbench collapse-all and expand-all commands. The activations
		// are kept so dispose can withdraw them.
		collapseActivation = handlerService.activateHandler("org.eclipse.ui.navigate.collapseAll", collapseAllHandler);

		// The view's default expand behaviour
		expandAllHandler = new ExpandAllHandler(treeViewer);
		expandActivation = handlerService.activateHandler("org.eclipse.ui.navigate.expandAll", expandAllHandler);
	}

	@Override
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// remove the selection provider
		getSite().setSelectionProvider(null);

		// Handlers are disposed and their activations withdrawn so the commands no longer refer to
		// a disposed tree. handlerService is always set when an activation exists, because both
		// are assigned in initHandlers.
		if (collapseAllHandler != null) {
			collapseAllHandler.dispose();
		}
		if (expandAllHandler != null) {
			expandAllHandler.dispose();
		}

		// deactivate handlers
		if (collapseActivation != null) {
			handlerService.deactivateHandler(collapseActivation);
		}
		if (expandActivation != null) {
			handlerService.deactivateHandler(expandActivation);
		}

		super.dispose();
	}
}
