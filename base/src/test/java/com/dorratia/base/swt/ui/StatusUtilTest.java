/*
 * Checks that StatusUtil.getMostSevere returns the very instance with the highest severity, keeps
 * the first one among equals, skips null entries and gives an OK status for an empty array.
 */
package com.dorratia.base.swt.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

public class StatusUtilTest {

	@Test
	public void mostSevereWinsAndFirstOfEqualSeverityIsKept() {
		StatusInfo okWithHint = new StatusInfo(IStatus.OK, "请输入");
		StatusInfo field = new StatusInfo();
		StatusInfo other = new StatusInfo();
		// All entries are OK, so the first one wins, along with its hint.
		assertSame(okWithHint, StatusUtil.getMostSevere(new IStatus[] { okWithHint, field, null, other }));

		field.setWarning("注意");
		assertSame(field, StatusUtil.getMostSevere(new IStatus[] { okWithHint, field, other }));

		other.setError("错误");
		assertSame(other, StatusUtil.getMostSevere(new IStatus[] { okWithHint, field, other }));
		StatusInfo laterError = new StatusInfo(IStatus.ERROR, "后面的错误");
		assertSame(other, StatusUtil.getMostSevere(new IStatus[] { other, laterError }));

		other.setOK();
		// Once the error is gone, the warning outranks the OK statuses again.
		assertSame(field, StatusUtil.getMostSevere(new IStatus[] { okWithHint, field, other }));
		assertTrue(StatusUtil.getMostSevere(new IStatus[0]).isOK());
	}
}
