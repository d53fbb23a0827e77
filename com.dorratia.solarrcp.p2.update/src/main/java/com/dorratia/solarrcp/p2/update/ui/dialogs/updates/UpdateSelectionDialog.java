/*
 * Dialog that lists p2 updates in a table of name, current version and new version, and asks for
 * confirmation. open returns CANCEL without creating a shell when the list is empty. getOldVersion
 * and getNewVersion report only the first update. They read the array given to the constructor, so
 * they work before or after open.
 */
package com.dorratia.solarrcp.p2.update.ui.dialogs.updates;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.Update;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 列出找到的新版本, 确认后升级. 旧版本和新版本取第一个升级项. 没有升级项(如程序没有 p2 profile)时不显示.
 */
public class UpdateSelectionDialog extends TitleAreaDialog {
	private final Update[] updates;

	public UpdateSelectionDialog(Shell parentShell, Update[] updates) {
		super(parentShell);
		// A null argument becomes an empty array, so open and the getters need no null checks; a
		// non-null array is kept as given, not copied.
		this.updates = updates == null ? new Update[0] : updates;
	}

	/** 没有升级项时不显示, 返回 CANCEL */
	@Override
	public int open() {
		// With an empty list no shell is ever built; the caller just sees CANCEL.
		return updates.length == 0 ? CANCEL : super.open();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("软件升级");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle("发现新版本");
		setMessage("以下组件有新的版本，是否现在升级？升级完成后程序将重新启动。");
		Table table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		String[] headers = { "名称", "当前版本", "新版本" };
		for (String header : headers) {
			new TableColumn(table, SWT.LEFT).setText(header);
		}
		for (Update update : updates) {
			// replacement is the new unit; toUpdate is the installed one whose version fills the
			// "current version" column.
			IInstallableUnit unit = update.replacement;
			// Falls back to the unit id when the unit has no name property.
			String name = unit.getProperty(IInstallableUnit.PROP_NAME, null);
			new TableItem(table, SWT.NONE).setText(new String[] { name == null ? unit.getId() : name,
					update.toUpdate.getVersion().toString(), unit.getVersion().toString() });
		}
		// Packed after all rows exist, so each column fits its widest cell.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button is the default button, so Enter confirms the upgrade.
		createButton(parent, IDialogConstants.OK_ID, "升级", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/** 升级前的版本, 没有升级项时为 null */
	public String getOldVersion() {
		// Only the first update counts; with several updates, the others' versions are not
		// reported.
		return updates.length == 0 ? null : updates[0].toUpdate.getVersion().toString();
	}

	/** 升级后的版本, 没有升级项时为 null */
	public String getNewVersion() {
		return updates.length == 0 ? null : updates[0].replacement.getVersion().toString();
	}
}
