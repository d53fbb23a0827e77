package com.dorratia.base.swt.dialogs.dialogfields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 对象下拉框字段: 选项是对象, 由标签提供器显示。选择变化(包括 selectElement)时通知监听器。
 */
public class ComboViewerDialogField extends DialogField {

	private final ILabelProvider labelProvider;
	private final int comboStyle;
	private final boolean grab;
	private final List<Object> elements = new ArrayList<Object>();
	private ViewerComparator comparator;
	private ComboViewer viewer;
	private Object selectedElement;

	/**
	 * @param comboStyle 下拉框的 SWT 样式
	 * @param grab 下拉框是否占用多余的宽度
	 */
	public ComboViewerDialogField(ILabelProvider labelProvider, int comboStyle, boolean grab) {
		this.labelProvider = labelProvider;
		this.comboStyle = comboStyle;
		this.grab = grab;
	}

	/**
	 * 标签占一列, 下拉框占其余的列。
	 */
	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns) {
		Control label = getLabelControl(parent);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		Control combo = getComboViewer(parent).getControl();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, grab, false, Math.max(1, nColumns - 1), 1));
		return new Control[] { label, combo };
	}

	/**
	 * 字段的下拉框, 第一次调用时在 parent 中创建。
	 */
	public ComboViewer getComboViewer(Composite parent) {
		if (viewer == null) {
			checkParent(parent);
			viewer = new ComboViewer(parent, comboStyle);
			viewer.getControl().setFont(parent.getFont());
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.setLabelProvider(labelProvider);
			viewer.setComparator(comparator);
			viewer.setInput(elements);
			if (selectedElement != null) {
				viewer.setSelection(new StructuredSelection(selectedElement));
			}
			viewer.getControl().setEnabled(isEnabled());
			viewer.addSelectionChangedListener(e -> {
				Object element = ((IStructuredSelection) e.getSelection()).getFirstElement();
				if (element != selectedElement) {
					selectedElement = element;
					dialogFieldChanged();
				}
			});
		}
		return viewer;
	}

	public void setElements(Object[] elements) {
		setElements(Arrays.asList(elements));
	}

	/**
	 * 设置选项; 已选中的对象不在新选项中时清除选择。
	 */
	public void setElements(Collection<?> elements) {
		this.elements.clear();
		this.elements.addAll(elements);
		if (viewer != null) {
			viewer.refresh();
		}
		if (selectedElement != null && !this.elements.contains(selectedElement)) {
			selectElement(null);
		}
	}

	/**
	 * 选中对象(null 清除选择), 有变化时通知监听器。
	 */
	public void selectElement(Object element) {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.setSelection(element == null ? StructuredSelection.EMPTY : new StructuredSelection(element), true);
		} else if (element != selectedElement) {
			selectedElement = element;
			dialogFieldChanged();
		}
	}

	public Object getSelectedElement() {
		return selectedElement;
	}

	public void setViewerComparator(ViewerComparator comparator) {
		this.comparator = comparator;
		if (viewer != null) {
			viewer.setComparator(comparator);
		}
	}

	@Override
	public boolean setFocus() {
		if (viewer != null && isOkToUse(viewer.getControl())) {
			viewer.getControl().setFocus();
		}
		return true;
	}

	@Override
	protected void updateEnableState() {
		super.updateEnableState();
		if (viewer != null && isOkToUse(viewer.getControl())) {
			viewer.getControl().setEnabled(isEnabled());
		}
	}
}
