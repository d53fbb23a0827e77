/*
 * Editor action that restores the default template. It first asks the user to confirm that all
 * their changes will be cleared, then runs the RecoverDefaultTemplate command through the window's
 * handler service. Its id matches the retarget action's, so it can back that toolbar entry.
 */
package com.dorratia.reporting.designer.ui.actions;

import com.dorratia.base.swt.dialogs.UAMessageDialog;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.gef.ui.actions.EditorPartAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.IHandlerService;

public class TemplateEditorAction extends EditorPartAction {

	public TemplateEditorAction(IEditorPart editor) {
		super(editor);
		// Enablement is computed eagerly instead of on first query, and because calculateEnabled
		// returns true the action is enabled whenever an editor is set.
		setLazyEnablementCalculation(false);
	}

	@Override
	protected boolean calculateEnabled() {
		return true;
	}

	@Override
	protected void init() {
		setId("com.dorratia.reporting.designer.ui.actions.RecoverDefaultTemplateAction");
		setText("恢复为系统初始模板");
	}

	@Override
	public void run() {
		IEditorPart editorPart = getEditorPart();
		IWorkbenchWindow window = editorPart.getSite().getWorkbenchWindow();
		// If the user cancels the confirmation, the method returns before any command runs, so the
		// template is left unchanged.
		if (!UAMessageDialog.openConfirm(window.getShell(), "恢复系统初始模板", null, "恢复为系统初始的模板后，您所作的所有改动将被清除，是否继续进行恢复操作？")) {
			return;
		}

		IHandlerService handlerService = window.getService(IHandlerService.class);
		try {
			// The command runs with no triggering event. Each of the four checked failures from
			// the handler service is rethrown unchecked, so errors propagate to the caller instead
			// of being shown in a dialog.
			handlerService.executeCommand("com.dorratia.reporting.designer.commands.RecoverDefaultTemplate", null);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		} catch (NotDefinedException e) {
			throw new RuntimeException(e);
		} catch (NotEnabledException e) {
			throw new RuntimeException(e);
		} catch (NotHandledException e) {
			throw new RuntimeException(e);
		}
	}

}
