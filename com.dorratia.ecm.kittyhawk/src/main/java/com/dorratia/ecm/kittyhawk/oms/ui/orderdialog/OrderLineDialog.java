/*
 * Lets the user add or edit one sales order line through a SalesOrderLineDialogBlock inside a
 * UAInputDialog. The three constructors differ in whether an existing line or an order date is
 * supplied. Whenever the third constructor is not used, dateOrdered is null. createInputArea gives
 * that date to the block, postContentsCreated loads any existing line, and okPressed replaces
 * salesOrderLine with the block's data. The block listener merges the dialog's OK status with the
 * block status, and doClearBeforeOpen resets the held line to a fresh one stamped with
 * dateOrdered.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.orderdialog;

import com.dorratia.base.swt.dialogs.UAInputDialog;
import com.dorratia.base.swt.dialogs.block.AbstractDialogBlock;
import com.dorratia.base.swt.dialogs.block.IDialogBlockListener;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.oms.ui.orderline.SalesOrderLineDialogBlock;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 订单明细。
 */
public class OrderLineDialog extends UAInputDialog {

	private SalesOrderLine salesOrderLine;
	/**
	 * Used in two places: it is passed to the editor block and copied onto the fresh line in
	 * doClearBeforeOpen.
	 */
	private Date dateOrdered;

	// 标题
	private String title;

	// 字段编辑块
	private SalesOrderLineDialogBlock editorBlock;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 * @param title
	 */
	public OrderLineDialog(Shell parent, String title) {

		// The second superclass flag is always true here, because no line is given.
		super(parent, true, false, true);
		this.salesOrderLine = null;
		this.title = title;

		this.dateOrdered = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param parent
	 * @param title
	 * @param salesOrderLine
	 */
	public OrderLineDialog(Shell parent, String title, SalesOrderLine salesOrderLine) {

		// The flag is true only when salesOrderLine is null, matching the location-based check in
		// the sibling dialogs.
		super(parent, (salesOrderLine == null), false, true);
		this.salesOrderLine = salesOrderLine;
		this.title = title;

		this.dateOrdered = null;
	}

	public OrderLineDialog(Shell parent, String title, Date dateOrdered) {

		super(parent, true, false, true);
		this.salesOrderLine = null;
		this.title = title;
		this.dateOrdered = dateOrdered;
	}

	/**
	 * 获得创建的或者被修改的商品信息。
	 * 
	 * @return
	 */
	public SalesOrderLine getSalesOrderLine() {
		return salesOrderLine;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		} else {
			// isNew() comes from the superclass. It chooses the default shell text only when no
			// title was given.
			if (isNew()) {
				shell.setText("添加商品");
			} else {
				shell.setText("修改商品信息");
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createInputArea(Composite parent) {

		setTitle("商品信息");
		setOKStatus("请输入商品信息！");

		// The block gets the order date directly. With the first two constructors it receives
		// null.
		editorBlock = new SalesOrderLineDialogBlock(createBlockListener(), null, false, this.dateOrdered);
		return editorBlock.createContents(parent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void postContentsCreated() {
		// When no line is held, the block keeps the contents it created.
		if (salesOrderLine != null) {
			editorBlock.setData(salesOrderLine, false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {
		// The result is whatever object the block returns, not necessarily the instance that was
		// passed in.
		salesOrderLine = (SalesOrderLine) editorBlock.getData();
		super.okPressed();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doClearBeforeOpen() {
		// Replaces any line currently held with a new SalesOrderLine whose order date is the
		// constructor value, which may be null.
		salesOrderLine = new SalesOrderLine();
		salesOrderLine.setDateOrdered(this.dateOrdered);
	}

	/**
	 * 对话框块监听器。
	 * 
	 * @return
	 */
	private IDialogBlockListener createBlockListener() {
		return new IDialogBlockListener() {

			/**
			 * {@inheritDoc}
			 */
			public void dialogBlockChanged(AbstractDialogBlock block) {

				// Same status merge as in the address dialog: the general prompt status first,
				// then the editor block's status.
				IStatus s1 = editorBlock.getBlockStatus();
				IStatus[] statuss = new IStatus[] { getOKStatus(), s1 };
				updateStatus(statuss);
			}
		};
	}
}
