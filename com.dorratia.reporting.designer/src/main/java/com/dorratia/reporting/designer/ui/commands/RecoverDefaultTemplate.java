/*
 * Command handler that replaces the template in the active express print template editor with the
 * system default. It asks ReportingTemplateManager for a recovered template based on the current
 * one. It then closes the editor without saving, puts the new template into the same editor input,
 * and reopens it. Nothing happens unless the active editor is an ExpressPrintTemplateEditor with a
 * TemplateEditorInput.
 */
package com.dorratia.reporting.designer.ui.commands;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.core.lang.UAException;
import com.dorratia.reporting.designer.ui.editor.editors.ExpressPrintTemplateEditor;
import com.dorratia.reporting.designer.ui.editor.input.TemplateEditorInput;
import com.dorratia.reporting.templates.ReportingTemplateManager;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class RecoverDefaultTemplate extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ExpressPrintTemplateEditor templateEditor = null;
		TemplateEditorInput editorInput = null;
		if (HandlerUtil.getActiveEditor(event) instanceof ExpressPrintTemplateEditor) {
			templateEditor = (ExpressPrintTemplateEditor) HandlerUtil.getActiveEditor(event);
			if (templateEditor.getEditorInput() instanceof TemplateEditorInput) {
				editorInput = (TemplateEditorInput) templateEditor.getEditorInput();
				ExpressPrintTemplate currentTemplate = editorInput.getTemplate();

				// 恢复模板
				ExpressPrintTemplate reportingTemplate = null;
				try {
					// If recovery fails, an error dialog is shown and the handler returns while
					// the editor is still open with its current template.
					reportingTemplate = (ExpressPrintTemplate) ReportingTemplateManager.recoverDefaultTemplate(currentTemplate);
				} catch (UAException e) {
					Status status = new Status(IStatus.ERROR, "com.dorratia.reporting.designer", "恢复初始快递单模板出现问题", e);
					UAErrorDialog.openError(null, "恢复初始快递单模板", e.getMessage(), status);
					return null;
				}

				// 替换编辑内容
				IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
				IWorkbenchPage activePage = window.getActivePage();
				try {
					// Passing false drops unsaved edits without a save prompt. Closing first also
					// makes openEditor create a fresh editor for the updated input instead of
					// reusing the one already open on that same input.
					activePage.closeEditor(templateEditor, false);
					editorInput.setTemplate(reportingTemplate);
					activePage.openEditor(editorInput, "com.dorratia.reporting.designer.editor.ExpressPrintTemplateEditor");
				} catch (PartInitException e) {
					// A reopening failure is reported only after the old editor has already been
					// closed.
					Status status = new Status(IStatus.ERROR, "com.dorratia.reporting.designer", null, e);
					UAErrorDialog.openError(null, "错误", e.getMessage(), status);
				}
			}

		}
		return null;
	}

}
