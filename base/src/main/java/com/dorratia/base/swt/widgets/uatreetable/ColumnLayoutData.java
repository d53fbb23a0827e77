/*
 * Holds a column's initial width in pixels and a style bit mask, of which only RESIZABLE is read.
 */
package com.dorratia.base.swt.widgets.uatreetable;

/**
 * Column width and flags of an {@link IField}, e.g. new ColumnLayoutData(RESIZABLE, 300).
 */
public class ColumnLayoutData {

	/** The user may drag the column's width. */
	public static final int RESIZABLE = 1;

	private int style;
	private int width;

	/**
	 * @param style {@link #RESIZABLE} or 0
	 * @param width initial column width in pixels
	 */
	public ColumnLayoutData(int style, int width) {
		this.style = style;
		this.width = width;
	}

	public boolean isResizable() {
		// A style of 0 gives a column fixed at its initial width.
		return (style & RESIZABLE) != 0;
	}

	public int getWidth() {
		return width;
	}
}
