/*
 * Static helpers over javax.print's PrintServiceLookup for the default printer, lookup by name and
 * the list of names, plus a millimetre-to-dot converter.
 */
package com.dorratia.core.printer;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * 打印服务工具.
 */
public class PrintUtil {

	private PrintUtil() {
	}

	/** 系统默认打印机; 没有时为 null */
	public static PrintService getDefaultPrintService() {
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	/** 按名称(忽略大小写)找打印机; 没有时为 null */
	public static PrintService findPrintService(String printerName) {
		if (printerName == null) {
			return null;
		}
		// Null flavor and attributes list all services; the first name that matches
		// case-insensitively wins.
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (printerName.equalsIgnoreCase(service.getName())) {
				return service;
			}
		}
		return null;
	}

	/** 所有打印机的名称 */
	public static List<String> getPrinterNameList() {
		List<String> names = new ArrayList<String>();
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			names.add(service.getName());
		}
		return names;
	}

	/**
	 * 毫米换算为给定分辨率下的点数, 按绝对值四舍五入, 使正负偏移对称.
	 */
	public static int mmToDots(float mm, int dpi) {
		// For example, 1 mm at 300 dpi gives 11.81 dots, which rounds to 12.
		double dots = mm * dpi / 25.4d;
		long r = Math.round(Math.abs(dots));
		// Rounding the absolute value keeps signs symmetric: -2.5 dots becomes -3, where
		// Math.round alone would give -2.
		return (int) (dots < 0 ? -r : r);
	}
}
