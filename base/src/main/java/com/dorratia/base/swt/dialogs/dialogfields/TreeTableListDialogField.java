package com.dorratia.base.swt.dialogs.dialogfields;

import com.dorratia.base.swt.widgets.uatreetable.IField;
import com.dorratia.base.swt.widgets.uatreetable.TreeTable;
import com.dorratia.base.swt.widgets.uatreetable.TreeTableViewer;
import com.dorratia.base.swt.widgets.uatreetable.adapter.DefaultTreeTableAdapter;
import com.dorratia.base.swt.widgets.uatreetable.adapter.FixedTreeTableAdapterFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

/**
 * 多列表格列表字段: 每列由一个 {@link IField} 显示, 右边是一列按键。按键、双击和键盘交给
 * {@link TreeTableListListenerAdapter}; 元素增删改时通知监听器。
 */
@SuppressWarnings("rawtypes")
public class TreeTableListDialogField extends AbstractListDialogField {

	private final TreeTableListListenerAdapter adapter;
	private final String[] buttonLabels;
	private final IField<?>[] fields;
	private boolean linesVisible;
	private TreeTableViewer viewer;

	/**
	 * @param adapter 按键、双击和键盘的处理者
	 * @param buttonLabels 按键的文字, 按键的序号即其中的位置
	 * @param fields 表格的列
	 */
	public TreeTableListDialogField(TreeTableListListenerAdapter adapter, String[] buttonLabels, IField<?>[] fields) {
		this.adapter = adapter;
		this.buttonLabels = buttonLabels == null ? new String[0] : buttonLabels;
		this.fields = fields;
	}

	/**
	 * 占 nColumns 列: 有标签文字时标签占一行, 下面是表格和按键列。
	 */
	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns) {
		List<Control> controls = new ArrayList<Control>();
		if (getLabelText().length() > 0) {
			controls.addAll(List.of(super.doFillIntoGrid(parent, nColumns)));
		}
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, nColumns, 1));
		Control table = getTableControl(composite);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = new PixelConverter(table).convertHeightInCharsToPixels(10);
		table.setLayoutData(gd);
		Composite buttons = ListDialogField.createButtonBox(composite, buttonLabels,
				index -> adapter.customButtonPressed(this, index));
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		controls.add(composite);
		return controls.toArray(new Control[controls.size()]);
	}

	/**
	 * 表格控件, 第一次调用时在 parent 中创建。
	 */
	public Control getTableControl(Composite parent) {
		if (viewer == null) {
			checkParent(parent);
			TreeTable treeTable = new TreeTable(parent, fields,
					new FixedTreeTableAdapterFactory(new DefaultTreeTableAdapter()));
			viewer = treeTable.getTreeTableViewer();
			Tree tree = viewer.getTree();
			tree.setLinesVisible(linesVisible);
			tree.setEnabled(isEnabled());
			viewer.setInput(elements);
			viewer.addDoubleClickListener(e -> adapter.doubleClicked(this));
			tree.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					adapter.keyPressed(TreeTableListDialogField.this, e);
				}
			});
		}
		return viewer.getControl();
	}

	public void setLinesVisible(boolean visible) {
		linesVisible = visible;
		if (isViewerOk()) {
			viewer.getTree().setLinesVisible(visible);
		}
	}

	/**
	 * 元素的内容已修改, 刷新它的显示。
	 */
	public void update(Object element) {
		if (isViewerOk()) {
			viewer.refresh(element);
		}
		dialogFieldChanged();
	}

	@Override
	protected TreeTableViewer getViewer() {
		return viewer;
	}

	@Override
	public boolean setFocus() {
		if (isViewerOk()) {
			viewer.getControl().setFocus();
		}
		return true;
	}

	@Override
	protected void updateEnableState() {
		super.updateEnableState();
		if (isViewerOk()) {
			viewer.getControl().setEnabled(isEnabled());
		}
	}
}
