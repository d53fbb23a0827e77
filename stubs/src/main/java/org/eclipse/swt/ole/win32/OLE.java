/*
 * Stand-in for SWT's Windows-only class org.eclipse.swt.ole.win32.OLE, which the Linux SWT lacks.
 * Only the constants the program and this stand-in use; the values are those of the Windows headers.
 */
package org.eclipse.swt.ole.win32;

public class OLE {
	public static final int S_OK = 0;
	public static final int E_FAIL = 0x80004005;

	public static final int OLEIVERB_INPLACEACTIVATE = -5;

	public static final short VT_EMPTY = 0;
	public static final short VT_NULL = 1;
	public static final short VT_I4 = 3;
	public static final short VT_BSTR = 8;
	public static final short VT_DISPATCH = 9;
	public static final short VT_BOOL = 11;

	public static final int ERROR_CANNOT_CREATE_OBJECT = 1000;
	public static final int ERROR_CANNOT_CHANGE_VARIANT_TYPE = 1003;
	public static final int ERROR_INVALID_CLASSID = 1004;
}
