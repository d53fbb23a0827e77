/*
 * Preference page for choosing the waybill printer and the overall print offset in millimetres. It
 * is built from field editors bound to keys in the plugin's preference store: a checkbox for the
 * system default printer, a combo of installed printers when any are found, and two text fields
 * for the X and Y offsets. The offset fields reject text that is not a number or lies outside ±100
 * mm. Any value change enables Apply, and applying disables it before delegating to the
 * superclass.
 */
package com.dorratia.ecm.kittyhawk.ui.preferences;

import com.dorratia.base.swt.preference.LabelFieldEditor;
import com.dorratia.base.swt.preference.SpaceFieldEditor;
import com.dorratia.base.swt.preference.UAFieldEditorPreferencePage;
import com.dorratia.core.printer.PrintUtil;
import com.dorratia.ecm.kittyhawk.Activator;

import java.util.List;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 快递单打印机和打印偏移参数的设置界面。
 *
 */
public class ExpressPrintOffsetPreferencePage extends UAFieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	BooleanFieldEditor useDefaultPrinterEditor;
	/**
	 * Stays null when no printer names are found, because the combo is then never created.
	 */
	ComboFieldEditor printerComboEditor;
	OffsetFieldEditor printXOffsetEditor;
	OffsetFieldEditor printYOffsetEditor;

	public ExpressPrintOffsetPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
	}

	@Override
	protected void createFieldEditors() {
		setTitle("快递单打印机设置");

		addField(new LabelFieldEditor("设定打印快递单使用的打印机", getFieldEditorParent()));

		useDefaultPrinterEditor = new BooleanFieldEditor("expressUseDefaultPrinter",
				"使用系统默认打印机", getFieldEditorParent());
		addField(useDefaultPrinterEditor);

		// The combo exists only for a non-null, non-empty list; otherwise this page offers no
		// printer choice and leaves expressSpecifiedPrinter as it is.
		List<String> printerNameList = PrintUtil.getPrinterNameList();

		if (printerNameList != null && printerNameList.isEmpty() == false) {
			int size = printerNameList.size();

			// ComboFieldEditor takes rows of {label, value}; both are the printer name, so the
			// stored value is the shown name, e.g. printers A and B give {{A,A},{B,B}}.
			String[][] labelAndValues = new String[size][2];
			for (int i = 0; i < size; i++) {
				String name = printerNameList.get(i);
				labelAndValues[i][0] = name;
				labelAndValues[i][1] = name;
			}

			printerComboEditor = new ComboFieldEditor("expressSpecifiedPrinter", "打印机列表",
					labelAndValues, getFieldEditorParent());
			addField(printerComboEditor);

		}

		addField(new SpaceFieldEditor(getFieldEditorParent()));

		addField(new LabelFieldEditor("设定整体打印偏移量(单位:毫米)", getFieldEditorParent()));

		printXOffsetEditor = new OffsetFieldEditor("printXOffset", "向右偏移(负数表示向左偏移):",
				getFieldEditorParent());
		addField(printXOffsetEditor);

		printYOffsetEditor = new OffsetFieldEditor("printYOffset", "向下偏移(负数表示向上偏移):",
				getFieldEditorParent());
		addField(printYOffsetEditor);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only VALUE changes enable Apply; every event, including validity changes, still reaches
		// the superclass below.
		if (event.getProperty().equals(FieldEditor.VALUE)) {
			// 当任何对象内的数值变动时改变应用按钮状态
			updateApplyButtonStatus(true);
		}

		super.propertyChange(event);
	}

	@Override
	protected void performApply() {
		// Apply is turned off before the superclass applies, so it stays disabled until the next
		// value change.
		updateApplyButtonStatus(false);
		super.performApply();
	}

	private class OffsetFieldEditor extends StringFieldEditor {

		public OffsetFieldEditor(String name, String labelText, Composite parent) {
			super(name, labelText, parent);
		}

		@Override
		protected boolean doCheckState() {
			boolean correct = true;

			String offset = getStringValue();
			String validateMsg = validateOffset(offset);

			if (validateMsg != null) {
				setErrorMessage(validateMsg);
				correct = false;
			}

			return correct;
		}

		/**
		 * 验证打印偏移量设置是否正确。如不正确，返回错误信息.
		 * 
		 * @param offsetText
		 * @return 错误信息，无错误返回null.
		 */
		private String validateOffset(String offsetText) {
			String validateMsg = null;

			try {
				// Float.valueOf trims whitespace and accepts forms such as 1e1; an empty field
				// throws and gets the number message. Bounds are inclusive: 100 and -100 pass,
				// 100.5 fails the range check, abc fails parsing.
				float offset = Float.valueOf(offsetText);

				// 限制最大偏移量为+/-100毫米
				if (offset > 100 || offset < -100) {
					validateMsg = "偏移量设置不允许超过±100毫米！";
				}
			} catch (NumberFormatException ex) {
				validateMsg = "偏移量必须为数字！";
			}

			return validateMsg;
		}

	}

}
