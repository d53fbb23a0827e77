/*
 * Wraps JasperFillManager's fill calls so that each one runs with the JVM default locale set to
 * Locale.CHINA, and the locale is put back even when the fill throws. Every method follows the
 * same order: switchToChineseLocale, then the fill call inside try, then restoreLocale in finally.
 * The two locale fields are static and shared by all callers. fillUReport adds one step, reading a
 * serialized UAReport from a stream before filling. removeBlankPage removes pages that have no
 * elements from a filled JasperPrint.
 */
package com.dorratia.core.reporting.util;

import com.dorratia.core.lang.UAException;
import com.dorratia.core.reporting.jasper.data.UAReport;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

public class JRFillManager {

    /**
     * Captured once when the class loads; restoreLocale returns to this value, not to whatever the
     * default was just before a given call.
     */
    private static Locale originalLocale = Locale.getDefault();
    /**
     * True only while a switch made by switchToChineseLocale is waiting to be undone, so
     * restoreLocale does nothing when the original locale was already Locale.CHINA.
     */
    private static boolean localeChanged = false;

    private static void switchToChineseLocale() {
        // Compares against the load-time locale, not against the current default.
        if (!Locale.CHINA.equals(originalLocale)) {
            Locale.setDefault(Locale.CHINA);
            localeChanged = true;
        }
    }

    private static void restoreLocale() {
        if (localeChanged) {
            Locale.setDefault(originalLocale);
            localeChanged = false;
        }
    }

    /**
     * Returns the name of the file that JasperFillManager wrote; the finally block restores the
     * locale before either the result or an exception leaves the method.
     */
    public static String fillReportToFile(String sourceFileName, Map parameters, Connection conn) throws JRException {
        switchToChineseLocale();

        String fileName;
        try {
            fileName = JasperFillManager.fillReportToFile(sourceFileName, parameters, conn);
        } finally {
            restoreLocale();
        }
        return fileName;
    }

    public static String fillReportToFile(String sourceFileName, Map parameters) throws JRException {
        switchToChineseLocale();

        String fileName;
        try {
            fileName = JasperFillManager.fillReportToFile(sourceFileName, parameters);
        } finally {
            restoreLocale();
        }
        return fileName;
    }

    public static void fillReportToFile(String sourceFileName, String destFileName, Map parameters, Connection conn)
            throws JRException {
        switchToChineseLocale();

        try {
            JasperFillManager.fillReportToFile(sourceFileName, destFileName, parameters, conn);
        } finally {
            restoreLocale();
        }
    }

    public static void fillReportToFile(String sourceFileName, String destFileName, Map parameters)
            throws JRException {
        switchToChineseLocale();

        try {
            JasperFillManager.fillReportToFile(sourceFileName, destFileName, parameters);
        } finally {
            restoreLocale();
        }
    }

    public static void fillReportToFile(JasperReport report, String destFileName, Map parameters, Connection conn)
            throws JRException {
        switchToChineseLocale();

        try {
            JasperFillManager.fillReportToFile(report, destFileName, parameters, conn);
        } finally {
            restoreLocale();
        }
    }

    public static void fillReportToFile(JasperReport report, String destFileName, Map parameters)
            throws JRException {
        switchToChineseLocale();

        try {
            JasperFillManager.fillReportToFile(report, destFileName, parameters);
        } finally {
            restoreLocale();
        }
    }

    public static JasperPrint fillReport(String sourceFileName, Map parameters, JRDataSource dataSource)
            throws JRException {
        switchToChineseLocale();

        JasperPrint jp = null;
        try {
            jp = JasperFillManager.fillReport(sourceFileName, parameters, dataSource);
        } finally {
            restoreLocale();
        }
        return jp;
    }

    public static JasperPrint fillReport(InputStream inputStream, Map parameters, JRDataSource dataSource)
            throws JRException {
        switchToChineseLocale();

        JasperPrint jp;
        try {
            jp = JasperFillManager.fillReport(inputStream, parameters, dataSource);
        } finally {
            restoreLocale();
        }
        return jp;
    }

    /**
     * JRException is wrapped in UAException, while failures from URLoader already arrive as
     * UAException. The locale is switched before loading, so deserializing also runs under
     * Locale.CHINA.
     */
    public static JasperPrint fillUReport(InputStream inputStream, Map parameters, JRDataSource dataSource)
            throws UAException {
        switchToChineseLocale();

        JasperPrint jp = null;
        try {
            UAReport rptDesign = (UAReport) URLoader.loadObject(inputStream);

            // getJasperReport returns null when the stored UAReport holds no report bytes.
            jp = JasperFillManager.fillReport(rptDesign.getJasperReport(), parameters, dataSource);
        } catch (JRException ex) {
            throw new UAException(ex);
        } finally {
            restoreLocale();
        }
        return jp;
    }

    /**
     * 去掉空白的页面,synchronized
     *
     * @param jp 此参数内容会被直接修改
     */
    @SuppressWarnings("unchecked")
    public static synchronized void removeBlankPage(JasperPrint jp) {
        // Pages are removed in place through the list iterator, so the caller's JasperPrint loses
        // them. A page whose element list is null or empty counts as blank, and entries that are
        // not JRPrintPage are left alone.
        if (null == jp)
            return;

        List pages = jp.getPages();

        if (null != pages) {
            Iterator itPage = pages.iterator();

            Object objPage;
            while (itPage.hasNext()) {
                objPage = itPage.next();

                if (objPage instanceof JRPrintPage) {
                    List elements = ((JRPrintPage) objPage).getElements();
                    if (null == elements || elements.size() == 0) {
                        // 无效的页面 去掉
                        itPage.remove();
                    }
                }
            }
        }
    }
}
