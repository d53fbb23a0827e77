/*
 * Builds an express group from four template codes and an empty delivery order group, then passes
 * them through the tree view's content, comparator and label providers inside the test platform.
 * It checks group order and labels, that only a non-empty group has children, that items sort by
 * their shown name and point back to their parent and code, and that an unknown code shows as
 * itself.
 */
package com.dorratia.reporting.designer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorratia.reporting.designer.model.TemplateGroup;
import com.dorratia.reporting.designer.model.TemplateItem;
import com.dorratia.reporting.designer.ui.views.tree.TemplateContentProvider;
import com.dorratia.reporting.designer.ui.views.tree.TemplateLabelProvider;
import com.dorratia.reporting.designer.ui.views.tree.TemplateTreeComparator;
import com.dorratia.reporting.templates.OsgiTestPlatform;
import com.dorratia.reporting.templates.TemplateType;

import java.util.Arrays;

import org.junit.Test;

/**
 * The template list view's tree: groups by type, items by name, names of the templates found.
 */
public class TemplateTreeTest {

	@Test
	public void groupsAndOrdersTemplatesByTypeAndName() throws Throwable {
		OsgiTestPlatform.run(TemplateTreeTest.class, "groupsAndOrdersInPlatform");
	}

	public static void groupsAndOrdersInPlatform() {
		TemplateGroup express = new TemplateGroup(TemplateType.EXPRESS);
		for (String code : new String[] { "et_zjs_000037", "et_sto_000017", "et_yto_000030", "et_xcjb_000027" }) {
			express.addItem(new TemplateItem(express, code));
		}
		TemplateGroup delivery = new TemplateGroup(TemplateType.DELIVERY_ORDER);
		TemplateContentProvider content = new TemplateContentProvider();
		TemplateTreeComparator comparator = new TemplateTreeComparator();
		TemplateLabelProvider labels = new TemplateLabelProvider();

		// The input list puts delivery first, so it is the sort, not the input order, that puts
		// express first.
		Object[] groups = content.getElements(Arrays.asList(delivery, express));
		// The comparator is called with a null viewer, so it must not depend on one.
		Arrays.sort(groups, (a, b) -> comparator.compare(null, a, b));
		assertArrayEquals(new Object[] { express, delivery }, groups);
		assertTrue(content.hasChildren(express));
		// The delivery group has no items, so it reports no children.
		assertFalse(content.hasChildren(delivery));
		assertEquals("快递单模板", labels.getText(express));

		Object[] items = content.getChildren(express);
		Arrays.sort(items, (a, b) -> comparator.compare(null, a, b));
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			names[i] = labels.getText(items[i]);
		}
		// Items sort by their shown name, not by code, so et_yto_000030 comes first even though
		// et_sto_000017 is first by code.
		assertArrayEquals(new String[] { "圆通快递", "宅急送", "星晨急便", "申通快递" }, names);
		TemplateItem first = (TemplateItem) items[0];
		assertSame(express, content.getParent(first));
		assertEquals("et_yto_000030", first.getTemplate().getCode());
		// No template has the code et_none, so its name falls back to the code.
		assertEquals("et_none", new TemplateItem(express, "et_none").getName());
	}
}
