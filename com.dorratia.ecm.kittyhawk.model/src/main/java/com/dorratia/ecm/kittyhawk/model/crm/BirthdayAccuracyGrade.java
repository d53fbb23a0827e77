package com.dorratia.ecm.kittyhawk.model.crm;

import java.util.EnumSet;

/**
 * a simple statistics of the confidence of birthday data
 * 
 * 用来定义用户生日的可信度
 */
public enum BirthdayAccuracyGrade {
	NO_IDEA("无信息"), 
	YEAR_GUESS("年份猜测"), 
	MONTH_GUESS("月份猜测"), 
	YM_GUESS("年月猜测"), 
	YEAR_ACCURATED("年份准确"), 
	MONTH_ACCURATED("月份准确"), 
	YM_ACCURATED("年月准确"), 
	YMD_ACCURATED("完全准确");

	
    /* desc names */
    private String desc;


    /**
     * @param desc
     */
    private BirthdayAccuracyGrade(String desc) {
        this.desc = desc;
    }


    /**
     * @return the desc
     */
    public String getDesc() {
        return desc;
    }
    
    
	/**
	 * get by string value (enum name)
	 * 
	 * @param value
	 * @return BirthdayAccuracyGrade or null if values are invalid
	 */
	public static BirthdayAccuracyGrade getByValue(String value) {
		BirthdayAccuracyGrade returnValue = null;
		// Matching ignores case, so "ym_guess" finds YM_GUESS. Null or unknown text returns null
		// instead of throwing, as valueOf would. At most one constant can match because the names
		// are unique.
		for (BirthdayAccuracyGrade element : EnumSet.allOf(BirthdayAccuracyGrade.class)) {

			if (element.toString().equalsIgnoreCase(value)) {
				returnValue = element;
			}
		}
		return returnValue;
	}

}
