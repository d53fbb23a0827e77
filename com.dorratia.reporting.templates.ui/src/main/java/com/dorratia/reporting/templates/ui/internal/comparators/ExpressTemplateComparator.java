/*
 * Orders express templates in JFace viewers by code with case-sensitive String.compareTo, treating
 * a null element or null code as the empty string, so such entries sort before any non-empty code.
 */
package com.dorratia.reporting.templates.ui.internal.comparators;

import com.dorratia.core.string.StringUtil;
import com.dorratia.reporting.templates.IReportingTemplate;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class ExpressTemplateComparator extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		String code1 = "", code2 = "";
		
		if (e1 != null) {
			code1 = StringUtil.nullToEmpty(((IReportingTemplate)e1).getCode());
		}
		if (e2 != null) {
			code2 = StringUtil.nullToEmpty(((IReportingTemplate)e2).getCode());
		}
		
		return code1.compareTo(code2);
	}

}
