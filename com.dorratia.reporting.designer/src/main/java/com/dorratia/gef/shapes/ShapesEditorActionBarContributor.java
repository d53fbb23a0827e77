/*
 * Contributes undo and redo retarget actions to the toolbar of the shape editors. In buildActions,
 * each addRetargetAction goes through the overridden addAction, which stores the action in the
 * local map. contributeToToolBar later reads the actions back by the workbench undo and redo ids.
 */
package com.dorratia.gef.shapes;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action bar contributor of the shape (template) editors: undo and redo, run by the active
 * editor's actions of the same ids, on the toolbar.
 */
public class ShapesEditorActionBarContributor extends ActionBarContributor {

	/**
	 * The contributed actions by id. GEF 3.2's own registry checks ids with a JFace class that
	 * today's JFace no longer has, so they are kept here.
	 */
	private final Map<String, IAction> actions = new HashMap<String, IAction>();

	@Override
	protected void buildActions() {
		addRetargetAction(new UndoRetargetAction());
		addRetargetAction(new RedoRetargetAction());
	}

	/**
	 * No further global action keys are declared here.
	 */
	@Override
	protected void declareGlobalActionKeys() {
	}

	@Override
	protected void addAction(IAction action) {
		actions.put(action.getId(), action);
	}

	@Override
	protected IAction getAction(String id) {
		return actions.get(id);
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		// getAction returns null for an id that was never added, so these lines need buildActions
		// to have stored both actions first.
		toolBarManager.add(getAction(ActionFactory.UNDO.getId()));
		toolBarManager.add(getAction(ActionFactory.REDO.getId()));
	}
}
