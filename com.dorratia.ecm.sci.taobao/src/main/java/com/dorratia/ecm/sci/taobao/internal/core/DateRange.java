package com.dorratia.ecm.sci.taobao.internal.core;

import java.util.Date;

/**
 * Represents a date range, that is, from and 
 * to dates. 
 */
public class DateRange {

	
	private Date startDate; 
	private Date endDate;
	
	public DateRange(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
	
	
}
