/*
 * Command handler for the license binding key. It first reads the serial code from LicenseService
 * and ends quietly if that throws. It then asks CurrentUserHolder for the bound user. On success,
 * LicenseInfoDialog shows that license content. A UAException instead opens RegistrationDialog,
 * seeded with the serial code. Only if that dialog closes with OK is the entered authorization
 * code passed to LicenseRegistrar.register, using the same window shell as parent.
 */
package com.dorratia.ecm.kittyhawk.ui.commands;

import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.kittyhawk.license.client.CurrentUserHolder;
import com.dorratia.ecm.kittyhawk.license.client.LicenseRegistrar;
import com.dorratia.ecm.kittyhawk.LicenseService;
import com.dorratia.ecm.kittyhawk.ui.dialogs.LicenseInfoDialog;
import com.dorratia.ecm.kittyhawk.ui.dialogs.RegistrationDialog;
import com.dorratia.key.LicenseContent;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 注册绑定密钥命令。
 * 如果当前没有绑定任何用户，则弹出绑定对话框供用户输入授权码以产生绑定；
 * 如果已经绑定了密钥，则弹出许可信息对话框显示当前绑定密钥和用户。
 *
 */
public class RegisterBindingKey extends AbstractHandler {
	/**
	 * Reassigned from the event on every execute call and used only as the parent shell for the
	 * dialogs.
	 */
	private IWorkbenchWindow window;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		window = HandlerUtil.getActiveWorkbenchWindow(event);

		String bindingKey = null;

		try {
			bindingKey = LicenseService.getSerialCode();
		} catch (UAException e1) {
			return null;
		}

		LicenseContent licenseContent = null;
		try {
			// 尝试读取绑定用户，如果有，就显示当前用户和绑定密钥
			licenseContent = CurrentUserHolder.getCurrentUser();

			LicenseInfoDialog licenseInfoDialog = new LicenseInfoDialog(
					window.getShell(), licenseContent);
			licenseInfoDialog.open();
		} catch (UAException ex) {
			// 如果未绑定用户，则显示绑定框，输入授权码
			RegistrationDialog registrationDialog = new RegistrationDialog(
					window.getShell(), bindingKey);
			int code = registrationDialog.open();
			if (code == Dialog.OK) {
				String authCode = registrationDialog.getAuthCode();
				LicenseRegistrar.register(window.getShell(), authCode);
			}
		}

		return null;
	}
}
