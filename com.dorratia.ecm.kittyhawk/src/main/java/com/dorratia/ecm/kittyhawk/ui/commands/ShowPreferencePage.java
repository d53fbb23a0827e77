/*
 * Handles the command that opens the workbench preferences dialog, optionally starting on the page
 * named by the command parameter.
 */
package com.dorratia.ecm.kittyhawk.ui.commands;

import com.dorratia.ecm.kittyhawk.ui.CommonUiConstants;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 打开系统设置对话框(命令 CommonUiConstants.CMD_SHOW_PREF_PAGE)。
 * 参数 PreferencePageId 指定首先显示的设置页面, 没有参数时显示第一个页面。
 */
public class ShowPreferencePage extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String pageId = event.getParameter(CommonUiConstants.CMD_PARAM_PREF_PAGE_ID);
		// The active shell parents the dialog. A null id list shows all pages, and the null data
		// passes nothing to the page.
		PreferencesUtil.createPreferenceDialogOn(HandlerUtil.getActiveShell(event), pageId, null, null).open();
		return null;
	}
}
