package com.dorratia.base.swt.dialogs.dialogfields;

import com.dorratia.base.swt.fieldvalidator.IFieldStatusValidator;
import com.dorratia.base.swt.fieldvalidator.NonEmptyFieldStatusValidator;
import com.dorratia.base.swt.ui.StatusInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * 文本字段: 标签和单行输入框。每次输入变化都通知监听器; getFieldStatus 用校验器检查当前的值,
 * 必填字段为空时是错误。默认在输入框中按回车跳到下一个控件。
 */
public class StringDialogField extends DialogField {

	private final boolean required;
	private String text = "";
	private Text textControl;
	private IFieldStatusValidator validator;
	private TextListenerAdapter textListener;
	private boolean traverseReturnToTab = true;
	private boolean updating = true;

	public StringDialogField() {
		this(false);
	}

	/**
	 * @param required 是否必填
	 */
	public StringDialogField(boolean required) {
		this.required = required;
	}

	/**
	 * 必填字段的标签带星号(*)。
	 */
	@Override
	protected String getLabelDisplayText() {
		return required ? "*" + super.getLabelDisplayText() : super.getLabelDisplayText();
	}

	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns) {
		return doFillIntoGrid(parent, nColumns, false);
	}

	/**
	 * 标签占一列, 输入框占其余的列。
	 * 
	 * @param grab 输入框是否占用多余的宽度
	 */
	public Control[] doFillIntoGrid(Composite parent, int nColumns, boolean grab) {
		Control label = getLabelControl(parent);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		Text t = getTextControl(parent);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, grab, false, Math.max(1, nColumns - 1), 1));
		return new Control[] { label, t };
	}

	/**
	 * 输入框, 第一次调用时在 parent 中创建。
	 */
	public Text getTextControl(Composite parent) {
		if (textControl == null) {
			checkParent(parent);
			textControl = new Text(parent, SWT.SINGLE | SWT.BORDER);
			textControl.setFont(parent.getFont());
			textControl.setText(text);
			textControl.setEnabled(isEnabled());
			textControl.addModifyListener(e -> {
				text = textControl.getText();
				if (updating) {
					dialogFieldChanged();
				}
			});
			textControl.addTraverseListener(e -> {
				if (e.detail == SWT.TRAVERSE_RETURN && traverseReturnToTab) {
					e.detail = SWT.TRAVERSE_TAB_NEXT;
					e.doit = true;
				}
			});
			if (textListener != null) {
				addTextListener(textListener);
			}
		}
		return textControl;
	}

	/**
	 * 设置文本并通知监听器。
	 */
	public void setText(String text) {
		setText(text, true);
	}

	/**
	 * 设置文本。
	 * 
	 * @param update 是否通知监听器
	 */
	public void setText(String text, boolean update) {
		this.text = text == null ? "" : text;
		if (isOkToUse(textControl)) {
			boolean old = updating;
			updating = update;
			try {
				textControl.setText(this.text);
			} finally {
				updating = old;
			}
		} else if (update) {
			dialogFieldChanged();
		}
	}

	/**
	 * 设置文本, 不通知监听器。
	 */
	public void setTextWithoutUpdate(String text) {
		setText(text, false);
	}

	public String getText() {
		return text;
	}

	public void setFieldValidator(IFieldStatusValidator validator) {
		this.validator = validator;
	}

	/**
	 * 当前值的校验结果。
	 */
	public IStatus getFieldStatus() {
		if (required) {
			IStatus status = NonEmptyFieldStatusValidator.INSTANCE.validate(getLabelText(), text);
			if (!status.isOK()) {
				return status;
			}
		}
		return validator == null ? new StatusInfo() : validator.validate(getLabelText(), text);
	}

	/**
	 * @param returnToTab 为 true 时, 在输入框中按回车跳到下一个控件; 为 false 时回车交给对话框的默认按键
	 */
	public void setTraverseReturnToTab(boolean returnToTab) {
		this.traverseReturnToTab = returnToTab;
	}

	/**
	 * 给输入框加上修改和焦点监听器。
	 */
	public void setTextListener(TextListenerAdapter listener) {
		this.textListener = listener;
		if (isOkToUse(textControl)) {
			addTextListener(listener);
		}
	}

	private void addTextListener(TextListenerAdapter listener) {
		textControl.addModifyListener(listener);
		textControl.addFocusListener(listener);
	}

	@Override
	public boolean setFocus() {
		if (isOkToUse(textControl)) {
			textControl.setFocus();
			textControl.selectAll();
		}
		return true;
	}

	@Override
	protected void updateEnableState() {
		super.updateEnableState();
		if (isOkToUse(textControl)) {
			textControl.setEnabled(isEnabled());
		}
	}
}
