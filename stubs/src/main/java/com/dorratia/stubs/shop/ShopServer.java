/*
 * Stand-in for the Taobao seller site (login.taobao.com, trade.taobao.com, tradearchive.taobao.com),
 * which cannot be reached from here: one plain HTTP server on 127.0.0.1 that serves, computed from
 * the orders it is given (ShopOrders), what the Taobao connector (com.dorratia.ecm.sci.taobao) and the order extract
 * view's browser ask for:
 *   /member/login.jhtml                       GET: login page + _tb_token_ cookie; POST: checks the
 *                                             seller's name and password, sets tracknick/_nk_/cookie2
 *   /trade/itemlist/list_sold_items.htm       the sold-items page: queryConditionForm, order list
 *                                             with detail links, paging by changePage('n')
 *   /trade/itemlist/list_export_order.htm     POST: the export reply with the two CSV links
 *   /export/orders.csv, /export/items.csv     the order and line CSVs (GBK) of one export
 *   /trade/detail/trade_item_detail.htm       one detail page per order (?bizOrderId= or ?biz_order_id=)
 *   /stub/new-order                           adds a new paid order created now (not part of the shop)
 * Pages other than login need the cookie2 session, else they redirect to the login page.
 * Start: java -cp stubs/target/classes com.dorratia.stubs.shop.ShopServer PORT (ORDERS_FILE | SEED) [SELLER [PASSWORD]]
 * (a SEED generates 12 orders; an orders file is read again when it changes; seller/password
 * default to seller/secret), then run the program with -Decm.taobao.url=http://127.0.0.1:PORT.
 */
package com.dorratia.stubs.shop;

import com.dorratia.stubs.shop.ShopOrders.Line;
import com.dorratia.stubs.shop.ShopOrders.Order;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Every request goes through handle. The login page and /stub/new-order are open to anyone; every
 * other path needs a cookie2 value that a successful login added to the shared sessions set.
 * orders() merges the file's orders with the orders added in memory, under the object's lock, and
 * reads the file again only when its modification time changes. A POST to the export page picks
 * orders with select, stores them under the next number from exportIds, and records that number
 * per session in lastExport, so the export page links its CSVs to that session's latest export.
 * Every response with a body goes out GBK-encoded through send.
 */
public class ShopServer {

	private static final Charset GBK = Charset.forName("GBK");
	private static final int PAGE_SIZE = 5;

