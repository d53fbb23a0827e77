/*
 * Holds the credentials and token for a Taobao login and turns them into the form fields posted to
 * log in.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Holds the login form parameters. 
 *
 */
public class TaobaoLoginForm {
	
	private String username; 
	private String password;
	/**
	 * Sent as the _tb_token_ field alongside the credentials.
	 */
	private String token;
	private int loginType; 
	private String tid; 
	
	/**
	 * Uses login type 3 and an empty tid.
	 */
	public TaobaoLoginForm(String username, String password, String token) {
		this(username, password, token, 3,"");
	}
	
	public TaobaoLoginForm(String username, String password, String token, int loginType, String tid) {
		this.username = username; 
		this.password = password;
		this.token = token; 
		this.loginType = loginType;
		this.tid = tid; 
	}
	
	
	/**
	 * Builds a new array on each call. Only username, password, token, loginType and tid vary, and
	 * every other field has a fixed value. loginType is sent as its decimal text, so 3 becomes
	 * "3".
	 */
	public NameValuePair [] toLoginPairs() {

		final NameValuePair [] LOGIN_PARAMS = new NameValuePair [] {
			new NameValuePair("TPL_username", username),		
			
			new NameValuePair("TPL_password", password),		
			
			new NameValuePair("_tb_token_", token),		
			
			new NameValuePair("actionForStable", "enable_post_user_action"),		
			
			new NameValuePair("action", "Authenticator"),		
			
			new NameValuePair("event_submit_do_login", "anything"),		
			
			new NameValuePair("mi_uid", ""),		
			
			new NameValuePair("mcheck", ""),		
			
			new NameValuePair("TPL_redirect_url", ""),		
			
			new NameValuePair("from", "tb"),		
			
			new NameValuePair("fc", "2"),		
			
			new NameValuePair("style", "default"),		
			
			new NameValuePair("yparam", ""),		
			
			new NameValuePair("done", ""),		
			
			new NameValuePair("loginType", String.valueOf(loginType)),		
			
			new NameValuePair("tid", tid),		
			
			new NameValuePair("support", "000001"),
				
			new NameValuePair("CtrlVersion", "1,0,0,7"),
			
			new NameValuePair("pstrong", ""),		
			
			new NameValuePair("longLogin", "0"),		
			
			new NameValuePair("llnick", "$stringEscapeUtil.unescapeJava($!llnick)")
			
		}; 
		
		return LOGIN_PARAMS; 
	}
	
}
