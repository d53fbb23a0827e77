/*
 * Gender values with Chinese display labels; getByValue maps a constant name back to the enum,
 * ignoring case.
 */
package com.dorratia.ecm.kittyhawk.model.common;

import java.util.EnumSet;

/**
 * 性别
 *
 */
public enum Gender
{
    UNKNOWN("未知"),
    FEMALE("女"),
    MALE("男");

    private String desc;

    Gender(String desc)
    {
        this.desc = desc;
    }

    public String getDesc()
    {
        return desc;
    }

    public static Gender getByValue(String value)
    {
        Gender returnValue = null;
        // Matching is on the constant name, not on desc: "male" gives MALE, while "男" or a null
        // input gives null.
        for (Gender element : EnumSet.allOf(Gender.class)) {
            if (element.toString().equalsIgnoreCase(value)) {
                returnValue = element;
            }
        }

        return returnValue;
    }
}
