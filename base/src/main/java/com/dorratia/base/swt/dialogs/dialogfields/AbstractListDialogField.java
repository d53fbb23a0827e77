/*
 * Holds a list field's elements independently of its viewer, so they can be changed before the
 * viewer exists. Every add or removal goes through elementsChanged, which refreshes a usable
 * viewer, calls viewerRefreshed and notifies the field listener. getElements and
 * getSelectedElements return copies.
 */
package com.dorratia.base.swt.dialogs.dialogfields;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * 列表字段的共同部分: 元素(按加入的顺序)、它们的增删和选中的元素; 元素增删时通知监听器。
 * 子类提供显示元素的查看器。
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractListDialogField extends DialogField {

	/**
	 * Insertion order is kept and duplicates are allowed.
	 */
	protected final List<Object> elements = new ArrayList<Object>();

	/**
	 * 显示元素的查看器, 还没创建时为 null。
	 */
	protected abstract StructuredViewer getViewer();

	public void addElement(Object element) {
		elements.add(element);
		elementsChanged();
	}

	/**
	 * 移除给定的元素, null 或空的列表不做任何事。
	 */
	public void removeElements(List toRemove) {
		// removeAll drops every occurrence, and listeners are notified only when something was
		// actually removed.
		if (toRemove != null && elements.removeAll(toRemove)) {
			elementsChanged();
		}
	}

	public void removeAllElements() {
		if (!elements.isEmpty()) {
			elements.clear();
			elementsChanged();
		}
	}

	/**
	 * 所有元素(按加入的顺序)的副本。
	 */
	public List getElements() {
		return new ArrayList<Object>(elements);
	}

	/**
	 * 选中的元素, 没有选中时为 null。
	 */
	public List getSelectedElements() {
		if (!isViewerOk()) {
			return null;
		}
		List selected = ((IStructuredSelection) getViewer().getSelection()).toList();
		// An empty selection gives null, not an empty list.
		return selected.isEmpty() ? null : new ArrayList<Object>(selected);
	}

	/**
	 * 元素增删之后刷新列表、调用 {@link #viewerRefreshed()} 并通知监听器。
	 */
	protected void elementsChanged() {
		// Without a usable viewer the refresh is skipped, but the listener is still notified.
		if (isViewerOk()) {
			getViewer().refresh();
			viewerRefreshed();
		}
		dialogFieldChanged();
	}

	/**
	 * 元素增删后列表刷新之后调用。
	 */
	protected void viewerRefreshed() {
	}

	protected boolean isViewerOk() {
		// False before the viewer is created and, through isOkToUse, once its control is no longer
		// usable.
		return getViewer() != null && isOkToUse(getViewer().getControl());
	}
}
