/*
 * Tests whether a string is an 11-digit mobile number starting 13, 15 or 18 using an anchored
 * regex. The main method prints YES or NO for six sample strings.
 */
package com.dorratia.core.contacts.phone;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChinaPhoneUtils {
 
    /**
     * 判断是否为手机号码：以 13、15 或 18 开头的 11 位数字。
     * 
     * @param phoneNumber 待检查的号码，不可为 null
     * @return 匹配时为 true
     */
    public static boolean isMobile(String phoneNumber) {
        if (phoneNumber == null) {
            throw new IllegalArgumentException("Phone number can not be null.");
        }
        // 正则表达式,以1开头确位数的号码
        String mobileRegex = "^[1]([3]|[5]|[8])[0-9]{9}$";
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(mobileRegex);
        Matcher m = p.matcher(phoneNumber);
        // Because of the ^ and $ anchors, find only succeeds when the whole string fits the
        // pattern.
        return m.find();
    }
 
    public static void main(String[] args) {
        String p1 = "13308214567";
        String p2 = "18508214567";
        String p3 = "15708214567";
        // Expected NO: p4 has 12 digits, p5 has 10, and p6 contains a dot where the pattern
        // requires a digit.
        String p4 = "157082145671";
        String p5 = "1570821456";
        String p6 = "157.8214567";
        System.out.println(p1 + " " + (isMobile(p1) ? "YES" : "NO"));
        System.out.println(p2 + " " + (isMobile(p2) ? "YES" : "NO"));
        System.out.println(p3 + " " + (isMobile(p3) ? "YES" : "NO"));
        System.out.println(p4 + " " + (isMobile(p4) ? "YES" : "NO"));
        System.out.println(p5 + " " + (isMobile(p5) ? "YES" : "NO"));
        System.out.println(p6 + " " + (isMobile(p6) ? "YES" : "NO"));
    }
}
