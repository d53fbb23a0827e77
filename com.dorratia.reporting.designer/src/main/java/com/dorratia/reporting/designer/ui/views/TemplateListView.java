/*
 * Shows reporting templates as a tree in a workbench view and runs an edit command when one is
 * double-clicked. createPartControl builds a TreeViewer, attaches the content, label and sorting
 * providers, and gives it a list holding one group of express templates. It then registers the
 * viewer as the site's selection provider. The viewer field is assigned only in createPartControl,
 * so setFocus relies on that having run first.
 */
package com.dorratia.reporting.designer.ui.views;

import com.dorratia.reporting.designer.model.TemplateGroup;
import com.dorratia.reporting.designer.model.TemplateItem;
import com.dorratia.reporting.designer.ui.views.tree.TemplateContentProvider;
import com.dorratia.reporting.designer.ui.views.tree.TemplateLabelProvider;
import com.dorratia.reporting.designer.ui.views.tree.TemplateTreeComparator;
import com.dorratia.reporting.templates.IReportingTemplate;
import com.dorratia.reporting.templates.ReportingTemplateManager;
import com.dorratia.reporting.templates.TemplateType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

public class TemplateListView extends ViewPart {

	public static final String ID = "com.dorratia.reporting.designer.ui.views.TemplateListView";

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		viewer.setContentProvider(new TemplateContentProvider());
		viewer.setLabelProvider(new TemplateLabelProvider());

		TemplateTreeComparator comparator = new TemplateTreeComparator();
		viewer.setComparator(comparator);

		List<TemplateGroup> treeInput = this.buildTemplateTree();
		viewer.setInput(treeInput);

		// Expansion must follow setInput, because before that the tree has no nodes to open.
		viewer.expandAll();

		hookDoubleClick();

		// Publishing the viewer lets other workbench parts, and command handlers, see the current
		// tree selection.
		getSite().setSelectionProvider(viewer);
	}

	private void hookDoubleClick() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {

				final IHandlerService handlerService = getSite().getService(IHandlerService.class);

				final ISelection selection = event.getSelection();
				String commandId = null;

				if (selection != null
						&& selection instanceof IStructuredSelection) {

					Object o = ((IStructuredSelection)selection).
							getFirstElement();
					if (o != null && o instanceof TemplateItem) {

						final TemplateItem templateItem = (TemplateItem)o;
						// Only express items map to a command; groups and other template types
						// leave commandId null, so the double-click is ignored.
						if (templateItem.getTemplateType() == TemplateType.EXPRESS) {
							commandId = "com.dorratia.reporting.designer.commands.EditExpressPrintTemplate";
						}
					}
				}

				if (commandId == null) return;
				try {
					handlerService.executeCommand(commandId, null);
				} catch (Exception e) {
					// Any failure from executeCommand is rethrown as an unchecked exception with a
					// fixed message, and the original exception is not attached.
					throw new RuntimeException("未能找到相应的模板编辑器");
				}
			}
		});
	}
	private List<TemplateGroup> buildTemplateTree() {

		List<TemplateGroup> treeInput = new ArrayList<TemplateGroup>();

		// The tree has exactly one top-level group; if no express templates load, that group is
		// empty.
		List<IReportingTemplate> templateList = ReportingTemplateManager.load(TemplateType.EXPRESS);
		TemplateGroup group = new TemplateGroup(TemplateType.EXPRESS);
		for (IReportingTemplate t : templateList) {
			// Each item keeps a link to its parent group plus the template code, which the
			// providers use for display and structure.
			TemplateItem i = new TemplateItem(group, t.getCode());
			group.addItem(i);
		}
		treeInput.add(group);
		return treeInput;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

}
