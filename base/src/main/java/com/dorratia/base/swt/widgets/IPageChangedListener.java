package com.dorratia.base.swt.widgets;

/**
 * Told when the user moves a {@link PagingToolBar} to another page.
 */
public interface IPageChangedListener {

	/**
	 * @param pageNo the new page, counted from 1
	 * @param totalCount the number of rows over all pages
	 */
	void pageChanged(int pageNo, int totalCount);
}
