/*
 * Groups the template items of one template type under a tree node, keeping them in the order they
 * were added; getItems returns the internal list itself, so changes made through it change the
 * group.
 */
package com.dorratia.reporting.designer.model;

import com.dorratia.reporting.templates.TemplateType;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node holding the templates of one type.
 */
public class TemplateGroup {

	private final TemplateType type;

	private final List<TemplateItem> items = new ArrayList<TemplateItem>();

	public TemplateGroup(TemplateType type) {
		this.type = type;
	}

	public void addItem(TemplateItem item) {
		items.add(item);
	}

	public List<TemplateItem> getItems() {
		return items;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public TemplateType getType() {
		return type;
	}

	/**
	 * Every type other than EXPRESS gets the delivery order label, and that includes a null type.
	 */
	public String getLabel() {
		return TemplateType.EXPRESS == type ? "快递单模板" : "发货单模板";
	}
}
