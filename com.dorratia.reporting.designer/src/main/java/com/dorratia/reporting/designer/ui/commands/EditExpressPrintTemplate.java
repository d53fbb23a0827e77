/*
 * Command handler that opens the template selected in the template list view in the express print
 * template editor. It reads the current selection of that view and uses only the first element. It
 * continues only when that element is an express-type template item, whose template it wraps in a
 * new editor input. A failure to open the editor is reported in an error dialog and is not
 * rethrown, and every normal path returns null.
 */
package com.dorratia.reporting.designer.ui.commands;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.reporting.designer.model.TemplateItem;
import com.dorratia.reporting.designer.ui.editor.input.TemplateEditorInput;
import com.dorratia.reporting.templates.TemplateType;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class EditExpressPrintTemplate extends AbstractHandler {

	public EditExpressPrintTemplate() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// 获取活动窗口
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		IWorkbenchPage activePage = window.getActivePage();
		// The list view has to be found on the active page, because its site supplies the
		// selection read below.
		String viewId = "com.dorratia.reporting.designer.ui.views.TemplateListView";
		IViewPart view = activePage.findView(viewId);

		IWorkbenchPartSite site = view.getSite();

		ISelectionProvider selectionProvider = site.getSelectionProvider();
		ISelection selection = selectionProvider.getSelection();
		// Any selection that is not structured ends the command without doing anything.
		if (selection == null || !(selection instanceof IStructuredSelection)) {
			return null;
		}

		// If several entries are selected, every one after the first is ignored.
		Object firstElement = ((IStructuredSelection) selection).getFirstElement();
		if (firstElement != null) {
			if (firstElement instanceof TemplateItem) {
				TemplateItem templateItem = (TemplateItem) firstElement;
				if (templateItem.getType() == TemplateType.EXPRESS) {
					// The cast depends on express-type items holding an ExpressPrintTemplate.
					ExpressPrintTemplate template = (ExpressPrintTemplate) templateItem.getTemplate();
					TemplateEditorInput input = new TemplateEditorInput(template);
					try {
						activePage.openEditor(input, "com.dorratia.reporting.designer.editor.ExpressPrintTemplateEditor");
					} catch (PartInitException e) {
						// The status is tagged with the plugin id and has a null message, and the
						// dialog is opened with no parent shell.
						Status status = new Status(IStatus.ERROR, "com.dorratia.reporting.designer", null, e);
						UAErrorDialog.openError(null, "错误", e.getMessage(), status);
					}
				}
			}
		}

		return null;
	}
}
