/*
 * Preference page where the user picks the default express template from a combo and checks the
 * commonly used templates in a one-column tree table, both listing the express templates loaded in
 * init. It reads and writes the same two keys as the toolbar combo: "defaultExpressTemplate" holds
 * one code and "usedExpressTemplates" a comma-separated code list. createContents fills both
 * widgets from the stored values through restoreLastConfig, performDefaults refills them from the
 * store's default values through the same applyToDisplay, and performOk writes the widget state
 * back.
 */
package com.dorratia.reporting.templates.ui.preferencePages;

import com.dorratia.base.swt.preference.UAPreferencePage;
import com.dorratia.base.swt.widgets.uatreetable.IField;
import com.dorratia.base.swt.widgets.uatreetable.TreeTable;
import com.dorratia.base.swt.widgets.uatreetable.TreeTableViewer;
import com.dorratia.base.swt.widgets.uatreetable.adapter.DefaultTreeTableAdapter;
import com.dorratia.base.swt.widgets.uatreetable.adapter.FixedTreeTableAdapterFactory;
import com.dorratia.core.string.StringParser;
import com.dorratia.reporting.templates.IReportingTemplate;
import com.dorratia.reporting.templates.ReportingTemplateManager;
import com.dorratia.reporting.templates.TemplateType;
import com.dorratia.reporting.templates.ui.Activator;
import com.dorratia.reporting.templates.ui.internal.comparators.ExpressTemplateComparator;
import com.dorratia.reporting.templates.ui.internal.treetable.ExpressTemplateNameField;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ExpressPrintTemplatesPreferencePage extends UAPreferencePage implements IWorkbenchPreferencePage {

	public static final String ID = "com.dorratia.reporting.templates.ui.preferencePages.ExpressPrintTemplates";
	/**
	 * Loaded once in init, which must run before createContents; both the combo and the tree table
	 * take it as input.
	 */
	private List<IReportingTemplate> templates;
	private ComboViewer defaultTemplateViewer;
	private TreeTableViewer treeViewer;
	private TreeTable treeTable;
	
    @Override
    public void init(IWorkbench workbench) {
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        
        // 加载已有的快递单打印模版
        templates = ReportingTemplateManager.load(TemplateType.EXPRESS);
    }

    @Override
    protected Control createContents(Composite parent) {
        
    	Composite contents = new Composite(parent, SWT.NULL);
    	contents.setLayout(new GridLayout(2, false));
        
    	Label label = new Label(contents, SWT.NULL);
    	label.setText("默认快递单模板:");
    	GridDataFactory.fillDefaults().grab(false,false).applyTo(label);
        
    	defaultTemplateViewer = new ComboViewer(contents, SWT.READ_ONLY | SWT.BORDER);
    	defaultTemplateViewer.setContentProvider(new ArrayContentProvider());
    	defaultTemplateViewer.setComparator(new ExpressTemplateComparator());
    	defaultTemplateViewer.setInput(templates.toArray());
    	GridDataFactory.fillDefaults().grab(true,false).applyTo(defaultTemplateViewer.getControl());
        
        label = createSeparator(contents, 4, false);
        ((GridData)label.getLayoutData()).horizontalSpan = 2;
        
        Group usedTemplatesGroup = new Group(contents, SWT.NULL);
        usedTemplatesGroup.setText("常用快递单模板");
        usedTemplatesGroup.setLayout(new GridLayout(1, false));
        GridDataFactory.fillDefaults().grab(true,false).span(2, 1).applyTo(usedTemplatesGroup);
        usedTemplatesGroup.setBackground(parent.getBackground());
        
        IField[] fields = new IField[]{new ExpressTemplateNameField()};
        // SWT.CHECK gives each row a checkbox; the checked rows are what performOk stores as the
        // used templates.
        treeTable = new TreeTable(usedTemplatesGroup, fields, new FixedTreeTableAdapterFactory(new DefaultTreeTableAdapter()), SWT.CHECK | SWT.BORDER);
        treeViewer = treeTable.getTreeTableViewer();
        GridDataFactory.fillDefaults().grab(true, false).hint(300,350).applyTo(treeViewer.getControl());
        
        treeTable.setInput(templates.toArray());
    	
        label = new Label(usedTemplatesGroup, SWT.NULL);
        label.setText("选中的快递单模板，将会在打印快递单时供选择");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
        
        // Passed to hookSelectionChanged for the page contents; the runnable enables the Apply
        // button, which performApply turns off again after applying.
        hookSelectionChanged(new Runnable() {
			@Override
			public void run() {
				updateApplyButtonStatus(true);
			}
		}, new Control[]{contents});
        
        // Runs last, after both viewers have their input, because it selects and checks elements
        // that must already be in them.
        restoreLastConfig();
        
        return contents;
    }
    
    @Override
    protected void performApply() {
    	super.performApply();
    	updateApplyButtonStatus(false);
    }
    
	@Override
    protected void performDefaults() {
		String defaultTemplateCode = getPreferenceStore().getDefaultString("defaultExpressTemplate");
		// Every check is cleared first because applyToDisplay only checks rows and never unchecks
		// them; without this, earlier choices would stay checked beside the defaults.
		Object[] elements = treeViewer.getCheckedElements();
		for (Object element : elements) {
			treeViewer.setChecked(element, false);
		}
		
    	String defaultConfig = getPreferenceStore().getDefaultString("usedExpressTemplates");
    	String[] templateCodes = StringParser.parseCommaDelimitedList(defaultConfig);
		// When the default used list parses to no codes, applyToDisplay returns at once, leaving
		// the tree unchecked and the combo selection unchanged.
		applyToDisplay(defaultTemplateCode, templateCodes);
		super.performDefaults();
    }
    
    @Override
    public boolean performOk() {
    	// The empty code is stored when the combo has no template selected.
    	String defaultTemplateCode = ""; 
    	ISelection selection = defaultTemplateViewer.getSelection();
    	if (selection instanceof StructuredSelection) {
    		Object obj = ((StructuredSelection)selection).getFirstElement();
    		if (obj instanceof IReportingTemplate) {
    			defaultTemplateCode = ((IReportingTemplate)obj).getCode();
    		}
    	}
    	getPreferenceStore().setValue("defaultExpressTemplate", defaultTemplateCode);
    	
    	Object[] elements = treeViewer.getCheckedElements();
    	// Each checked template adds its code and a comma, then the trailing comma is cut: checked
    	// codes A and B build "A,B," and store "A,B", while nothing checked stores the empty
    	// string.
    	StringBuffer sb = new StringBuffer();
    	for (Object element : elements) {
    		if (element instanceof IReportingTemplate) {
    			sb.append(((IReportingTemplate)element).getCode()).append(",");
    		}
    	}
    	String checkedTemplateCodes = "";
    	if (sb.length() > 0) {
    		checkedTemplateCodes = sb.substring(0, sb.length() - 1);
    	}
    	getPreferenceStore().setValue("usedExpressTemplates", checkedTemplateCodes);
    	
    	return super.performOk();
    }
    
    private void restoreLastConfig() {
    	String defaultTemplateCode = getPreferenceStore().getString("defaultExpressTemplate");
    	String lastConfig = getPreferenceStore().getString("usedExpressTemplates");
    	String[] templateCodes = StringParser.parseCommaDelimitedList(lastConfig);
    	applyToDisplay(defaultTemplateCode, templateCodes);
    }
    
    /**
     * Selects the default template in the combo and checks each listed code that resolves to an
     * express template, skipping the rest. When the given default code does not resolve, the
     * store's default value for that key is tried instead. A null or empty code list makes it do
     * nothing at all, including the combo selection.
     */
    private void applyToDisplay(String defaultTemplateCode, String[] templateCodes) {
    	if (templateCodes == null || templateCodes.length == 0) {
    		return;
    	}
    	
    	IReportingTemplate defaultTemplate = ReportingTemplateManager.findTemplate(defaultTemplateCode, TemplateType.EXPRESS);
    	if (defaultTemplate == null) {
    		defaultTemplate = ReportingTemplateManager.findTemplate(getPreferenceStore().getDefaultString("defaultExpressTemplate"), TemplateType.EXPRESS);
    	}
    	if (defaultTemplate != null) {
    		ISelection selection = new StructuredSelection(defaultTemplate);
    		defaultTemplateViewer.setSelection(selection);
    	}
    	
		for (String templateCode : templateCodes) {
			IReportingTemplate template = ReportingTemplateManager.findTemplate(templateCode, TemplateType.EXPRESS);
			if (template != null) {
				treeViewer.setChecked(template, true);
			}
		}
    }
}
