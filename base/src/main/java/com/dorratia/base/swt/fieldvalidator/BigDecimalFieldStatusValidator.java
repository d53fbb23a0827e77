package com.dorratia.base.swt.fieldvalidator;

import com.dorratia.base.swt.ui.StatusInfo;

import java.math.BigDecimal;

import org.eclipse.core.runtime.IStatus;

/**
 * 数值校验: 值必须是数字, 整数部分的位数不超过指定位数, 并且不小于最小值(如果设置了); 是否允许为空由构造参数决定。
 */
public class BigDecimalFieldStatusValidator implements IFieldStatusValidator {

	private final int maxIntegerDigits;
	private final boolean emptyAllowed;
	private BigDecimal minValue;

	/**
	 * 不限位数, 不允许为空。
	 */
	public BigDecimalFieldStatusValidator() {
		this(0, false);
	}

	public BigDecimalFieldStatusValidator(int maxIntegerDigits) {
		this(maxIntegerDigits, false);
	}

	/**
	 * @param maxIntegerDigits 整数部分最多的位数, 小于等于 0 表示不限制
	 * @param emptyAllowed 是否允许为空
	 */
	public BigDecimalFieldStatusValidator(int maxIntegerDigits, boolean emptyAllowed) {
		this.maxIntegerDigits = maxIntegerDigits;
		this.emptyAllowed = emptyAllowed;
	}

	public void setMinValue(BigDecimal minValue) {
		this.minValue = minValue;
	}

	@Override
	public IStatus validate(String fieldLabel, String newValue) {
		String name = NonEmptyFieldStatusValidator.fieldName(fieldLabel);
		if (NonEmptyFieldStatusValidator.isEmpty(newValue)) {
			return emptyAllowed ? new StatusInfo() : new StatusInfo(IStatus.ERROR, name + "不能为空");
		}
		BigDecimal value;
		try {
			value = new BigDecimal(newValue.trim());
		} catch (NumberFormatException e) {
			return new StatusInfo(IStatus.ERROR, name + "必须是数字");
		}
		BigDecimal abs = value.abs();
		int integerDigits = abs.compareTo(BigDecimal.ONE) < 0 ? 0 : abs.precision() - abs.scale();
		if (maxIntegerDigits > 0 && integerDigits > maxIntegerDigits) {
			return new StatusInfo(IStatus.ERROR, name + "的整数部分不能超过" + maxIntegerDigits + "位");
		}
		if (minValue != null && value.compareTo(minValue) < 0) {
			return new StatusInfo(IStatus.ERROR, name + "不能小于" + minValue.toPlainString());
		}
		return new StatusInfo();
	}
}
