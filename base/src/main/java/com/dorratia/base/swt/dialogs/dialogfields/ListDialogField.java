package com.dorratia.base.swt.dialogs.dialogfields;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.IntConsumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 列表字段: 标签、对象列表和一列按键。按键、选择变化和双击交给 {@link IListAdapter};
 * 元素增删时通知监听器。列表按比较器(如果设置了)排序显示, getElements 保持加入的顺序。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ListDialogField extends AbstractListDialogField {

	protected final IListAdapter listAdapter;
	private final String[] buttonLabels;
	private final boolean[] buttonsEnabled;
	private final ILabelProvider labelProvider;
	private ViewerComparator comparator;
	private TableViewer viewer;
	private Composite buttonBox;
	private Button[] buttons;

	/**
	 * @param adapter 按键、选择和双击的处理者
	 * @param buttonLabels 按键的文字, 按键的序号即其中的位置
	 */
	public ListDialogField(IListAdapter adapter, String[] buttonLabels, ILabelProvider labelProvider) {
		this.listAdapter = adapter;
		this.buttonLabels = buttonLabels == null ? new String[0] : buttonLabels;
		this.buttonsEnabled = new boolean[this.buttonLabels.length];
		Arrays.fill(buttonsEnabled, true);
		this.labelProvider = labelProvider;
	}

	/**
	 * 标签占第一列, 按键占最后一列, 列表占其余的列(nColumns 至少为 3)。
	 */
	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns) {
		Control label = getLabelControl(parent);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		Control list = getListControl(parent);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, Math.max(1, nColumns - 2), 1);
		gd.heightHint = new PixelConverter(list).convertHeightInCharsToPixels(8);
		list.setLayoutData(gd);
		Control box = getButtonBox(parent);
		box.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		return new Control[] { label, list, box };
	}

	/**
	 * 列表控件, 第一次调用时在 parent 中创建。
	 */
	public Control getListControl(Composite parent) {
		if (viewer == null) {
			checkParent(parent);
			viewer = createViewer(parent);
			viewer.getControl().setFont(parent.getFont());
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.setLabelProvider(labelProvider);
			viewer.setComparator(comparator);
			viewer.setInput(elements);
			viewer.getControl().setEnabled(isEnabled());
			viewer.addSelectionChangedListener(e -> selectionChanged());
			viewer.addDoubleClickListener(e -> listAdapter.doubleClicked(this));
			viewerCreated();
		}
		return viewer.getControl();
	}

	/**
	 * 创建列表; 子类可以换成其它的表格(如复选列表)。
	 */
	protected TableViewer createViewer(Composite parent) {
		return new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/**
	 * 列表创建之后调用。
	 */
	protected void viewerCreated() {
		selectionChanged();
	}

	@Override
	protected TableViewer getViewer() {
		return viewer;
	}

	/**
	 * 按键列, 第一次调用时在 parent 中创建。
	 */
	public Composite getButtonBox(Composite parent) {
		if (buttonBox == null) {
			checkParent(parent);
			buttonBox = createButtonBox(parent, buttonLabels, index -> listAdapter.customButtonPressed(this, index));
			Control[] children = buttonBox.getChildren();
			buttons = Arrays.copyOf(children, children.length, Button[].class);
			updateButtons();
		}
		return buttonBox;
	}

	/**
	 * 创建一列按键, 按下第 i 个按键时调用 pressed.accept(i)。
	 */
	static Composite createButtonBox(Composite parent, String[] labels, IntConsumer pressed) {
		Composite box = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		box.setLayout(layout);
		int widthHint = new PixelConverter(box).convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		for (int i = 0; i < labels.length; i++) {
			final int index = i;
			Button b = new Button(box, SWT.PUSH);
			b.setFont(parent.getFont());
			b.setText(labels[i]);
			b.addListener(SWT.Selection, e -> pressed.accept(index));
			GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gd.widthHint = Math.max(widthHint, b.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			b.setLayoutData(gd);
		}
		return box;
	}

	/**
	 * 设置第 index 个按键是否可用。
	 */
	public void enableButton(int index, boolean enable) {
		buttonsEnabled[index] = enable;
		updateButtons();
	}

	private void updateButtons() {
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				if (isOkToUse(buttons[i])) {
					buttons[i].setEnabled(isEnabled() && buttonsEnabled[i]);
				}
			}
		}
	}

	private void selectionChanged() {
		listAdapter.selectionChanged(this);
	}

	public void setViewerComparator(ViewerComparator comparator) {
		this.comparator = comparator;
		if (viewer != null) {
			viewer.setComparator(comparator);
		}
	}

	/**
	 * 用给定的元素替换全部元素。
	 */
	public void setElements(Collection<?> newElements) {
		elements.clear();
		if (newElements != null) {
			elements.addAll(newElements);
		}
		elementsChanged();
	}

	public void addElements(List newElements) {
		if (newElements != null && !newElements.isEmpty()) {
			elements.addAll(newElements);
			elementsChanged();
		}
	}

	/**
	 * 元素的内容变化后刷新列表的显示。
	 */
	public void refresh() {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
		}
	}

	@Override
	protected void viewerRefreshed() {
		selectionChanged();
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
		updateButtons();
	}
}
