/*
 * Builds a workbench preference page with two order-monitoring interval fields that are stored in
 * milliseconds but edited as whole minutes. init must run before createFieldEditors so the editors
 * read and write the plugin's preference store. createFieldEditors creates each
 * MinutesFieldEditor, sets its minimum from a millisecond constant and registers it with the page.
 * The inner editor converts on load (milliseconds to minutes) and on store (minutes back to
 * milliseconds), and its state check rejects text that is not an integer or is under the minimum.
 */
package com.dorratia.ecm.kittyhawk.ui.preferences;

import com.dorratia.base.swt.preference.UAFieldEditorPreferencePage;
import com.dorratia.ecm.kittyhawk.Activator;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SalesOrderMonitorPreferencePage extends UAFieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public static final String ID = "com.dorratia.ecm.kittyhawk.ui.preferencePages.SalesOrderMonitor";

	private MinutesFieldEditor newOrderEditor;	
	private MinutesFieldEditor unpaidOrderEditor;

	public SalesOrderMonitorPreferencePage() {
		super(FieldEditorPreferencePage.GRID);

		setDescription("鹰眼盯单能帮助您实时地监控店铺中订单的变化，"
				+ "提供了一个准确、高效的订单同步解决方案。");
	}

	@Override
	protected void createFieldEditors() {
		setTitle("鹰眼盯单");

		long min;

		newOrderEditor = new MinutesFieldEditor(
				"newOrderSyncTimer", 
				"新订单监控时间间隔（分钟）:",
				getFieldEditorParent());

		// 300000 ms divided by 60000 gives a 5-minute minimum, and the message built from min
		// shows the same 5.
		min = toMinutes(300000L);
		newOrderEditor.setMinimumMinutes(min);
		newOrderEditor.setValidationMessage("新订单的监控时间间隔不能小于"+min+"分钟");
		addField(newOrderEditor);

		unpaidOrderEditor = new MinutesFieldEditor(
				"unpaidOrderSyncTimer", 
				"未付款订单监控时间间隔（分钟）:",
				getFieldEditorParent());

		// 60000 ms gives a 1-minute minimum.
		min = toMinutes(60000L);
		unpaidOrderEditor.setMinimumMinutes(min);
		unpaidOrderEditor.setValidationMessage("未付款订单的监控时间间隔不能小于"+min+"分钟");
		addField(unpaidOrderEditor);
	}

	@Override
	public void init(IWorkbench workbench) {		
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	/**
	 * Integer division drops any remainder, so a stored 90000 ms loads as 1 minute and is saved
	 * back as 60000 ms.
	 */
	private long toMinutes(long millis) {
		return millis / (60 * 1000);
	}

	private long toMillis(long minutes) {
		return minutes * (60 * 1000);
	}

	/**
	 * Shows a value stored in milliseconds as whole minutes and rejects
	 * values below a minimum.
	 */
	private class MinutesFieldEditor extends StringFieldEditor {

		/**
		 * Stays 0 until setMinimumMinutes is called, and then only negative values fail the check.
		 */
		private long minimumMinutes = 0;

		private String validationMessage = "";	

		public MinutesFieldEditor(
				String name, 
				String labelText, 
				Composite parent) {

			super(name, labelText, parent);
		}
		
		public void setMinimumMinutes(long minutes) {
			minimumMinutes = minutes;
		}
		
		public void setValidationMessage(String msg) {
			validationMessage = msg;
		}

		@Override
		protected boolean doCheckState() {		
			boolean valid = true;

			String str = getStringValue();

			// validate returns null for acceptable text, otherwise the message to show.
			String msg = validate(str);
			if (msg != null) {
				setErrorMessage(msg);
				valid = false;
			}

			return valid;
		}

		private String validate(String minutesString) {

			try {
				// Empty text, spaces or decimals such as "1.5" throw NumberFormatException and
				// produce the integer-required message instead of validationMessage.
				long minutes = Long.valueOf(minutesString);

				if (minutes >= minimumMinutes) {
					return null;
				}

				return validationMessage;

			} catch (NumberFormatException e) {
				return "时间间隔必须为整数！";
			}
		}

		@Override
		protected void doLoad() {
			if (getTextControl() != null) {

				long millis = getPreferenceStore().getLong(getPreferenceName());
				String str = String.valueOf(toMinutes(millis));

				getTextControl().setText(str);

				// oldValue is kept in minutes, the same unit as the text, so later change checks
				// compare like with like.
				oldValue = str;
			}
		}

		@Override
		protected void doLoadDefault() {
			if (getTextControl() != null) {
				
				long millis = getPreferenceStore().getDefaultLong(getPreferenceName());
				String str = String.valueOf(toMinutes(millis));

				getTextControl().setText(str);
			}
			// Called even when there is no text control, so listeners are still told the value may
			// have changed.
			valueChanged();
		}

		@Override
		protected void doStore() {
			// Parses without a catch, so it depends on doCheckState having accepted the text
			// first.
			String minutesString = getTextControl().getText();
			
			getPreferenceStore().setValue(
					getPreferenceName(), 
					toMillis(Long.valueOf(minutesString))
					);
		}
	}

}
