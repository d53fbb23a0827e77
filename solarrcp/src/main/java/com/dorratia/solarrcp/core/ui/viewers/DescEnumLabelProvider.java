/*
 * A label provider that shows an element's getDesc() result, looked up by reflection, for enums or
 * any class with that public method.
 */
package com.dorratia.solarrcp.core.ui.viewers;

import java.lang.reflect.Method;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * 显示枚举的 getDesc() 描述; 没有该方法的元素显示 toString().
 */
public class DescEnumLabelProvider extends LabelProvider {
	@Override
	public String getText(Object element) {
		if (element == null) {
			return "";
		}
		try {
			Method getDesc = element.getClass().getMethod("getDesc");
			// Any reflective failure, including a missing method or getDesc throwing, falls back
			// to toString. A null description shows as empty.
			Object desc = getDesc.invoke(element);
			return desc == null ? "" : desc.toString();
		} catch (ReflectiveOperationException e) {
			return element.toString();
		}
	}
}
