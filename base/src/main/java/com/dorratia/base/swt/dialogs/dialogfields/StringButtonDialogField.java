package com.dorratia.base.swt.dialogs.dialogfields;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 带按键的文本字段: 标签、输入框和一个按键(如"选择..."), 按键交给 {@link IStringButtonAdapter} 处理。
 */
public class StringButtonDialogField extends StringDialogField {

	private final IStringButtonAdapter adapter;
	private String buttonLabel = "...";
	private Button button;

	public StringButtonDialogField(IStringButtonAdapter adapter) {
		this(adapter, false);
	}

	public StringButtonDialogField(IStringButtonAdapter adapter, boolean required) {
		super(required);
		this.adapter = adapter;
	}

	public void setButtonLabel(String label) {
		buttonLabel = label;
		if (isOkToUse(button)) {
			button.setText(label);
		}
	}

	/**
	 * 标签占一列, 按键占最后一列, 输入框占其余的列。
	 */
	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns, boolean grab) {
		Control[] controls = super.doFillIntoGrid(parent, nColumns - 1, grab);
		Button b = getChangeControl(parent);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.widthHint = Math.max(new PixelConverter(b).convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH),
				b.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		b.setLayoutData(gd);
		return new Control[] { controls[0], controls[1], b };
	}

	/**
	 * 字段的按键, 第一次调用时在 parent 中创建。
	 */
	public Button getChangeControl(Composite parent) {
		if (button == null) {
			checkParent(parent);
			button = new Button(parent, SWT.PUSH);
			button.setFont(parent.getFont());
			button.setText(buttonLabel);
			button.setEnabled(isEnabled());
			button.addListener(SWT.Selection, e -> adapter.changeControlPressed(this));
		}
		return button;
	}

	@Override
	protected void updateEnableState() {
		super.updateEnableState();
		if (isOkToUse(button)) {
			button.setEnabled(isEnabled());
		}
	}
}
