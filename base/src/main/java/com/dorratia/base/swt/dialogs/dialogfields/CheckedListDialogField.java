/*
 * A list field with checkboxes. The checked set is the source of truth: user clicks update it,
 * checkAll rewrites it, and updateCheckState copies it to the CheckboxTableViewer whenever the
 * viewer is created or refreshed or the elements change. getCheckedElements filters elements in
 * list order by this set.
 */
package com.dorratia.base.swt.dialogs.dialogfields;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 复选列表字段: 每个元素前有复选框, 勾选变化时通知监听器。
 */
@SuppressWarnings({ "rawtypes" })
public class CheckedListDialogField extends ListDialogField {

	// Kept outside the viewer so checks survive refreshes and can be set before the viewer exists.
	private final Set<Object> checked = new HashSet<Object>();

	public CheckedListDialogField(IListAdapter adapter, String[] buttonLabels, ILabelProvider labelProvider) {
		super(adapter, buttonLabels, labelProvider);
	}

	@Override
	protected TableViewer createViewer(Composite parent) {
		CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(parent,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		// Keeps the set in step with user clicks and notifies the field listener.
		viewer.addCheckStateListener(e -> {
			if (e.getChecked()) {
				checked.add(e.getElement());
			} else {
				checked.remove(e.getElement());
			}
			dialogFieldChanged();
		});
		return viewer;
	}

	@Override
	protected void viewerCreated() {
		// Applies checks made before the viewer existed.
		updateCheckState();
		super.viewerCreated();
	}

	/**
	 * 勾选或取消勾选全部元素。
	 */
	public void checkAll(boolean state) {
		checked.clear();
		if (state) {
			// Checking all adds every current element; unchecking all leaves the set empty.
			checked.addAll(elements);
		}
		updateCheckState();
		dialogFieldChanged();
	}

	/**
	 * 勾选的元素, 按加入的顺序。
	 */
	public List getCheckedElements() {
		List<Object> result = new ArrayList<Object>();
		// Walking elements instead of the HashSet gives addition order.
		for (Object element : elements) {
			if (checked.contains(element)) {
				result.add(element);
			}
		}
		return result;
	}

	public int getCheckedSize() {
		// Builds the list each time, counting only checked elements still present.
		return getCheckedElements().size();
	}

	@Override
	public void refresh() {
		super.refresh();
		// The refreshed viewer is given the checks again from the set.
		updateCheckState();
	}

	@Override
	protected void elementsChanged() {
		// Drops checks of removed elements before listeners are notified.
		checked.retainAll(elements);
		super.elementsChanged();
		// Reapplies the checks after the viewer refresh.
		updateCheckState();
	}

	private void updateCheckState() {
		TableViewer viewer = getViewer();
		if (viewer != null && !viewer.getControl().isDisposed()) {
			((CheckboxTableViewer) viewer).setCheckedElements(checked.toArray());
		}
	}
}
