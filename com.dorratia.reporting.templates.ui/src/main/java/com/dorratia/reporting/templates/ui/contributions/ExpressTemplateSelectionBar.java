/*
 * Shows a read-only toolbar combo of the express templates named in the "usedExpressTemplates"
 * preference, preselecting the one named by "defaultExpressTemplate", and writes the user's pick
 * back to that key. createControl fills the combo through showExpressTemplates, then attaches a
 * preference listener and a post-selection listener. Both share the plugin preference store: a
 * change to either key refills the combo on the UI thread, and a user pick stores the new default.
 * dispose detaches the preference listener.
 */
package com.dorratia.reporting.templates.ui.contributions;

import com.dorratia.core.string.StringParser;
import com.dorratia.core.string.StringUtil;
import com.dorratia.reporting.templates.IReportingTemplate;
import com.dorratia.reporting.templates.ReportingTemplateManager;
import com.dorratia.reporting.templates.TemplateType;
import com.dorratia.reporting.templates.ui.Activator;
import com.dorratia.reporting.templates.ui.internal.comparators.ExpressTemplateComparator;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class ExpressTemplateSelectionBar extends WorkbenchWindowControlContribution {

	private ComboViewer expressTemplatesViewer;
	private IPreferenceStore preferenceStore;
	/**
	 * Kept so the same listener instance can be detached around each selection write and in
	 * dispose; null before createControl and after dispose.
	 */
	private IPropertyChangeListener expressTemplateConfigListener;
	public ExpressTemplateSelectionBar() {
		preferenceStore = Activator.getDefault().getPreferenceStore();
	}
	
	public ExpressTemplateSelectionBar(String id) {
		super(id);
		preferenceStore = Activator.getDefault().getPreferenceStore();
	}
	
	@Override
	protected Control createControl(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(contents);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contents);
		
		expressTemplatesViewer = new ComboViewer(contents, SWT.READ_ONLY | SWT.BORDER);
		expressTemplatesViewer.setContentProvider(new ArrayContentProvider());
		expressTemplatesViewer.setComparator(new ExpressTemplateComparator());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(expressTemplatesViewer.getControl());
		
		// The combo is filled and its default selected before the selection listener is attached,
		// so this first setSelection does not write the preference back.
		showExpressTemplates();
		
		expressTemplateConfigListener = getPropertyChangeListener();
		preferenceStore.addPropertyChangeListener(expressTemplateConfigListener);
		
		expressTemplatesViewer.addPostSelectionChangedListener(getSelectionChangedListener());
		
		return contents;
	}
	
	/**
	 * Builds the combo input from the comma-delimited used codes, skipping codes that findTemplate
	 * does not resolve. The default is the first listed code equal to the default code ignoring
	 * case; failing that, the default code is looked up directly and appended if found; failing
	 * that, the first listed template is used. Example: used "A,B,X" with X unresolved and default
	 * "C": the list is A,B, then C is appended and selected if found, else A is selected.
	 */
	private void showExpressTemplates() {
		String defaultTemplateCode = preferenceStore.getString("defaultExpressTemplate");
		String usedTemplates = preferenceStore.getString("usedExpressTemplates");
		String[] templateCodes = StringParser.parseCommaDelimitedList(usedTemplates);
		List<IReportingTemplate> displayedTemplates = new ArrayList<IReportingTemplate>();
		IReportingTemplate defaultTemplate = null;
		for (String templateCode : templateCodes) {
			IReportingTemplate template = ReportingTemplateManager.findTemplate(templateCode, TemplateType.EXPRESS);
			if (template != null) {
				displayedTemplates.add(template);
				if (defaultTemplate == null && StringUtil.equalsIgnoreCase(templateCode, defaultTemplateCode)) {
					defaultTemplate = template;
				}
			}
		}
		if (defaultTemplate == null) {
			defaultTemplate = ReportingTemplateManager.findTemplate(defaultTemplateCode, TemplateType.EXPRESS);
			if (defaultTemplate == null) {
				if (!displayedTemplates.isEmpty()) {
					defaultTemplate = displayedTemplates.get(0);
				}
			} else {
				displayedTemplates.add(defaultTemplate);
			}
		}
		// The viewer's comparator sorts entries by code, so an appended default is not necessarily
		// shown last.
		expressTemplatesViewer.setInput(displayedTemplates.toArray());
		
		if (defaultTemplate != null) {
			ISelection selection = new StructuredSelection(defaultTemplate);
			expressTemplatesViewer.setSelection(selection);
		}
	}
	
	private ISelectionChangedListener getSelectionChangedListener() {
		return new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				IReportingTemplate selectedTemplate = (IReportingTemplate)((StructuredSelection)selection).getFirstElement();
				if (selectedTemplate == null) {
					return;
				}
				// The preference listener is detached around the write so storing the new default
				// does not refill and reselect the combo the pick came from; it is reattached
				// straight after.
				preferenceStore.removePropertyChangeListener(expressTemplateConfigListener);
				String defaultTemplateCode = selectedTemplate.getCode();
				preferenceStore.setValue("defaultExpressTemplate", defaultTemplateCode);
				preferenceStore.addPropertyChangeListener(expressTemplateConfigListener);
			}
		};
	}
	
	private IPropertyChangeListener getPropertyChangeListener() {
		return new IPropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String changedProperty = event.getProperty();
				// Only the two keys read by showExpressTemplates trigger a refill, compared
				// ignoring case.
				if (StringUtil.equalsIgnoreCase("defaultExpressTemplate", changedProperty)
						|| StringUtil.equalsIgnoreCase("usedExpressTemplates", changedProperty)) {
					expressTemplateConfigChanged();
				}
			}
			
		};	
	}
	
	private void expressTemplateConfigChanged() {
		// The refill changes the widget, so it is handed to JobRunner.runInUIThread with the
		// combo's control.
		JobRunner.runInUIThread(expressTemplatesViewer.getControl(), new Runnable() {
			@Override
			public void run() {
				showExpressTemplates();
			}
		});
	}
	
	@Override
	public void dispose() {
		// The null check and reset make a repeated dispose, or one before createControl, remove
		// nothing.
		if (expressTemplateConfigListener != null) {
			preferenceStore.removePropertyChangeListener(expressTemplateConfigListener);
			expressTemplateConfigListener = null;
		}
		
		super.dispose();
	}
}
