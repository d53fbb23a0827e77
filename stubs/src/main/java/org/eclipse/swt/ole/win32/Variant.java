/*
 * Stand-in for SWT's Windows-only class org.eclipse.swt.ole.win32.Variant, which the Linux SWT lacks:
 * a value handed to or returned by an OLE automation call. Only the members the program calls.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.SWTException;

public final class Variant {
	private short type;
	private Object value;

	public Variant(int val) {
		this(OLE.VT_I4, Integer.valueOf(val));
	}

	public Variant(String val) {
		this(OLE.VT_BSTR, val);
	}

	public Variant(boolean val) {
		this(OLE.VT_BOOL, Boolean.valueOf(val));
	}

	/* a dispatch result (VT_DISPATCH) or, with null, a value that is not set (VT_NULL) */
	Variant(Dispatch dispatch) {
		this(dispatch == null ? OLE.VT_NULL : OLE.VT_DISPATCH, dispatch);
	}

	private Variant(short type, Object value) {
		this.type = type;
		this.value = value;
	}

	public short getType() {
		return type;
	}

	/* the raw value, for the stand-in's own hosts */
	Object getValue() {
		return value;
	}

	public int getInt() {
		if (type == OLE.VT_I4)
			return ((Integer) value).intValue();
		if (type == OLE.VT_BOOL)
			return ((Boolean) value).booleanValue() ? -1 : 0;
		if (type == OLE.VT_EMPTY)
			return 0;
		try {
			if (type == OLE.VT_BSTR)
				return Integer.parseInt(((String) value).trim());
		} catch (NumberFormatException e) {
		}
		throw new SWTException(OLE.ERROR_CANNOT_CHANGE_VARIANT_TYPE, "Cannot change Variant type");
	}

	public boolean getBoolean() {
		// Only the text "true", in any case, reads as true in this stub, whereas SWT converts
		// through VariantChangeType, which also accepts numeric text such as "1".
		if (type == OLE.VT_BSTR)
			return Boolean.parseBoolean((String) value);
		return getInt() != 0;
	}

	/**
	 * @return the text of the value, or null when the Variant holds no value
	 */
	public String getString() {
		if (type == OLE.VT_EMPTY || type == OLE.VT_NULL || type == OLE.VT_DISPATCH)
			return null;
		return String.valueOf(value);
	}

	public OleAutomation getAutomation() {
		if (type != OLE.VT_DISPATCH)
			throw new SWTException(OLE.ERROR_CANNOT_CHANGE_VARIANT_TYPE, "Cannot change Variant type");
		return new OleAutomation((Dispatch) value);
	}

	/* a copy the caller may dispose */
	Variant copy() {
		return new Variant(type, value);
	}

	public void dispose() {
		type = OLE.VT_EMPTY;
		value = null;
	}
}
