/*
 * Sends filled reports to a printer through JRPrintServiceExporter, optionally shifting every
 * element first. All the printing overloads end in the four-argument printReport. That method
 * finds the print service by name or falls back to the default one, copies that service's
 * attributes into the exporter, and exports. adjustOffset changes element positions in the
 * JasperPrint itself, so a shifted report stays shifted for any later use.
 */
package com.dorratia.core.reporting.util;

import com.dorratia.core.printer.PrintUtil;
import com.dorratia.core.string.StringUtil;

import java.util.Iterator;
import java.util.List;

import javax.print.PrintService;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;

public class JRPrintManager {
	/**
	 * 直接打印报表
	 * 
	 * @param jasperPrint
	 * @param printerName
	 * @param offsetX     打印偏移—左右 单位毫米 正数往右 负数往左不打印
	 * @param offsetY     打印偏移—上下 单位毫米 正数往下 负数往上不打印
	 * @return
	 * @throws JRException
	 */
	public static boolean printReportSilent(JasperPrint jasperPrint, String printerName, float offsetX, float offsetY)
			throws JRException {
		if (!adjustOffset(jasperPrint, offsetX, offsetY))
			return false;

		// Reached only when adjustOffset returns true; when an element would go negative, or the
		// report has no pages, nothing is printed and false is returned.
		return printReport(jasperPrint, printerName, false, false);
	}

	public static boolean printReportSilent(JasperPrint jasperPrint) throws JRException {
		return printReport(jasperPrint, false);
	}

	public static boolean printReportSilent(JasperPrint jasperPrint, String printerName) throws JRException {
		return printReport(jasperPrint, printerName, false, false);
	}

	public static boolean printReport(JasperPrint jasperPrint, boolean showDialog) throws JRException {
		// The same flag drives both the page dialog and the print dialog, and a null printer name
		// selects the default print service.
		return printReport(jasperPrint, null, showDialog, showDialog);
	}

	public static boolean printReport(JasperPrint jasperPrint, String printerName, boolean displayPageDialog,
			boolean displayPrintDialog) throws JRException {
		boolean result = true;

		JRPrintServiceExporter jrExporter = new JRPrintServiceExporter();

		jrExporter.setParameter(JRPrintServiceExporterParameter.JASPER_PRINT, jasperPrint);
		PrintService printService = null;

		// An empty or null name means the default printer. A missing printer of either kind raises
		// JRException instead of returning false, so the result is true whenever this method
		// returns normally.
		if (StringUtil.isEmptyOrNull(printerName)) {
			printService = PrintUtil.getDefaultPrintService();

			if (printService == null) {
				throw new JRException("没有找到可用的打印机");
			}
		} else {
			printService = PrintUtil.findPrintService(printerName);

			if (printService == null) {
				throw new JRException("打印机不存在：" + printerName);
			}
		}

		jrExporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, printService);

		jrExporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET,
				printService.getAttributes());
		jrExporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, displayPageDialog);
		jrExporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, displayPrintDialog);

		jrExporter.exportReport();

		return result;
	}

	/**
	 * 调整打印位置偏移 offsetX
	 * 
	 * @param jasperPrint
	 * @param offsetX     偏移—左右单位mm 正数往有，负数往左
	 * @param offsetY     偏移—上下单位mm 正数往下，负数往上
	 * @return
	 */
	public static boolean adjustOffset(JasperPrint jasperPrint, float offsetX, float offsetY) {
		boolean result = false;

		// Zero offsets skip the scan and succeed even for a report with no pages.
		if (offsetX == 0 && offsetY == 0) {
			return true;
		}

		// Passes 72 as the resolution because JasperReports element coordinates are in 72-per-inch
		// units.
		int offsetDotsX = PrintUtil.mmToDots(offsetX, 72);
		int offsetDotsY = PrintUtil.mmToDots(offsetY, 72);
		List printPages = jasperPrint.getPages();
		Object printPage;
		List elements;
		Object printElement;
		int xPos;
		int yPos;
		int newXPos;
		int newYPos;

		for (Iterator it = printPages.iterator(); it.hasNext();) {
			printPage = it.next();

			if (!(printPage instanceof JRPrintPage)) {
				continue;
			}

			elements = ((JRPrintPage) printPage).getElements();

			for (Iterator it1 = elements.iterator(); it1.hasNext();) {
				printElement = it1.next();

				if (!(printElement instanceof JRPrintElement)) {
					continue;
				}

				xPos = ((JRPrintElement) printElement).getX();
				yPos = ((JRPrintElement) printElement).getY();

				newXPos = xPos + offsetDotsX;
				newYPos = yPos + offsetDotsY;

				// An element pushed left of or above the page origin stops the whole adjustment,
				// and the method returns false.
				if (newXPos < 0 || newYPos < 0) {
					return false;
				}

				((JRPrintElement) printElement).setX(newXPos);
				((JRPrintElement) printElement).setY(newYPos);
			}

			// Set once any page has been processed, so a report without JRPrintPage entries yields
			// false.
			result = true;
		}

		return result;
	}
}
