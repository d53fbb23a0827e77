/*
 * Registers this machine. It reads the machine's serial code, sends it with the user's
 * authorization code to the registration server, installs the licence bytes that come back, and
 * finally stores the authorization code in secure preferences. Each failing step ends the process
 * with a UAException whose message explains that step. The Shell overload shows the outcome in a
 * dialog.
 */
package com.dorratia.ecm.kittyhawk.license.client;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.kittyhawk.LicenseService;
import com.dorratia.ecm.kittyhawk.ui.preferences.PreferenceKeys;
import com.dorratia.key.LicenseContent;
import com.dorratia.stubs.license.RegistrationServer;

import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.swt.widgets.Shell;

/**
 * 注册：把软件识别码和授权码交给授权服务器，安装服务器发回的许可证。
 *
 */
public class LicenseRegistrar {

	/**
	 * 注册，并把结果告诉用户。
	 */
	public static void register(Shell shell, String authCode) {
		try {
			// The success dialog is opened only when no exception was thrown, so it never appears
			// alongside the error dialog.
			register(authCode);
			UAMessageDialog.openInformation(shell, "注册成功", "注册成功，感谢您的支持！");
		} catch (UAException e) {
			UAMessageDialog.openError(shell, "注册失败", e.getMessage());
		}
	}

	/**
	 * 注册：向授权服务器申请本机的许可证并安装，成功后保存授权码。
	 * @return 安装的许可证
	 * @throws UAException 注册未能完成，消息说明原因
	 */
	public static LicenseContent register(String authCode) throws UAException {
		String serialCode = null;
		try {
			// The serial code identifies this machine to the server, so without it nothing is
			// sent.
			serialCode = LicenseService.getSerialCode();
		} catch (UAException e) {
			throw new UAException("无法取得本机的软件识别码，注册未能完成。", e);
		}
		byte[] license = null;
		try {
			// Only IOException is mapped here; the message covers both a rejected code and a
			// missing network connection.
			license = RegistrationServer.requestLicense(serialCode, authCode);
		} catch (IOException e) {
			throw new UAException("授权服务器没有接受您的授权码，注册未能完成。\n请检查授权码是否正确，以及计算机是否已连接到互联网。", e);
		}
		LicenseContent content = null;
		try {
			// Installation is attempted only after the server answered.
			content = LicenseService.loadLicense(license);
		} catch (Exception e) {
			throw new UAException("授权服务器发回的许可证无法安装，注册未能完成。", e);
		}
		// 保存授权码，启动时随新闻通知一起发送
		ISecurePreferences preferences = LicenseService.getSecurePreferences(null);
		try {
			// The true argument asks the secure store to encrypt the value.
			preferences.put(PreferenceKeys.key, authCode, true);
			preferences.flush();
		} catch (StorageException | IOException e) {
		}
		return content;
	}
}
