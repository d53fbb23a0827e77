package com.dorratia.base.swt.fieldvalidator;

import org.eclipse.core.runtime.IStatus;

/**
 * 输入字段的校验器。
 */
public interface IFieldStatusValidator {

	/**
	 * 校验字段的值。
	 * 
	 * @param fieldLabel 字段标签, 用于组成提示消息, 可以为 null
	 * @param newValue 字段的值
	 * @return 校验结果
	 */
	IStatus validate(String fieldLabel, String newValue);
}