	private final HttpServer server;
	private final String seller, password;
	private final Path ordersFile;
	private long ordersFileTime = -1;
	private List<Order> fileOrders = new ArrayList<>();
	private final List<Order> added = new ArrayList<>();
	private final Random random = new Random(1);
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final Map<Integer, List<Order>> exports = new ConcurrentHashMap<>();
	private final Map<String, Integer> lastExport = new ConcurrentHashMap<>();
	private final AtomicInteger exportIds = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ShopServer PORT (ORDERS_FILE | SEED) [SELLER [PASSWORD]]");
			System.exit(2);
		}
		String seller = args.length > 2 ? args[2] : "seller", password = args.length > 3 ? args[3] : "secret";
		ShopServer shop = args[1].matches("\\d+")
				? new ShopServer(Integer.parseInt(args[0]), ShopOrders.generate(Long.parseLong(args[1]), 12), seller, password)
				: new ShopServer(Integer.parseInt(args[0]), Path.of(args[1]), seller, password);
		shop.start();
		System.out.println("Stand-in shop on " + shop.getUrl() + " (seller " + seller + "): run the program with -Decm.taobao.url="
				+ shop.getUrl());
	}

	public ShopServer(int port, List<Order> orders, String seller, String password) throws IOException {
		this(port, (Path) null, seller, password);
		added.addAll(orders);
	}

	public ShopServer(int port, Path ordersFile, String seller, String password) throws IOException {
		this.ordersFile = ordersFile;
		this.seller = seller;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in shop");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
	}

	public ShopServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The shop's orders: those of the orders file (read again when it changed) and those added. */
	public synchronized List<Order> orders() throws IOException {
		if (ordersFile != null && Files.getLastModifiedTime(ordersFile).toMillis() != ordersFileTime) {
			ordersFileTime = Files.getLastModifiedTime(ordersFile).toMillis();
			fileOrders = ShopOrders.read(ordersFile);
		}
		List<Order> all = new ArrayList<>(fileOrders);
		all.addAll(added);
		return all;
	}

	public synchronized void addOrder(Order order) {
		added.add(order);
	}

	/** Ends every login session, as when the shop's session times out. */
	public void expireSessions() {
		sessions.clear();
	}

	public String getSellerNumId() {
		return String.valueOf(Math.abs(seller.hashCode()));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			boolean post = "POST".equals(ex.getRequestMethod());
			if (path.equals("/member/login.jhtml")) {
				if (post) {
					login(ex);
				} else {
					String token = UUID.randomUUID().toString().replace("-", "");
					ex.getResponseHeaders().add("Set-Cookie", "_tb_token_=" + token + "; Path=/");
					send(ex, 200, "text/html", loginPage(token, ""));
				}
				return;
			}
			if (path.equals("/stub/new-order")) {
				Order order;
				synchronized (this) {
					order = ShopOrders.generate(random, 99, 9000 + added.size(), LocalDateTime.now().withNano(0));
					order.status = "PAID";
					order.paid = order.created;
					added.add(order);
				}
				send(ex, 200, "text/plain", order.code + "\n");
				return;
			}
			String session = cookies(ex).get("cookie2");
			if (session == null || !sessions.contains(session)) {
				redirect(ex, base(ex) + "/member/login.jhtml?redirectURL=" + URLEncoder.encode(base(ex) + ex.getRequestURI(), StandardCharsets.UTF_8));
				return;
			}
			switch (path) {
			case "/":
				redirect(ex, base(ex) + "/trade/itemlist/list_sold_items.htm");
				break;
			case "/trade/itemlist/list_sold_items.htm":
				send(ex, 200, "text/html", soldItemsPage(base(ex), Integer.parseInt(query.getOrDefault("page", "1"))));
				break;
			case "/trade/itemlist/list_export_order.htm":
				if (post) {
					int id = exportIds.incrementAndGet();
					exports.put(id, select(decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset(ex))));
					lastExport.put(session, id);
				}
				send(ex, 200, "text/html", exportPage(base(ex), lastExport.getOrDefault(session, 0)));
				break;
			case "/export/orders.csv":
			case "/export/items.csv":
				List<Order> export = exports.get(Integer.parseInt(query.getOrDefault("id", "0")));
				if (export == null) {
					send(ex, 404, "text/plain", "no such export");
				} else {
					send(ex, 200, "text/csv", path.contains("orders") ? ordersCsv(export) : linesCsv(export));
				}
				break;
			case "/trade/detail/trade_item_detail.htm":
				String code = query.getOrDefault("bizOrderId", query.get("biz_order_id"));
				Order order = orders().stream().filter(o -> o.code.equals(code)).findFirst().orElse(null);
				send(ex, 200, "text/html", order == null ? "<html><body><p>没有找到该订单</p></body></html>" : detailPage(base(ex), order));
				break;
			default:
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private void login(HttpExchange ex) throws IOException {
		Map<String, String> form = decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset(ex));
		String token = cookies(ex).get("_tb_token_");
		if (token == null || !token.equals(form.get("_tb_token_")) || !seller.equals(form.get("TPL_username"))
				|| !password.equals(form.get("TPL_password"))) {
			send(ex, 200, "text/html", loginPage(token, "您输入的密码和账户名不匹配，请重新输入。"));
			return;
		}
		String session = UUID.randomUUID().toString();
		sessions.add(session);
		String nick = URLEncoder.encode(seller, StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Set-Cookie", "cookie2=" + session + "; Path=/");
		ex.getResponseHeaders().add("Set-Cookie", "tracknick=" + nick + "; Path=/");
		ex.getResponseHeaders().add("Set-Cookie", "_nk_=" + nick + "; Path=/");
		redirect(ex, base(ex) + "/trade/itemlist/list_sold_items.htm");
	}

	/** The orders an export form asks for: recent (last 90 days) or archived ones, by date, buyer and status. */
	private List<Order> select(Map<String, String> f) throws IOException {
		boolean archive = "true".equals(f.get("isArchive"));
		LocalDateTime recent = LocalDate.now().minusDays(89).atStartOfDay();
		DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		List<Order> result = new ArrayList<>();
		for (Order o : orders()) {
			if (archive != o.created.isBefore(recent)) {
				continue;
			}
			if (archive) {
				String year = f.getOrDefault("_fmt.q._0.bizorde", "0");
				if (!"0".equals(year) && (o.created.getYear() != Integer.parseInt(year)
						|| o.created.getMonthValue() < Integer.parseInt(f.get("_fmt.q._0.bizorder"))
						|| o.created.getMonthValue() > Integer.parseInt(f.get("_fmt.q._0.bizorderm")))) {
					continue;
				}
			} else {
				String from = f.getOrDefault("_fmt.q._0.bi", ""), to = f.getOrDefault("_fmt.q._0.bizo", "");
				if (!from.isEmpty() && o.created.isBefore(LocalDateTime.parse(from + " " + f.get("_fmt.q._0.biz"), time))
						|| !to.isEmpty() && !o.created.isBefore(LocalDateTime.parse(to + " " + f.get("_fmt.q._0.bizor"), time))) {
					continue;
				}
			}
			String buyer = f.getOrDefault("_fmt.q._0.b", ""), status = f.getOrDefault("_fmt.q._0.au", "ALL");
			if ((buyer.isEmpty() || buyer.equals(o.nick)) && ("ALL".equals(status) || status.equals(o.status))) {
				result.add(o);
			}
		}
		return result;
	}

	public String loginPage(String token, String error) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\"><title>淘宝网 - 会员登录</title></head>"
				+ "<body><div class=\"login-box\"><form method=\"post\" action=\"/member/login.jhtml\">"
				+ "<p class=\"error\">" + esc(error) + "</p><input type=\"hidden\" name=\"_tb_token_\" value=\"" + esc(token) + "\">"
				+ "<p>会员名 <input name=\"TPL_username\"></p><p>密码 <input type=\"password\" name=\"TPL_password\"></p>"
				+ "<p><button type=\"submit\">登录</button></p></form></div></body></html>";
	}

	public String soldItemsPage(String base, int page) throws IOException {
		LocalDateTime recent = LocalDate.now().minusDays(89).atStartOfDay();
		List<Order> list = orders().stream().filter(o -> !o.created.isBefore(recent))
				.sorted(Comparator.comparing((Order o) -> o.created).reversed()).collect(Collectors.toList());
		StringBuilder b = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">"
				+ "<title>已卖出的宝贝</title><script>function changePage(n){location.href='" + base
				+ "/trade/itemlist/list_sold_items.htm?page='+n;}</script></head><body id=\"list-sold-items\">"
				+ "<form name=\"queryConditionForm\" method=\"post\" action=\"" + base + "/trade/itemlist/list_sold_items.htm\">"
				+ "<input type=\"hidden\" name=\"user_type\" value=\"1\"><input type=\"hidden\" name=\"isOwnOfficialShop\" value=\"false\">"
				+ "<input type=\"hidden\" name=\"sellerNumID\" value=\"" + getSellerNumId() + "\"></form><table class=\"order-list\">");
		for (Order o : list.subList(Math.min((page - 1) * PAGE_SIZE, list.size()), Math.min(page * PAGE_SIZE, list.size()))) {
			b.append("<tr><td>").append(o.code).append("</td><td>").append(esc(o.nick)).append("</td><td>")
					.append(o.created.format(ShopOrders.TIME)).append("</td><td>").append(ShopOrders.STATUS.get(o.status)[0])
					.append("</td><td>").append(o.total()).append("</td><td><a class=\"detail-link\" href=\"").append(base)
					.append("/trade/detail/trade_item_detail.htm?bizOrderId=").append(o.code).append("\">详情</a></td></tr>");
		}
		b.append("</table><ul class=\"page-nav inline-block\"><li class=\"curr-page\"><a onclick=\"changePage('").append(page)
				.append("')\">").append(page).append("</a></li>");
		if (page * PAGE_SIZE < list.size()) {
			b.append("<li class=\"next-page\"><a onclick=\"changePage('").append(page + 1).append("')\">下一页</a></li>");
		}
		return b.append("</ul></body></html>").toString();
	}

	private String exportPage(String base, int id) {
		List<Order> export = exports.get(id);
		String links = export == null || export.isEmpty() ? ""
				: "<p>共" + export.size() + "笔订单</p><a title=\"下载订单报表\" href=\"" + base + "/export/orders.csv?id=" + id
						+ "\">下载订单报表</a> <a title=\"下载宝贝报表\" href=\"" + base + "/export/items.csv?id=" + id + "\">下载宝贝报表</a>";
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\"></head><body>"
				+ "<div id=\"batch-export-wrapper\">" + links + "</div></body></html>";
	}

	public String ordersCsv(List<Order> export) {
		StringBuilder b = new StringBuilder(csv("订单编号", "买家会员名", "买家支付宝账号", "买家应付货款", "买家应付邮费", "买家支付积分", "总金额",
				"返点积分", "买家实际支付金额", "买家实际支付积分", "订单状态", "买家留言", "收货人姓名", "收货地址", "运送方式", "联系电话", "联系手机",
				"订单创建时间", "订单付款时间", "宝贝标题", "宝贝种类", "物流单号", "物流公司", "订单备注", "宝贝总数量", "店铺Id", "店铺名称"));
		for (Order o : export) {
			boolean shipped = "SEND".equals(o.status) || "SUCCESS".equals(o.status);
			b.append(csv(o.code, o.nick, o.alipay, o.goods().toString(), o.postage.toString(), "0", o.total().toString(), "0",
					o.paid == null ? "0.00" : o.total().toString(), "0", ShopOrders.STATUS.get(o.status)[0], o.notes, o.name,
					o.address + "(" + o.zip + ")", "快递", "'" + o.phone, "'" + o.mobile, o.created.format(ShopOrders.TIME),
					o.paid == null ? "" : o.paid.format(ShopOrders.TIME),
					o.lines.stream().map(l -> l.title).collect(Collectors.joining(",")), String.valueOf(o.lines.size()),
					shipped ? "YT" + o.code.substring(6) : "", shipped ? "圆通速递" : "", o.remark,
					String.valueOf(o.lines.stream().mapToInt(l -> l.qty).sum()), getSellerNumId(), seller + "的小店"));
		}
		return b.toString();
	}

	public String linesCsv(List<Order> export) {
		StringBuilder b = new StringBuilder(csv("order", "title", "price", "quantity", "ext", "sku", "combo", "comments", "status", "outer"));
		for (Order o : export) {
			for (Line l : o.lines) {
				b.append(csv(o.code, l.title, l.price.toString(), String.valueOf(l.qty), "", l.sku, "", "",
						ShopOrders.STATUS.get(o.status)[0], l.outerId));
			}
		}
		return b.toString();
	}

	public String detailPage(String base, Order o) {
		StringBuilder b = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">"
				+ "<title>交易详情</title></head><body id=\"trade-order-detail\">");
		b.append("<div class=\"box order-dashboard\"><div class=\"trade-status\"><span class=\"wait\">")
				.append(ShopOrders.STATUS.get(o.status)[1]).append("</span></div><div class=\"bz\"><span>备注：</span>")
				.append(esc(o.remark)).append("</div></div>");
		b.append("<div class=\"info-box order-info\"><table><tbody class=\"contact-info\"><tr><td><span class=\"nickname\">")
				.append(esc(o.nick)).append("</span> <span class=\"name\">").append(esc(o.name)).append("</span> <span class=\"city\">")
				.append(esc(o.city())).append("</span> <span class=\"tel\">").append(esc(o.mobile)).append("</span> <a class=\"mail\" href=\"mailto:")
				.append(esc(o.alipay)).append("\">").append(esc(o.alipay)).append("</a> <a class=\"alipay\" href=\"mailto:")
				.append(esc(o.alipay)).append("\">").append(esc(o.alipay)).append("</a></td></tr></tbody><tbody class=\"order\">");
		boolean first = true;
		for (Line l : o.lines) {
			b.append("<tr class=\"order-item\"><td class=\"item\"><a hidefocus=\"true\" href=\"").append(base)
					.append("/item.htm?id=").append(esc(l.outerId)).append("\"><img src=\"").append(base).append("/pic.jpg\"></a><a href=\"")
					.append(base).append("/item.htm?id=").append(esc(l.outerId)).append("\">").append(esc(l.title))
					.append("</a></td><td class=\"sku\"><div class=\"props\">");
			for (String prop : l.sku.split(",")) {
				b.append("<span>").append(esc(prop)).append("</span>");
			}
			b.append("</div></td><td class=\"status\">").append(ShopOrders.STATUS.get(o.status)[0]).append("</td><td class=\"price\">")
					.append(l.price).append("</td><td class=\"num\">").append(l.qty).append("</td><td class=\"discount\">");
			if (l.discount.signum() != 0) {
				b.append("<ul><li>卖家优惠：").append(l.discount).append("元</li></ul>");
			}
			b.append("</td>");
			if (first) {
				b.append("<td class=\"order-price\" rowspan=\"").append(o.lines.size()).append("\">").append(o.goods())
						.append("</td><td class=\"post-fee\" rowspan=\"").append(o.lines.size()).append("\">(快递:<span>")
						.append(o.postage).append("</span>)");
				if ("COD_BUYER_CONFIRMED".equals(o.status)) {
					b.append("服务费:<span>0.00</span>");
				}
				b.append("</td>");
				first = false;
			}
			b.append("</tr>");
		}
		b.append("<tr class=\"order-ft\"><td colspan=\"8\">实收款：<div class=\"get-money\">").append(o.total())
				.append("</div></td></tr></tbody><tbody class=\"misc-info\"><tr><td>订单编号：<span class=\"order-num\">").append(o.code)
				.append("</span></td><td>支付宝交易号：<span class=\"alilay-num\">").append(o.paymentCode())
				.append("</span></td><td>成交时间：<span class=\"trade-time\">").append(o.created.format(ShopOrders.TIME)).append("</span></td>");
		if (o.paid != null) {
			b.append("<td>付款时间：<span class=\"pay-time\">").append(o.paid.format(ShopOrders.TIME)).append("</span></td>");
		}
		if (o.confirmed() != null) {
			b.append("<td>确认时间：<span class=\"confirm-time\">").append(o.confirmed().format(ShopOrders.TIME)).append("</span></td>");
		}
		b.append("</tr></tbody></table></div><div class=\"info-box address-and-logistics-info\"><table class=\"simple-list logistics-info\">")
				.append("<tr><th>收货地址：</th><td>").append(esc(String.join("，", o.name, o.mobile, o.phone, o.address, o.zip)))
				.append("</td></tr><tr><th>买家留言：</th><td>").append(esc(o.notes)).append("</td></tr></table></div></body></html>");
		return b.toString();
	}

	private static String csv(String... cells) {
		return "\"" + java.util.Arrays.stream(cells).map(c -> c.replace("\"", "\"\"")).collect(Collectors.joining("\",\"")) + "\"\r\n";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	private static Charset charset(HttpExchange ex) {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int at = type.toLowerCase().indexOf("charset=");
		return at < 0 ? GBK : Charset.forName(type.substring(at + 8).trim());
	}

	private static Map<String, String> decode(String encoded, Charset charset) {
		Map<String, String> map = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		return map;
	}

	private static Map<String, String> cookies(HttpExchange ex) {
		Map<String, String> map = new HashMap<>();
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String c : header.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0) {
					map.put(c.substring(0, eq).trim().replace("$", ""), c.substring(eq + 1).trim().replace("\"", ""));
				}
			}
		}
		return map;
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(GBK);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=GBK");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
