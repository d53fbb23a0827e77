package com.dorratia.reporting.templates.ui.preferences;

import com.dorratia.reporting.templates.preferences.ReportingTemplatesPreferences;
import com.dorratia.reporting.templates.ui.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Default template choice, the same the express print commands fall back to: the STO template,
 * and the four built-in templates in the toolbar.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IEclipsePreferences node = DefaultScope.INSTANCE.getNode(Activator.PLUGIN_ID);
		node.put(ReportingTemplatesPreferences.P_DEFAULT_EXPRESS_TEMPLATE, "et_sto_000017");
		node.put(ReportingTemplatesPreferences.P_USED_EXPRESS_TEMPLATES, "et_sto_000017,et_yto_000030,et_zjs_000037,et_xcjb_000027");
	}
}
