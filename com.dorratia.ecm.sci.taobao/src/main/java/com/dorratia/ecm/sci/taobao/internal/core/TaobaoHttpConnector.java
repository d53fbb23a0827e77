/*
 * Drives a cookie-based web session against the site's login and trade pages through one shared
 * HttpClient. login fetches the login page to get the _tb_token_ cookie, posts the form with it,
 * and accepts the session only when the tracknick and _nk_ cookies both decode to the user name.
 * exportOrders loads and caches the order query form, posts an export request, polls until the
 * report is ready, then downloads an order CSV and a line CSV and attaches lines to orders by
 * order code. Every request after login passes through doGet or postForm, which detect a login
 * redirect, clear loggedIn and update the shared responseCharset used for later form posts.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.sci.connector.filters.GetOrdersRequestFilter;
import com.dorratia.ecm.sci.exceptions.SciAuthenticationException;
import com.dorratia.ecm.sci.exceptions.SciException;
import com.dorratia.ecm.sci.exceptions.SciSessionTimeoutException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Instance fields carry the session between calls, so each call builds on the cookies, charset and
 * cached query form left by earlier calls on the same instance.
 */
public class TaobaoHttpConnector {
	
	////////////////////////////////////////////////////
	// Fields
	////////////////////////////////////////////////////
	
	/**
	 * HTTP client shared by all requests of this connector.
	 */
	private HttpClient client;
	
	/**
	 * Connection timeout (milliseconds).
	 */
	private static int connectTimeout = 10000; // 10 seconds
	
	/**
	 * Socket timeout (milliseconds).
	 */
	private static int soTimeout = 5000; // 5 seconds
	
	/**
	 * Charset of the last response, also used for posted forms.
	 */
	private String responseCharset;
	
	/**
	 * Set true only inside hasLoginCookies when both nick cookies match; logout and
	 * isSessionExpired set it back to false.
	 */
	private boolean loggedIn;
	
	/**
	 * Order list query form, loaded lazily from the sold items page.
	 */
	private TaobaoOrderListQuery orderContext;
	
	
	////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////

	public TaobaoHttpConnector() {
		// initClient also seeds responseCharset with GBK, which is the charset of the first login
		// post unless the login page response declares another one.
		initClient();
	}

	
	////////////////////////////////////////////////////
	// Public methods
	////////////////////////////////////////////////////
	
