/*
 * Turns a contact into Eclipse Forms FormText markup for tooltips: fillFormText writes the name,
 * company and instant-messaging ids straight into a widget, and format returns the phone, email
 * and address lines as a string. Every value is XML-escaped, and empty items are left out.
 */
package com.dorratia.ecm.kittyhawk.common.ui.contacts;

import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * 把联系人信息格式化为 FormText 的表单文本。
 */
public final class ContactsFormatter {

	private ContactsFormatter() {
	}

	/**
	 * 在 FormText 中显示联系人的姓名和网络联系方式(旺旺, QQ, MSN)。
	 */
	public static void fillFormText(Contacts contacts, FormText formText) {
		// A null contact clears the widget instead of showing an empty name line.
		if (contacts == null) {
			formText.setText("", false, false);
			return;
		}
		StringBuffer sb = new StringBuffer("<form><p>");
		// Escaping keeps names containing "<" or "&" from breaking the markup, because the text is
		// parsed for tags.
		sb.append("<b>").append(escape(contacts.getName())).append("</b>");
		if (!StringUtil.isEmptyOrNull(contacts.getCompanyName())) {
			sb.append("  (").append(escape(contacts.getCompanyName())).append(")");
		}
		sb.append("</p>");
		if (!StringUtil.isEmptyOrNull(contacts.getWangWangId())) {
			// The img href values are image keys, which are registered on the widget below.
			sb.append("<p><img href=\"wangwangImage\"/> 旺旺：").append(escape(contacts.getWangWangId())).append("</p>");
		}
		if (!StringUtil.isEmptyOrNull(contacts.getQqId())) {
			sb.append("<p><img href=\"qqImage\"/> QQ：").append(escape(contacts.getQqId())).append("</p>");
		}
		if (!StringUtil.isEmptyOrNull(contacts.getMsnId())) {
			sb.append("<p>MSN：").append(escape(contacts.getMsnId())).append("</p>");
		}
		sb.append("</form>");
		// The images are registered before setText so the tags can resolve them when the markup is
		// parsed.
		formText.setImage("wangwangImage", ImageManager.getSmallIcon("wangwang.png"));
		formText.setImage("qqImage", ImageManager.getSmallIcon("qq.png"));
		// The second argument turns on tag parsing; URL expansion is left off.
		formText.setText(sb.toString(), true, false);
	}

	/**
	 * 联系人的电话, 电子邮件和地址, 作为表单文本(&lt;form&gt;...&lt;/form&gt;)返回; 空的项目不显示。
	 */
	public static String format(Contacts contacts) {
		StringBuffer sb = new StringBuffer("<form>");
		if (contacts != null) {
			appendLine(sb, "手机", contacts.getMobile());
			appendLine(sb, "电话", contacts.getHomePhone());
			appendLine(sb, "电子邮件", contacts.getEmail());
			// A null address is skipped; otherwise its toString() becomes the line text.
			if (contacts.getDeliveryAddress() != null) {
				appendLine(sb, "地址", contacts.getDeliveryAddress().toString());
			}
		}
		return sb.append("</form>").toString();
	}

	private static void appendLine(StringBuffer sb, String label, String value) {
		if (!StringUtil.isEmptyOrNull(value)) {
			sb.append("<p>").append(label).append("：").append(escape(value)).append("</p>");
		}
	}

	/**
	 * null becomes "" and is then XML-escaped, e.g. "A&B" becomes "A&amp;B".
	 */
	private static String escape(String s) {
		return StringEscapeUtils.escapeXml(StringUtil.nullToEmpty(s));
	}
}
