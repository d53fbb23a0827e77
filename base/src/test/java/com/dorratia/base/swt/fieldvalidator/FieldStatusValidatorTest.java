/*
 * Checks each field validator's verdict and message for sample inputs. The helpers pass the label
 * "单价:" and expect the message to name the field inside 【】 without the colon; a refusal must have
 * ERROR severity and the exact message.
 */
package com.dorratia.base.swt.fieldvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

public class FieldStatusValidatorTest {

	private static void refused(IFieldStatusValidator v, String value, String message) {
		IStatus s = v.validate("单价:", value);
		assertTrue("'" + value + "' should be refused", s.matches(IStatus.ERROR));
		assertEquals(message, s.getMessage());
	}

	private static void accepted(IFieldStatusValidator v, String value) {
		assertTrue("'" + value + "' should pass", v.validate("单价:", value).isOK());
	}

	@Test
	public void nonEmptyRefusesBlankAndNamesTheField() {
		refused(NonEmptyFieldStatusValidator.INSTANCE, null, "【单价】不能为空");
		refused(NonEmptyFieldStatusValidator.INSTANCE, "  ", "【单价】不能为空");
		// Without a label the message is the generic one.
		assertEquals("输入值不能为空", NonEmptyFieldStatusValidator.INSTANCE.validate(null, "").getMessage());
		accepted(NonEmptyFieldStatusValidator.INSTANCE, " x ");
	}

	@Test
	public void integerNeedsDigitsWithinLengthAndMinimum() {
		// 3 is the most digits allowed, so "1000" fails; surrounding blanks are trimmed, so " 0 "
		// passes.
		IntegerFieldStatusValidator v = new IntegerFieldStatusValidator(3);
		v.setMinValue(0);
		refused(v, "", "【单价】不能为空");
		refused(v, "12a", "【单价】必须是整数");
		refused(v, "1.5", "【单价】必须是整数");
		refused(v, "1000", "【单价】不能超过3位数字");
		refused(v, "-1", "【单价】不能小于0");
		accepted(v, " 0 ");
		accepted(v, "999");
	}

	@Test
	public void bigDecimalNeedsNumberWithinIntegerDigitsAndMinimum() {
		// Only the integer part is limited to 5 digits, so "99999.999" passes and "100000" fails.
		BigDecimalFieldStatusValidator v = new BigDecimalFieldStatusValidator(5);
		v.setMinValue(BigDecimal.ZERO);
		refused(v, " ", "【单价】不能为空");
		refused(v, "12,5", "【单价】必须是数字");
		refused(v, "100000", "【单价】的整数部分不能超过5位");
		refused(v, "-0.01", "【单价】不能小于0");
		accepted(v, "99999.999");
		accepted(v, "0.5");

		// With 0 and true, an empty value and a nine-digit negative value both pass, while text
		// that is not a number is still refused.
		BigDecimalFieldStatusValidator optional = new BigDecimalFieldStatusValidator(0, true);
		accepted(optional, "");
		accepted(optional, "-123456789.12");
		refused(optional, "abc", "【单价】必须是数字");
	}
}
