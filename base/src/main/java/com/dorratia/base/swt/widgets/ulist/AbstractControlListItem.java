/*
 * A composite that shows one list element as its own row of controls. The element is stored with
 * setData before createContent runs, so createContent can read it. registerChild makes mouse
 * presses on any child control reach the row itself, where the list viewer listens for selection.
 */
package com.dorratia.base.swt.widgets.ulist;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * One row of an {@link AbstractControlListViewer}: a composite showing one element (getData()).
 * The constructor calls createContent(), which builds the controls and usually ends with
 * refresh(); the viewer calls refresh() again when the element changes. Subclasses register the
 * controls they create, so that a click on them selects the row.
 */
public abstract class AbstractControlListItem extends Composite {

	/**
	 * Re-raises a press as a MouseDown on the row, carrying over only the mouse button. Listeners
	 * on the row therefore see the row as the event's widget.
	 */
	private final Listener clickForwarder = e -> {
		Event event = new Event();
		event.button = e.button;
		notifyListeners(SWT.MouseDown, event);
	};

	public AbstractControlListItem(Composite parent, int style, Object data) {
		super(parent, style);
		// Set before createContent so the subclass can read getData while building its controls.
		setData(data);
		// panels without a background of their own take the row's color
		setBackgroundMode(SWT.INHERIT_FORCE);
		createContent();
	}

	/**
	 * Creates the row's controls; runs inside the constructor.
	 */
	protected abstract void createContent();

	/**
	 * Shows the current state of getData() in the controls.
	 */
	protected abstract void refresh();

	/**
	 * A mouse click on the child, or on the panels between it and this row, selects the row.
	 */
	protected void registerChild(Control child) {
		// The walk goes up from the child to this row and stops at null if the child lies outside
		// the row.
		for (Control c = child; c != null && c != this; c = c.getParent()) {
			// The mark ensures a panel shared by several registered children gets the forwarder
			// only once, so one click selects the row only once.
			if (c.getData(AbstractControlListItem.class.getName()) == null) {
				c.setData(AbstractControlListItem.class.getName(), Boolean.TRUE);
				c.addListener(SWT.MouseDown, clickForwarder);
			}
		}
	}
}
