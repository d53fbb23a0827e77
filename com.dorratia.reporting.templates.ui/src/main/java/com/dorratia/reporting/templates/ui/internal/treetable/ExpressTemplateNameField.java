/*
 * Defines the single tree-table column of the express template preference page: a fixed header,
 * the display name for ExpressPrintTemplate rows, the same waybill icon on every row, and sorting
 * by code.
 */
package com.dorratia.reporting.templates.ui.internal.treetable;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.core.string.StringUtil;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;
import com.dorratia.reporting.templates.ui.internal.common.PluginImages;

import org.eclipse.swt.graphics.Image;

/**
 * 快递单模板管理页面的快递单模板名称列
 *
 */
public class ExpressTemplateNameField extends AbstractField {

	public ExpressTemplateNameField() {
		setSortable(true);
	}
	
	@Override
	public String getColumnHeaderText() {
		return "快递单模版";
	}
	
	@Override
	public String getValue(Object obj) {
		if (obj instanceof ExpressPrintTemplate) {
			return ((ExpressPrintTemplate)obj).getDisplayName();
		}
		return super.getValue(obj);
	}
	
	@Override
	public Image getImage(Object obj) {
		return PluginImages.getIcon(PluginImages.EXPRESS_WAYBILL);
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		// Sorting uses codes, not the displayed names, with a null row or null code counted as
		// empty, the same rule as ExpressTemplateComparator.
		String code1 = "", code2 = "";
		
		if (obj1 != null) {
			code1 = StringUtil.nullToEmpty(((ExpressPrintTemplate)obj1).getCode());
		}
		if (obj2 != null) {
			code2 = StringUtil.nullToEmpty(((ExpressPrintTemplate)obj2).getCode());
		}
		
		return code1.compareTo(code2);
	}
}
