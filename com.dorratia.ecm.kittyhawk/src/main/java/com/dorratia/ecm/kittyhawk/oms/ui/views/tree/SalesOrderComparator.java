/*
 * Sorts SalesOrder elements in a JFace viewer by ascending id, comparing the long ids with < and >
 * so no subtraction can overflow; the viewer argument is unused.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.views.tree;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * <p>
 * Sort by Id asc order
 * </p> 
 *
 */
public class SalesOrderComparator extends ViewerComparator {
	
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		SalesOrder o1 = (SalesOrder) e1;
		SalesOrder o2 = (SalesOrder) e2;
		
		long id1 = o1.getId();
		long id2 = o2.getId();
		
		if (id1 < id2)
			return -1;
		if (id1 > id2)
			return 1;
		return 0;
	}

}
