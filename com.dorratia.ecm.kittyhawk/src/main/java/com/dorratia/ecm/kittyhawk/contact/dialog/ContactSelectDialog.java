/*
 * Lets the user pick an active contact from a paged table filled through ContactsService.
 * buildTableArea creates the table and a PagingToolBar and loads page 1. Each page change calls
 * loadPage, which queries one page, refreshes the table and toolbar, and drops any earlier choice.
 * Selecting rows stores them as the dialog result and enables OK; a double-click also presses OK.
 * getSelectedContact reads the first stored row afterwards.
 */
package com.dorratia.ecm.kittyhawk.contact.dialog;

import com.dorratia.base.search.Search;
import com.dorratia.base.search.SearchResult;
import com.dorratia.base.swt.widgets.IPageChangedListener;
import com.dorratia.base.swt.widgets.PagingToolBar;
import com.dorratia.base.swt.widgets.uatreetable.IField;
import com.dorratia.base.swt.widgets.uatreetable.TreeTable;
import com.dorratia.base.swt.widgets.uatreetable.TreeTableViewer;
import com.dorratia.base.swt.widgets.uatreetable.adapter.DefaultTreeTableAdapter;
import com.dorratia.base.swt.widgets.uatreetable.adapter.FixedTreeTableAdapterFactory;
import com.dorratia.ecm.kittyhawk.contact.ui.table.column.CompanyColumn;
import com.dorratia.ecm.kittyhawk.contact.ui.table.column.EmailColumn;
import com.dorratia.ecm.kittyhawk.contact.ui.table.column.GenderColumn;
import com.dorratia.ecm.kittyhawk.contact.ui.table.column.QqColumn;
import com.dorratia.ecm.kittyhawk.contact.ui.table.column.WangWangColumn;
import com.dorratia.ecm.kittyhawk.crm.core.services.ContactsService;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.oms.ui.columns.NameColumn;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.viewers.ViewerPane;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class ContactSelectDialog extends SelectionDialog
{
	private PagingToolBar pagingToolBar;
	private TreeTableViewer viewer;
	private ContactsService contactsService;
	/**
	 * Rows per page; used both as the query's result limit and to size the paging toolbar.
	 */
	private int pageSize = 20;
	
	public ContactSelectDialog(Shell parentShell)
	{
		super(parentShell);
		// Looked up by id from the service registry; loadPage calls it on every page change.
		contactsService = (ContactsService) BizServiceRegistry.get("com.dorratia.ecm.crm.ContactsService");
		setTitle("联系人详单");
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);

		ViewerPane pane = new ViewerPane(area, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(pane);
		// The dialog area is built before the button bar, so the first loadPage runs while no OK
		// button exists yet.
		pane.setContent(buildTableArea(pane));
		pane.setText("请从下面的列表中选择");

		return super.createDialogArea(area);
	}


	private Control buildTableArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.BORDER);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		// The order of this array sets the column order: name, WangWang, QQ, email, gender,
		// company.
		IField[] fields = new IField[] {new NameColumn(), new WangWangColumn(),
									    new QqColumn(), new EmailColumn(),
									    new GenderColumn(), new CompanyColumn()};
		TreeTable widget = new TreeTable(
				composite, fields,
				new FixedTreeTableAdapterFactory(new DefaultTreeTableAdapter()),
				SWT.FULL_SELECTION);
		viewer = widget.getTreeTableViewer();
		
		viewer.getTree().setLinesVisible(true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());

		// A plain selection only records the result; the double-click listener below also confirms
		// the dialog.
		viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				ISelection selection = event.getSelection();
				handleSelection(selection, false);
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener()
		{
			@Override
			public void doubleClick(DoubleClickEvent event)
			{
				ISelection selection = event.getSelection();
				handleSelection(selection, true);
			}
		});
		
		pagingToolBar = new PagingToolBar(composite, SWT.NONE, pageSize);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(pagingToolBar);
		// loadPage treats the value the toolbar reports as a 1-based page number.
		pagingToolBar.addPageChangedListener(new IPageChangedListener() {
			@Override
			public void pageChanged(int firstOnPage, int totalCount) {
				loadPage(firstOnPage);
			}
		});
		// Fills the first page at once so the dialog opens with data.
		loadPage(1);

		return composite;
	}
	
	public Contacts getSelectedContact()
	{
		// The result is the list stored by handleSelection. Only its first element is returned, so
		// a multi-row selection yields the first row.
		Object[] objs = getResult();
		if (objs == null || objs.length == 0) return null;
		return (Contacts) objs[0];
	}
	
	
	protected void setOkDisabled(boolean disabled)
	{
		Button okBtn = getOkButton();
		// During the initial load from createDialogArea the button bar does not exist yet, so
		// there is nothing to change.
		if (okBtn == null) return;
		okBtn.setEnabled(!disabled);
	}
	

	// 装载到一个页面
	private void loadPage(int firstOnPage)
	{
		// Only contacts whose isActivate flag is true are listed.
		Search ss = new Search();
		ss.addFilterEqual("isActivate", true);
		ss.setMaxResults(pageSize);
		// The toolbar counts pages from 1 and Search from 0. For page 3 with pageSize 20, setPage
		// receives 2 and at most 20 rows come back.
		ss.setPage(firstOnPage - 1);
		// One call returns both the page's rows and the total match count handed to the toolbar
		// below.
		SearchResult sr = contactsService.executeQueryAndCount(ss);
		int totalCount = sr.getTotalCount();
		viewer.setInput(sr.getResult());
		pagingToolBar.setPageNo(firstOnPage);
		pagingToolBar.setTotalCount(totalCount);
		// The table input has been replaced, so the earlier choice is cleared and OK stays
		// disabled until a row is picked again.
		setOkDisabled(true);
		setResult(null);
	}

	
	
	private void handleSelection(ISelection selection, boolean pressOk)
	{
		// An empty selection disables OK but leaves the previously stored result in place.
		if (selection.isEmpty())
		{
			setOkDisabled(true);
			return;
		}
		
		if (selection != null && selection instanceof IStructuredSelection)
		{
			// All selected rows become the result list.
			setResult(((IStructuredSelection)selection).toList());
			setOkDisabled(false);
		}
		
		// On double-click the dialog is confirmed with the result just stored.
		if ( pressOk ) okPressed();
	}
}
