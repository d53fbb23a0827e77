/*
 * Plain object, not mapped to a table, whose list keeps items in the order they were added,
 * duplicates included.
 */
package com.dorratia.ecm.kittyhawk.model.trade;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of sales orders; each SalesOrderGroupItem adds itself when created.
 */
public class SalesOrderGroup {
	private List<SalesOrderGroupItem> groupItems = new ArrayList<SalesOrderGroupItem>();

	public void addGroupItem(SalesOrderGroupItem item) {
		groupItems.add(item);
	}
}
