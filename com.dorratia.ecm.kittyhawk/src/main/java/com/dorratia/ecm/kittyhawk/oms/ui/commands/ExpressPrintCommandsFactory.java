/*
 * Builds the dynamic express-print menu from preferences. The menu holds the default template
 * marked as default, then the commonly used templates, then an entry that opens the template
 * preference page. Each template entry runs the ExpressPrint command and passes the template code
 * as a parameter; ExpressPrint looks that code up again. Separators are added only after a group
 * that produced at least one item.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.core.string.StringParser;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.reporting.templates.IReportingTemplate;
import com.dorratia.reporting.templates.ReportingTemplateManager;
import com.dorratia.reporting.templates.TemplateType;

import java.util.HashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class ExpressPrintCommandsFactory extends ExtensionContributionFactory {

	@Override
	public void createContributionItems(IServiceLocator serviceLocator,
			IContributionRoot additions) {
		Activator.getDefault().getPreferenceStore();
		IPreferencesService prefService = Platform.getPreferencesService();
		boolean showSeperator = false;
		// 添加默认模板
		IReportingTemplate defaultTemplate = null;
		String defaultTemplateCode = prefService
				.getString(
						"com.dorratia.reporting.templates.ui",
						"defaultExpressTemplate",
						"et_sto_000017",
						null);
		defaultTemplate = ReportingTemplateManager.findTemplate(
				defaultTemplateCode, TemplateType.EXPRESS);
		// When the default code matches no template, neither the item nor its separator is added.
		if (defaultTemplate != null) {
			addTemplateItem(defaultTemplate, true, serviceLocator, additions);
			additions.addContributionItem(new Separator(), null);
		}

		// 添加惯常使用的几个模板

		String usedTemplatesStr = prefService
				.getString(
						"com.dorratia.reporting.templates.ui",
						"usedExpressTemplates",
						"et_sto_000017,et_yto_000030,et_zjs_000037,et_xcjb_000027",
						null);

		// The stored value is a comma-separated list of codes. Its built-in default names four
		// codes. A code with no matching template is skipped without notice, and a code equal to
		// the default one gives a second, unmarked item.
		String[] usedTemplateCodes = StringParser
				.parseCommaDelimitedList(usedTemplatesStr);
		if (usedTemplateCodes != null) {
			for (String code : usedTemplateCodes) {
				IReportingTemplate usedTemplate = ReportingTemplateManager
						.findTemplate(code, TemplateType.EXPRESS);
				if (usedTemplate != null) {
					addTemplateItem(usedTemplate, false, serviceLocator,
							additions);
					showSeperator = true;
				}
			}
		}

		// With no used templates, this separator is left out. The menu then ends with at most the
		// default item, its separator and the settings entry.
		if (showSeperator) {
			additions.addContributionItem(new Separator(), null);
		}
		//添加【模板设置】
		addPreferencesItem(serviceLocator, additions);
	}

	private void addTemplateItem(IReportingTemplate template,
			boolean isDefaultTemplate, IServiceLocator serviceLocator,
			IContributionRoot additions) {
		// The item id is built from the template code, so each code gives its own id.
		String id = "oms.expressprint.contributionitem."
				+ template.getCode();
		CommandContributionItemParameter parameter = new CommandContributionItemParameter(
				serviceLocator, id,
				"com.dorratia.ecm.oms.commands.ExpressPrint",
				CommandContributionItem.STYLE_PUSH);
		// This parameter key must match the one ExpressPrint reads with getParameter.
		parameter.parameters = new HashMap<String, String>();
		parameter.parameters.put(
				"oms.commandParameter.ExpressPrintTemplateCode",
				template.getCode());
		if (isDefaultTemplate) {
			parameter.label = template.getDisplayName() + " (默认模板)";
		} else {
			parameter.label = template.getDisplayName();
		}
		CommandContributionItem customItem = new CommandContributionItem(
				parameter);
		customItem.setVisible(true);
		additions.addContributionItem(customItem, null);
	}

	/**
	 * Adds the settings entry. It runs the show-preferences command, and the command's
	 * PreferencePageId parameter selects the express template page.
	 */
	private void addPreferencesItem(IServiceLocator serviceLocator,
			IContributionRoot additions) {
		CommandContributionItemParameter parameter = new CommandContributionItemParameter(
				serviceLocator,
				null,
				"com.dorratia.solarrcp.commands.showpreferenceson",
				CommandContributionItem.STYLE_PUSH);
		parameter.label = "快递单模板设置";
		parameter.icon = ImageManager
				.getSmallIconDescriptor("settings.png");
		parameter.parameters = new HashMap<String, String>();
		parameter.parameters.put("PreferencePageId",
				"com.dorratia.reporting.templates.ui.preferencePages.ExpressPrintTemplates");
		CommandContributionItem item = new CommandContributionItem(parameter);
		item.setVisible(true);
		additions.addContributionItem(item, null);
	}

}
