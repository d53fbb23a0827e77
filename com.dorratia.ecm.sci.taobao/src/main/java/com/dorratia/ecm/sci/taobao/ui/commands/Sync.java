/*
 * Eclipse command handler that reads a fixed local HTML file as GB2312 text and passes it to the
 * order parser.
 */
package com.dorratia.ecm.sci.taobao.ui.commands;

import com.dorratia.ecm.sci.taobao.internal.core.TaobaoHttpUtils;
import com.dorratia.ecm.sci.taobao.internal.core.html.TaobaoOrderParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class Sync extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		HandlerUtil.getActiveWorkbenchWindow(event);
		
		this.importLocalHtml();
		// The import runs synchronously on the calling thread, and the handler always returns
		// null.
		return null;
	}
	
	private void importLocalHtml(){
		File localFile = new File("d:\\11.html");
		try {
			String content = TaobaoHttpUtils.readText(localFile.toURL().openStream(),"gb2312");
			TaobaoOrderParser.parse(content);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
