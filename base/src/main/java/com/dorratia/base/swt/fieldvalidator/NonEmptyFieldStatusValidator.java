/*
 * Checks that a field value is not blank and, when it is, builds an error status whose message
 * names the field by its label. A value counts as blank when it is null or holds only whitespace.
 * The field name comes from the label with its trailing colons removed and is wrapped in 【】
 * brackets.
 */
package com.dorratia.base.swt.fieldvalidator;

import com.dorratia.base.swt.ui.StatusInfo;

import org.eclipse.core.runtime.IStatus;

/**
 * 非空校验: 去掉首尾空白后为空的值是错误。
 */
public class NonEmptyFieldStatusValidator implements IFieldStatusValidator {

	/**
	 * The validator holds no state, so one shared instance serves every field.
	 */
	public static final NonEmptyFieldStatusValidator INSTANCE = new NonEmptyFieldStatusValidator();

	@Override
	public IStatus validate(String fieldLabel, String newValue) {
		if (isEmpty(newValue)) {
			return new StatusInfo(IStatus.ERROR, fieldName(fieldLabel) + "不能为空");
		}
		return new StatusInfo();
	}

	static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * 提示消息中的字段名: 去掉标签末尾的冒号和空白, 如 "店铺名:" 变为 "店铺名"。
	 */
	static String fieldName(String fieldLabel) {
		String name = fieldLabel == null ? "" : fieldLabel.trim();
		// The loop strips repeated colons, both ASCII and full-width, for example "店铺名 ：:" becomes
		// "店铺名". A label with nothing left gives the generic "输入值".
		while (name.endsWith(":") || name.endsWith("：")) {
			name = name.substring(0, name.length() - 1).trim();
		}
		return name.length() == 0 ? "输入值" : "【" + name + "】";
	}
}