	/**
	 * Logs in to Taobao.
	 * 
	 * @param userName
	 * @param password
	 * @param loginType only 3 (plain web login) is supported
	 * @return HttpClient
	 * @throws SciAuthenticationException
	 * @throws SciException
	 */
	public HttpClient login(String userName, String password, int loginType) 
			throws SciAuthenticationException, SciException {
		// Each login starts from an empty session, so cookies of an earlier login do not count.
		logout();
		// This GET seeds the cookie jar; the _tb_token_ cookie it receives must be sent back in
		// the login form.
		GetMethod getMethod = new GetMethod(TaobaoSite.login("/member/login.jhtml"));
		// Stays empty when the cookie is absent, and the check below turns that into a
		// SciException before any credentials are sent.
		String token = "";
		
		try {
			client.executeMethod(getMethod);
			// Takes over the login page's charset so that the credentials are encoded the same way
			// the page is.
			updateResponseCharset(getMethod);
			Cookie[] cookies = client.getState().getCookies();
			for (int i = 0; i < cookies.length; i++) {
				// Only the first cookie with this exact, case-sensitive name is used.
				if (cookies[i].getName().equals("_tb_token_")) {
					token = cookies[i].getValue();
					break;
				}
			}
			if (StringUtil.isEmptyOrNull(token)) {
				throw new SciException("\u767b\u5f55\u6dd8\u5b9d\u7f51\u65f6\u5931\u8d25\uff08\u65e0\u6cd5\u627e\u5230_tb_token_\uff09\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5\u3002\n" +
					                        "\u5982\u679c\u95ee\u9898\u4ecd\u4e0d\u80fd\u89e3\u51b3\uff0c\u8bf7\u4e0e\u6211\u4eec\u8054\u7cfb\uff01");
			}
		} catch (HttpException e) {
			// HttpException extends IOException, so this catch must come before the IOException
			// one to give its own message.
			throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u5931\u8d25\uff0c\u53d1\u751f\u4e86HTTP\u534f\u8bae\u5f02\u5e38\uff01\u5982\u91cd\u8bd5\u540e\u4ecd\u4e0d\u80fd\u89e3\u51b3\uff0c\u8bf7\u4e0e\u6211\u4eec\u8054\u7cfb\uff01", e);
		} catch (IOException e) {
			throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01", e);
		} finally {
			if (getMethod != null) {
				getMethod.releaseConnection();
			}
		}
		
		PostMethod postMethod = null;
		// Any other loginType still performs the GET above and then fails with a SciException,
		// leaving a cleared session.
		if (loginType == 3) {
			TaobaoLoginForm loginForm = 
				new TaobaoLoginForm(userName, password, token);
			postMethod = new PostMethod(TaobaoSite.login("/member/login.jhtml"));
			postMethod.setRequestBody(loginForm.toLoginPairs());
			// responseCharset holds the last non-empty charset seen, normally the login page's,
			// otherwise an earlier response's or the GBK default.
			postMethod.getParams().setContentCharset(responseCharset);

			try {
				int statusCode = client.executeMethod(postMethod);

				// A 3xx response passes this test; success is judged by the cookies below, not by
				// the status.
				if (statusCode >= 400) {
					throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u65f6\u5931\u8d25\uff08\u9519\u8bef\u4ee3\u7801\uff1a" + statusCode
							+ "\uff09\u3002\u53ef\u80fd\u662f\u6dd8\u5b9d\u7f51\u670d\u52a1\u5668\u53d1\u751f\u6545\u969c\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5\uff01");
				}
				
				// A response below 400 that lacks both matching nick cookies ends here as
				// SciAuthenticationException.
				if (!this.hasLoginCookies(client.getState().getCookies(), userName)) {
					throw new SciAuthenticationException();
				}
			} catch (IOException e) {
				throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01", e);
			} finally {
				if (postMethod != null) {
					postMethod.releaseConnection();
				}
			}
			
			// Dropping the cached query form makes the next exportOrders load a fresh one under
			// the new session.
			this.orderContext = null;
			
			// The returned client carries the session cookies and shares its state with this
			// connector.
			return client;
		} else {
			throw new SciException("\u76ee\u524d\u4ec5\u652f\u6301\u7f51\u9875\u666e\u901a\u767b\u5f55\u6a21\u5f0f");
		}
	}
	
	/**
	 * Whether the login cookies were found.
	 * 
	 * @return boolean
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	/**
	 * Clears the client's cookies and logs out.
	 */
	public void logout() {
		if (client != null) {
			HttpState state = client.getState();
			// HttpState.clear removes cookies and credentials; responseCharset and orderContext
			// keep their values.
			state.clear();
		}
		
		this.loggedIn = false;
	}
	
	/**
	 * Exports the orders matching the filter.
	 * 
	 * @param filter the request filter for the orders
	 * @param includeArchived whether archived orders are requested
	 * @param monitor progress monitor, may be null
	 * @return Map<String, SalesOrder> orders keyed by order code
	 * @throws SciSessionTimeoutException
	 * @throws SciException
	 * @throws InterruptedException
	 */
	public Map<String, SalesOrder> exportOrders(GetOrdersRequestFilter filter, 
			boolean includeArchived, TaobaoExportProgressMonitor monitor)
			throws SciSessionTimeoutException, SciException, InterruptedException {
		PostMethod postMethod = null;
		GetMethod getMethod = null;
		Map<String, SalesOrder> orders = null;
		TaobaoHttpOrderExportResult exportResult = null;
		
		// The form is loaded once and then reused on later calls whatever includeArchived is; only
		// login resets it to null.
		if (this.orderContext == null)
			this.loadOrderContext(includeArchived);
		
		// Filter values are written into the shared orderContext before it is posted below.
		this.orderContext.applyFilter(filter, includeArchived);
		
		//<1>
		if (monitor != null) {
			checkCancelled(monitor);
			String taskName = "\u7b49\u5f85\u6dd8\u5b9d\u7f51\u4ea7\u751f";
			// The time frame is shown by year and month for archived exports, and by month, day
			// and hour otherwise.
			if (includeArchived) {
				taskName = taskName + filter.getTimeFrameDisplayText("yyyy\u5e74MM\u6708")
					                + "\u6570\u636e(\u7ea630\u79d2)";
			} else {
				taskName = taskName + filter.getTimeFrameDisplayText("MM\u6708dd\u65e5 HH\u70b9")
				                + "\u6570\u636e(\u7ea630\u79d2)";
			}
			monitor.setTaskName(taskName);
		}
		
		// Archived and current exports use the same path on the URL built by
		// TaobaoSite.tradeArchive or TaobaoSite.trade.
		String orderExportUrl = (includeArchived)
			? TaobaoSite.tradeArchive("/trade/itemlist/list_export_order.htm")
			: TaobaoSite.trade("/trade/itemlist/list_export_order.htm");
		
		try {
			this.orderContext.setOrderType("orderList");
			this.orderContext.setAction(TaobaoHttpOrderListAction.EXPORT_ACTION);
			// postForm throws SciSessionTimeoutException on a login redirect and SciException on
			// any status other than 200 before the body is read; readText closes the body stream.
			postMethod = this.postForm(orderExportUrl, this.orderContext.toNameValuePairs(includeArchived), responseCharset);
			exportResult = TaobaoHtmlParser.parseExportResult(
				TaobaoHttpUtils.readText(postMethod.getResponseBodyAsStream(), postMethod.getResponseCharSet()));
		} catch (IOException e) {
			throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01", e);
		} finally {
			if (postMethod != null) {
				postMethod.releaseConnection();
			}
		}
		
		// No orders found
		if (exportResult == null || exportResult.isNoDataFound() 
				|| !exportResult.hasStatus()) {
			// Reports the full 10 units at once; a path that waits reports 1 + 5 + 4 = 10 as well,
			// while a completed export without waiting reports only 1 + 4 = 5.
			if (monitor != null) monitor.worked(10);
			// Null rather than an empty map means no orders, so callers must handle null.
			return null;
		}

		// Reached only for a result that has a status and data.
		if (exportResult.isExportTooOften())
			throw new SciException("\u8c03\u7528\u8fc7\u4e8e\u9891\u7e41\uff0c\u6dd8\u5b9d\u7f51\u9650\u5236\u4e24\u6b21\u5bfc\u51fa\u8ba2\u5355\u62a5\u8868\u7684\u95f4\u9694\u65f6\u95f4\u5e94\u8be5\u57285\u5206\u949f\u4ee5\u4e0a\uff01");
		

		//<2>
		checkCancelled(monitor);
		if (monitor != null) monitor.worked(1);
		
		// waitForExportResult sleeps 30 seconds before each of up to 10 polls, so this can block
		// about five minutes; its last polled result replaces the initial one.
		if (exportResult.isInProgress()) {
			try {
				exportResult = waitForExportResult(includeArchived, monitor);
				if (monitor != null) monitor.worked(5);
			} catch (IOException e) {
				throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01", e);
			}
		}
		
		// A result that is neither in progress nor completed yields null, the same as no data.
		if (!exportResult.isCompleted())
			return null;

			
		//<3>
		if (monitor != null) {
			checkCancelled(monitor);
			monitor.setTaskName("\u6b63\u5728\u63d0\u53d6\u6dd8\u5b9d\u7f51\u751f\u6210\u7684\u8ba2\u5355\u6570\u636e...");
		}
		
		try {
			// The order CSV comes first; its map keys are the order codes that the line CSV is
			// matched against below.
			getMethod = this.doGet(exportResult.getDownloadUrl());
			orders = TaobaoOrderParser.parseCsvOrders(getMethod.getResponseBodyAsStream(),
					getMethod.getResponseCharSet());
		} catch (IOException e) {
			throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01", e);
		} finally {
			if (getMethod != null) {
				getMethod.releaseConnection();
			}
		}
		
		if (orders == null) return null;
		
		checkCancelled(monitor);
		List<TaobaoExportedCsvOrderLineData> orderLineData = null;
		try {
			// The previous GET was released in the finally above, so the variable is reused for
			// the line CSV from the batch download URL.
			getMethod = this.doGet(exportResult.getBatchDownloadUrl());
			orderLineData = TaobaoOrderParser.parseCsvOrderLines(
					getMethod.getResponseBodyAsStream(),
					getMethod.getResponseCharSet());
		} catch (IOException e) {
			throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01", e);
		} finally {
			if (getMethod != null) {
				getMethod.releaseConnection();
			}
		}
		
		// Without line data the orders are still returned, only without lines.
		if (orderLineData == null) {
			//<4>
			if (monitor != null) {
				checkCancelled(monitor);
				monitor.worked(4);
			}
			return orders;
		}
		
		checkCancelled(monitor);
		SalesOrder salesOrder;
		SalesOrderLine salesOrderLine;
		for (TaobaoExportedCsvOrderLineData lineData : orderLineData) {
			// Lines whose order code is missing from the order CSV are dropped; e.g. two lines for
			// code A and one for code B, when only A was exported, give A two lines and discard
			// B's.
			salesOrder = orders.get(lineData.getOrderCode());
			if (salesOrder != null) {
				salesOrderLine = lineData.toSalesOrderLine();
				salesOrder.addOrderLine(salesOrderLine);
				// Both directions of the link are set so that each line also refers to its order.
				salesOrderLine.setSalesOrder(salesOrder);
			}
		}
		
		//<4>
		if (monitor != null) {
			checkCancelled(monitor);
			monitor.worked(4);
		}
		return orders;
	}
	
	/**
	 * Loads the detail page of an order.
	 * 
	 * @param orderCode
	 * @return SalesOrder, or null for an empty order code
	 * @throws SciSessionTimeoutException
	 * @throws SciException
	 */
	public SalesOrder getOrderDetail(String orderCode) 
		throws SciSessionTimeoutException, SciException {
		// An empty or null code returns null without a request; otherwise the code is trimmed and
		// appended to the bizOrderId parameter without URL encoding.
		if (StringUtil.isEmptyOrNull(orderCode))
			return null;
		
		GetMethod getMethod = null;
		String requestUrl = TaobaoSite.trade("/trade/detail/trade_item_detail.htm?bizOrderId=") + orderCode.trim();
		try {
			getMethod = this.doGet(requestUrl);
			// The return value is computed before the finally runs, so the parser consumes the
			// stream before the connection is released.
			return TaobaoOrderParser.parseHtmlOrderStream(getMethod.getResponseBodyAsStream(),
					getMethod.getResponseCharSet());
		} catch (IOException e) {
			throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01", e);
		} finally {
			if (getMethod != null) {
				getMethod.releaseConnection();
			}
		}
	}
	
	
	////////////////////////////////////////////////////
	// Private methods
	////////////////////////////////////////////////////
	
	/**
	 * Initializes the HTTP client.
	 */
	private void initClient() {
		this.client = new HttpClient();
		// Browser-compatible cookie handling accepts cookies that the stricter RFC policies would
		// reject.
		this.client.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		this.client.getParams().setParameter(HttpMethodParams.USER_AGENT,
			"Mozilla/5.0 (compatible; MSIE 8.0; Windows NT 6.0; OrderSync 1.0)");
		
		// Timeouts come from the static fields: 10 s to connect and 5 s between socket reads; a
		// longer pause in a response fails with an IOException.
		this.client.getHttpConnectionManager().getParams().setConnectionTimeout(connectTimeout);
		this.client.getHttpConnectionManager().getParams().setSoTimeout(soTimeout);
		
		this.responseCharset = "GBK";
		this.loggedIn = false;
		this.orderContext = null;
	}
	
	/**
	 * Executes a form post and returns the method still open so the caller can read the body; the
	 * caller must release the connection.
	 */
	private PostMethod postForm(String url, NameValuePair[] formData, 
			String formCharset) 
			throws SciSessionTimeoutException, SciException, IOException {
		PostMethod method = new PostMethod(url);
		method.setRequestBody(formData);
		method.getParams().setContentCharset(formCharset);
		
		int statusCode = this.client.executeMethod(method);
		// Expiry is checked before the status test, so a login redirect surfaces as
		// SciSessionTimeoutException rather than as an HTTP error.
		if (this.isSessionExpired(method)) {
			throw new SciSessionTimeoutException();
		}
		
		// The charset is taken even from a response that the status test below rejects.
		this.updateResponseCharset(method);
		
		if (statusCode != HttpStatus.SC_OK) {
			throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u53d1\u751f\u9519\u8bef\uff0cHTTP\u9519\u8bef\u4ee3\u7801\uff1a" +
				statusCode + "\uff09\u3002" +
				"\u53ef\u80fd\u662f\u6dd8\u5b9d\u7f51\u670d\u52a1\u5668\u53d1\u751f\u6545\u969c\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5\uff01");
		}
		
		return method;
	}
	
	/**
	 * GET counterpart of postForm with the same contract: the caller reads the body and must
	 * release the returned method.
	 */
	private GetMethod doGet(String url) 
			throws SciSessionTimeoutException, SciException, IOException {
		GetMethod method = new GetMethod(url);
		
		int statusCode = this.client.executeMethod(method);
		if (this.isSessionExpired(method)) {
			throw new SciSessionTimeoutException();
		}

		this.updateResponseCharset(method);
		
		if (statusCode != HttpStatus.SC_OK) {
			throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u53d1\u751f\u9519\u8bef\uff0cHTTP\u9519\u8bef\u4ee3\u7801\uff1a" +
				statusCode + "\uff09\u3002" +
				"\u53ef\u80fd\u662f\u6dd8\u5b9d\u7f51\u670d\u52a1\u5668\u53d1\u751f\u6545\u969c\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5\uff01");
		}
		
		return method;
	}
	
	/**
	 * Checks the login state: both the tracknick and the _nk_ cookie
	 * must carry the user name.
	 * 
	 * @param cookies
	 * @param userName
	 * @return boolean
	 */
	private boolean hasLoginCookies(Cookie[] cookies, String userName) {
		String cookieName;
		String nickValue = null;

		boolean hasTrackNick = false;
		boolean hasNick = false;
		// Values are URL-decoded as UTF-8 and then Java-unescaped before comparing, so an encoded
		// non-ASCII nick matches the plain user name.
		for (int i = 0; i < cookies.length; i++) {
			cookieName = cookies[i].getName();
			nickValue = cookies[i].getValue();
			
			// Cookie names are matched without regard to case, while the decoded values must match
			// the user name through StringUtil.equals.
			if (StringUtil.equalsIgnoreCase(cookieName, "tracknick")) {
				
				if (StringUtil.equals(userName, TaobaoHttpUtils.decodeUrlText(nickValue)))
					hasTrackNick =true;
				
			} else if (StringUtil.equalsIgnoreCase(cookieName, "_nk_")) {
				
				if (StringUtil.equals(userName, TaobaoHttpUtils.decodeUrlText(nickValue)))
					hasNick = true;

			}
			
			// Stops as soon as both cookies are seen; if the loop ends without both, loggedIn
			// keeps its previous value.
			if (hasTrackNick && hasNick) {
				this.loggedIn = true;
				break;
			}
		}
		
		return (hasTrackNick && hasNick);
	}
	
	/**
	 * Takes over the response charset of the method, if it has one.
	 * 
	 * @param method
	 */
	private void updateResponseCharset(HttpMethodBase method) {
		// An empty or missing charset keeps the previous value, so responseCharset is always the
		// GBK default or the last non-empty charset seen.
		String methodCharset = method.getResponseCharSet();
		if (!StringUtil.isEmptyOrNull(methodCharset)) {
			this.responseCharset = methodCharset;
		}
	}
	
	/**
	 * Checks whether the request was sent to the login page, i.e. a new login is needed.
	 * @param method
	 * @return boolean
	 */
	private boolean isSessionExpired(HttpMethod method) {
		boolean expired = false;
		
		// HttpClient follows GET redirects by itself, so a GET is judged by its request host
		// header and path after execution; a POST is judged by the target in its Location header.
		if (method instanceof GetMethod) {
			Header host = method.getRequestHeader("host");
			if (host != null) {
				if (TaobaoSite.isLoginPage(host.getValue(), method.getPath())) {
					expired = true;
				}
			}
		} else if (method instanceof PostMethod) {
			int statusCode = method.getStatusCode();
			
			if (statusCode == HttpStatus.SC_OK) {
				// OK, no redirect
			} else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY 
					|| statusCode == HttpStatus.SC_MOVED_PERMANENTLY
					|| statusCode == HttpStatus.SC_SEE_OTHER 
					|| statusCode == HttpStatus.SC_TEMPORARY_REDIRECT) {
				// Redirect: expired if it points to the login host
				Header location = method.getResponseHeader("location");
				if (location != null) {
					String host = location.getValue();
					// An empty Location is treated as the root path "/", which has no authority.
					if (StringUtil.isEmptyOrNull(host)) host = "/";
					try {
						// A relative Location gives a null authority, which is passed on to
						// TaobaoSite.isLoginPage as it is.
						URI uri = new URI(host);
						if (TaobaoSite.isLoginPage(uri.getAuthority(), uri.getPath())) {
							expired = true;
						}
					} catch (URISyntaxException e) {
						// A Location that cannot be parsed counts as expired, so an odd redirect
						// leads to a new login rather than being read as success.
						expired = true;
					}
				}
			}
		}
		
		// Only ever clears the flag; it becomes true again only through a new login.
		if (expired) this.loggedIn = false;
		
		return expired;
	}
	
	/**
	 * Loads the order list query form.
	 * @throws SciSessionTimeoutException 
	 * @throws SciException 
	 */
	private void loadOrderContext(boolean includeArchived)
		throws SciSessionTimeoutException, SciException {
		GetMethod getMethod = null;
		String queryPageUrl;
		
		try {
			if (!includeArchived) {
				queryPageUrl = TaobaoSite.trade("/trade/itemlist/list_sold_items.htm");
			} else {
				queryPageUrl = TaobaoSite.tradeArchive("/trade/itemlist/list_sold_items.htm");
			}
			
			// An expired session throws here before orderContext is assigned, so the next
			// exportOrders tries to load the form again.
			getMethod = this.doGet(queryPageUrl);
			orderContext = TaobaoHtmlParser.parseQueryForm(
				TaobaoHttpUtils.readText(getMethod.getResponseBodyAsStream(), getMethod.getResponseCharSet()));
			// A page without the query form (e.g. an error page) gives no query to post.
			if (orderContext == null)
				throw new SciException("\u65e0\u6cd5\u8bfb\u53d6\u6dd8\u5b9d\u7f51\u7684\u8ba2\u5355\u67e5\u8be2\u9875\u9762\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
		} catch (IOException e) {
			throw new SciException("\u8fde\u63a5\u6dd8\u5b9d\u7f51\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01", e);
		} finally {
			if (getMethod != null) {
				getMethod.releaseConnection();
			}
		}
	}
	
	/**
	 * Polls until the export report is ready (10 attempts, 30 seconds apart).
	 * @throws SciSessionTimeoutException 
	 * @throws SciException 
	 */
	private TaobaoHttpOrderExportResult waitForExportResult(
			boolean includeArchived, TaobaoExportProgressMonitor monitor) 
		throws SciSessionTimeoutException, SciException, IOException, InterruptedException {
		GetMethod getMethod = null;
		TaobaoHttpOrderExportResult result = null;
		int attempts = 0;
		String url; 

		// 30 s times 10 attempts bounds the sleeping at five minutes, plus the time the requests
		// take.
		int waitTime = 30 * 1000;
		int maxAttempts = 10;
		
		while (attempts < maxAttempts) {
			checkCancelled(monitor);
			// The sleep comes before each poll, so the first poll is made 30 s after the export
			// post.
			Thread.sleep(waitTime);
			
			try {
				// Archived and current polls differ only in the is_archive parameter on the
				// TaobaoSite.trade URL.
				url = TaobaoSite.trade("/trade/itemlist/list_export_order.htm");
				
				if (includeArchived) {
					url = url + "?is_archive=true&page_no=1";
				} else {
					url = url + "?is_archive=false&page_no=1";
				}
				
				getMethod = this.doGet(url);
				
				result = TaobaoHtmlParser.parseExportResult(
					TaobaoHttpUtils.readText(getMethod.getResponseBodyAsStream(), getMethod.getResponseCharSet()));
				
			} finally {
				if (getMethod != null) {
					getMethod.releaseConnection();
					// Clearing the reference keeps a later iteration's finally from releasing a
					// method that was already released.
					getMethod = null;
				}
			}
			
			if (!result.isInProgress())
				break;
			
			attempts++;
		}

		// attempts equals maxAttempts only when all 10 polls were still in progress; a result that
		// is ready on the third poll breaks the loop with attempts at 2.
		if (attempts == maxAttempts)
			throw new SciException("\u672a\u80fd\u57285\u5206\u949f\u5185\u751f\u6210\u8ba2\u5355\u62a5\u8868\uff0c\u53ef\u80fd\u662f\u6dd8\u5b9d\u670d\u52a1\u5668\u8fc7\u4e8e\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u5c1d\u8bd5\uff01");
		
		return result;
	}
	
	/**
	 * A null monitor means no cancellation; a cancelled monitor surfaces as InterruptedException,
	 * which exportOrders passes on to its caller.
	 */
	private void checkCancelled(TaobaoExportProgressMonitor monitor) throws InterruptedException {
		if (monitor == null) return;
		if (monitor.isCanceled()) throw new InterruptedException();
	}
}
