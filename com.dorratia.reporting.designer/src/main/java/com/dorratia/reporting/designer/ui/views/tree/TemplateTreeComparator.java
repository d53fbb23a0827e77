/*
 * Sorts the template tree. Groups are ordered by the declaration order of their TemplateType, and
 * items by name through the viewer's default string comparator.
 */
package com.dorratia.reporting.designer.ui.views.tree;

import com.dorratia.core.string.StringUtil;
import com.dorratia.reporting.designer.model.TemplateGroup;
import com.dorratia.reporting.designer.model.TemplateItem;
import com.dorratia.reporting.templates.TemplateType;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class TemplateTreeComparator extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Elements are treated as groups only when neither one is an item. If neither is a group
		// either, they compare as equal.
		if (!(e1 instanceof TemplateItem) && !(e2 instanceof TemplateItem)) {
			if (!(e1 instanceof TemplateGroup) && !(e2 instanceof TemplateGroup)) {
				return 0;
			}
			TemplateGroup group1 = (TemplateGroup) e1;
			TemplateGroup group2 = (TemplateGroup) e2;

			TemplateType type1 = group1.getType();
			TemplateType type2 = group2.getType();
			// Ordinal difference: a group whose type is the first constant sorts before one whose
			// type is the second, giving -1.
			return type1.ordinal() - type2.ordinal();

		}
		TemplateItem item1 = (TemplateItem) e1;
		TemplateItem item2 = (TemplateItem) e2;
		// Null names are turned into empty strings before the comparison.
		String name1 = StringUtil.nullToEmpty(item1.getName());
		String name2 = StringUtil.nullToEmpty(item2.getName());
		return getComparator().compare(name1, name2);
	}

}
