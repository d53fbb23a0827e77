/*
 * The OK and Cancel button labels shared by the program's dialogs.
 */
package com.dorratia.base.swt.dialogs;

/**
 * 对话框按键的文字。
 */
public interface IUADialogConstants {

	String OK_LABEL = "确定";

	String CANCEL_LABEL = "取消";
}
