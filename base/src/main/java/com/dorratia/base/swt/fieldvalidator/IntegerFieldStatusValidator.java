package com.dorratia.base.swt.fieldvalidator;

import com.dorratia.base.swt.ui.StatusInfo;

import org.eclipse.core.runtime.IStatus;

/**
 * 整数校验: 值不能为空, 必须是整数, 位数不超过指定位数, 并且不小于最小值(如果设置了)。
 */
public class IntegerFieldStatusValidator implements IFieldStatusValidator {

	private final int maxDigits;
	private Integer minValue;

	/**
	 * @param maxDigits 最多的位数(不含符号), 小于等于 0 表示不限制
	 */
	public IntegerFieldStatusValidator(int maxDigits) {
		this.maxDigits = maxDigits;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	@Override
	public IStatus validate(String fieldLabel, String newValue) {
		String name = NonEmptyFieldStatusValidator.fieldName(fieldLabel);
		if (NonEmptyFieldStatusValidator.isEmpty(newValue)) {
			return new StatusInfo(IStatus.ERROR, name + "不能为空");
		}
		String text = newValue.trim();
		String digits = text.startsWith("-") || text.startsWith("+") ? text.substring(1) : text;
		if (digits.length() == 0 || !digits.chars().allMatch(Character::isDigit)) {
			return new StatusInfo(IStatus.ERROR, name + "必须是整数");
		}
		if (maxDigits > 0 && digits.length() > maxDigits) {
			return new StatusInfo(IStatus.ERROR, name + "不能超过" + maxDigits + "位数字");
		}
		if (minValue != null && Long.parseLong(text) < minValue) {
			return new StatusInfo(IStatus.ERROR, name + "不能小于" + minValue);
		}
		return new StatusInfo();
	}
}
