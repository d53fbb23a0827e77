/*
 * Command handler that opens a fixed courier waybill lookup page in the system's external browser
 * and then returns null.
 */
package com.dorratia.ecm.kittyhawk.ui.commands;

import com.dorratia.base.swt.web.BrowserUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * 快递公司快递单号查询命令实现
 *
 */
public class ExpressSearch extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		BrowserUtil.openLinkExternal("http://www.hao123.com/haoserver/kuaidi.htm");
		return null;
	}

}
