/*
 * Builds grid layouts with fixed margins and spacing for three levels of form screens: the form
 * body (or a Section), the client area inside a Section, and a bare layout with no margins or
 * spacing. All three go through one helper that sets every margin and spacing explicitly.
 */
package com.dorratia.base.swt.ui.form;

import org.eclipse.swt.layout.GridLayout;

/**
 * 表单(Form)界面统一使用的网格布局: 表单主体、Section 和 Section 内容区。
 */
public class FormLayoutFactory {

	// 表单主体的边距和间距
	public static final int FORM_BODY_MARGIN_TOP = 12;
	public static final int FORM_BODY_MARGIN_BOTTOM = 12;
	public static final int FORM_BODY_MARGIN_LEFT = 6;
	public static final int FORM_BODY_MARGIN_RIGHT = 6;
	public static final int FORM_BODY_HORIZONTAL_SPACING = 20;
	public static final int FORM_BODY_VERTICAL_SPACING = 17;

	// Section 内容区的边距和间距
	public static final int SECTION_CLIENT_MARGIN_TOP = 5;
	public static final int SECTION_CLIENT_MARGIN_BOTTOM = 5;
	public static final int SECTION_CLIENT_MARGIN_LEFT = 2;
	public static final int SECTION_CLIENT_MARGIN_RIGHT = 2;
	public static final int SECTION_CLIENT_HORIZONTAL_SPACING = 5;
	public static final int SECTION_CLIENT_VERTICAL_SPACING = 5;

	private FormLayoutFactory() {
	}

	/**
	 * 表单主体(或 Section 本身)的布局。
	 */
	public static GridLayout createFormGridLayout(boolean makeColumnsEqualWidth, int numColumns) {
		// Gives 12 pixels above and below, 6 at the sides, 20 between columns and 17 between rows.
		return create(makeColumnsEqualWidth, numColumns, FORM_BODY_MARGIN_TOP, FORM_BODY_MARGIN_BOTTOM,
				FORM_BODY_MARGIN_LEFT, FORM_BODY_MARGIN_RIGHT, FORM_BODY_HORIZONTAL_SPACING,
				FORM_BODY_VERTICAL_SPACING);
	}

	/**
	 * Section 内容区的布局。
	 */
	public static GridLayout createSectionClientGridLayout(boolean makeColumnsEqualWidth, int numColumns) {
		// Gives 5 pixels above and below, 2 at the sides and 5 between cells.
		return create(makeColumnsEqualWidth, numColumns, SECTION_CLIENT_MARGIN_TOP, SECTION_CLIENT_MARGIN_BOTTOM,
				SECTION_CLIENT_MARGIN_LEFT, SECTION_CLIENT_MARGIN_RIGHT, SECTION_CLIENT_HORIZONTAL_SPACING,
				SECTION_CLIENT_VERTICAL_SPACING);
	}

	/**
	 * 没有边距和间距的布局。
	 */
	public static GridLayout createClearGridLayout(boolean makeColumnsEqualWidth, int numColumns) {
		// Useful for nesting a composite inside a cell without adding space around it.
		return create(makeColumnsEqualWidth, numColumns, 0, 0, 0, 0, 0, 0);
	}

	private static GridLayout create(boolean equal, int numColumns, int top, int bottom, int left, int right,
			int hSpacing, int vSpacing) {
		GridLayout layout = new GridLayout(numColumns, equal);
		// GridLayout starts with marginWidth and marginHeight of 5, which are added to the side
		// margins. Zeroing them makes marginLeft = 6 give 6 pixels instead of 11.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = top;
		layout.marginBottom = bottom;
		layout.marginLeft = left;
		layout.marginRight = right;
		layout.horizontalSpacing = hSpacing;
		layout.verticalSpacing = vSpacing;
		return layout;
	}
}
