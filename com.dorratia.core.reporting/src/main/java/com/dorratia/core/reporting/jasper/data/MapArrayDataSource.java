/*
 * Feeds a JasperReports fill from an array of Maps, one Map per row, with each field value looked
 * up by the field's name. A cursor that starts before the first row is moved on by next and reset
 * by moveFirst, so the same rows can be filled again.
 */
package com.dorratia.core.reporting.jasper.data;

import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class MapArrayDataSource implements JRRewindableDataSource {

	private Object[] records = null;

	/**
	 * Starts at -1 so that the first call to next lands on row 0.
	 */
	private int recordIndex = -1;

	public MapArrayDataSource(Object[] records) {
		this.records = records;
	}

	public void moveFirst() {
		this.recordIndex = -1;
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException {
		Object retval = null;

		Map record = (Map) records[recordIndex];

		if (record != null) {
			retval = record.get(field.getName());
		}

		return retval;
	}

	@Override
	public boolean next() throws JRException {
		++this.recordIndex;

		if (records != null) {
			if (this.recordIndex < records.length) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public Object[] getData() {
		return records;
	}

	public int getRecordCount() {
		return records == null ? 0 : records.length;
	}

	/**
	 * The copy shares the same array but gets its own cursor, which starts at -1.
	 */
	public MapArrayDataSource cloneDataSource() {
		return new MapArrayDataSource(records);
	}
}
