/*
 * Command handler that saves the active editor when it is an ExpressPrintTemplateEditor and
 * otherwise does nothing, returning null in both cases.
 */
package com.dorratia.reporting.designer.ui.commands;

import com.dorratia.reporting.designer.ui.editor.editors.ExpressPrintTemplateEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class SaveTemplate extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (HandlerUtil.getActiveEditor(event) instanceof ExpressPrintTemplateEditor) {
			ExpressPrintTemplateEditor templateEditor = (ExpressPrintTemplateEditor) HandlerUtil.getActiveEditor(event);
			// The save is given a null progress monitor, so it reports no progress.
			templateEditor.doSave(null);
		}
		return null;
	}

}
