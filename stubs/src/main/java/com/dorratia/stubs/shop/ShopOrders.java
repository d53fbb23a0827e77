/*
 * Orders of the stand-in Taobao shop (see ShopServer): read from an orders file or generated from a
 * seed. An orders file is UTF-8, one order per line, '#' starts a comment, 15 tab-separated columns:
 *   code status created paid nick alipay name mobile phone address zip postage notes remark items
 * status is a name of ShopOrders.STATUS (NOT_PAID, PAID, COD_BUYER_CONFIRMED, SEND, SUCCESS, DROP,
 * REFUNDING); created/paid are yyyy-MM-dd HH:mm:ss (paid empty: not paid); address is
 * "province city district street"; items are title|sku|price|qty|discount|outerId joined by ';'
 * (sku: "颜色：白色,尺码：L").
 */
package com.dorratia.stubs.shop;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class ShopOrders {

	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** The shop's status texts by status name: {in the exported CSV, on the detail page}. */
	public static final Map<String, String[]> STATUS = new LinkedHashMap<>();
	static {
		STATUS.put("NOT_PAID", new String[] { "等待买家付款", "宝贝已买下，等待付款。" });
		STATUS.put("PAID", new String[] { "买家已付款，等待卖家发货", "买家已付款，等待卖家发货" });
		STATUS.put("COD_BUYER_CONFIRMED", new String[] { "买家已确认，等待卖家发货", "买家已确认，等待卖家发货" });
		STATUS.put("SEND", new String[] { "卖家已发货，等待买家确认", "卖家已发货，等待买家确认" });
		STATUS.put("SUCCESS", new String[] { "交易成功", "交易成功" });
		STATUS.put("DROP", new String[] { "交易关闭", "交易关闭" });
		STATUS.put("REFUNDING", new String[] { "退款中的订单", "退款中的订单" });
	}

	public static class Line {
		public String title, sku, outerId;
		public BigDecimal price, discount;
		public int qty;

		public BigDecimal amount() {
			return price.multiply(BigDecimal.valueOf(qty)).subtract(discount);
		}
	}

	public static class Order {
		public String code, status, nick, alipay, name, mobile, phone, address, zip, notes, remark;
		public LocalDateTime created, paid;
		public BigDecimal postage;
		public List<Line> lines = new ArrayList<>();

		public BigDecimal goods() {
			BigDecimal sum = BigDecimal.ZERO;
			for (Line l : lines) {
				sum = sum.add(l.amount());
			}
			return sum;
		}

		public BigDecimal total() {
			return goods().add(postage);
		}

		/** Alipay trade number: given once the order is paid. */
		public String paymentCode() {
			return paid == null ? "" : "2" + code;
		}

		/** The buyer confirms receipt three days after paying a successful trade. */
		public LocalDateTime confirmed() {
			return "SUCCESS".equals(status) && paid != null ? paid.plusDays(3) : null;
		}

		public String city() {
			String[] parts = address.split(" ");
			return parts.length > 1 ? parts[1] : "";
		}
	}

	public static List<Order> read(Path file) throws IOException {
		List<Order> orders = new ArrayList<>();
		for (String row : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (row.isBlank() || row.startsWith("#")) {
				continue;
			}
			String[] c = row.split("\t", -1);
			Order o = new Order();
			o.code = c[0].trim();
			o.status = c[1].trim();
			o.created = LocalDateTime.parse(c[2].trim(), TIME);
			o.paid = c[3].isBlank() ? null : LocalDateTime.parse(c[3].trim(), TIME);
			o.nick = c[4];
			o.alipay = c[5];
			o.name = c[6];
			o.mobile = c[7];
			o.phone = c[8];
			o.address = c[9];
			o.zip = c[10];
			o.postage = new BigDecimal(c[11].trim());
			o.notes = c[12];
			o.remark = c[13];
			for (String item : c[14].split(";")) {
				String[] f = item.split("\\|", -1);
				Line l = new Line();
				l.title = f[0];
				l.sku = f[1];
				l.price = new BigDecimal(f[2].trim());
				l.qty = Integer.parseInt(f[3].trim());
				l.discount = new BigDecimal(f[4].trim());
				l.outerId = f[5];
				o.lines.add(l);
			}
			orders.add(o);
		}
		return orders;
	}

	private static final String[] NAMES = { "张伟", "王芳", "李娜", "刘洋", "陈静", "杨磊", "赵敏", "黄强" };
	private static final String[] NICKS = { "小鱼儿88", "快乐的猫", "sunny_day", "蓝色天空", "阿杰2010", "momo", "清风明月", "大白兔" };
	private static final String[][] PLACES = { { "浙江省 杭州市 西湖区 文三路100号", "310000" },
			{ "广东省 深圳市 南山区 科技园路8号", "518000" }, { "北京 北京市 海淀区 中关村大街1号", "100080" },
			{ "上海 上海市 浦东新区 世纪大道200号", "200120" }, { "江苏省 南京市 鼓楼区 中山路18号", "210008" },
			{ "四川省 成都市 武侯区 人民南路四段9号", "610041" } };
	private static final String[][] GOODS = { { "纯棉短袖T恤", "颜色：白色,尺码：L", "59.00", "TX-001" },
			{ "修身牛仔裤", "颜色：深蓝,尺码：30", "129.00", "NZ-002" }, { "经典帆布鞋", "颜色：黑色,尺码：40", "89.50", "FB-003" },
			{ "棒球帽", "颜色：红色", "35.00", "BQ-004" }, { "双肩背包", "颜色：灰色", "158.00", "BB-005" },
			{ "羊毛围巾", "颜色：驼色", "79.90", "WJ-006" } };
	private static final String[] STATUSES = { "NOT_PAID", "PAID", "PAID", "SEND", "SUCCESS", "DROP", "REFUNDING" };

	/**
	 * Generates count orders from seed, created within the last ten days before now.
	 */
	public static List<Order> generate(long seed, int count) {
		Random random = new Random(seed);
		List<Order> orders = new ArrayList<>();
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
		for (int i = 1; i <= count; i++) {
			orders.add(generate(random, seed, i, now.minusMinutes(random.nextInt(10 * 24 * 60))));
		}
		return orders;
	}

	/**
	 * One generated order number n of seed, created at the given time.
	 */
	public static Order generate(Random random, long seed, int n, LocalDateTime created) {
		Order o = new Order();
		o.code = String.valueOf(2012000000000000L + seed * 10000 + n);
		o.status = STATUSES[random.nextInt(STATUSES.length)];
		o.created = created;
		o.paid = "NOT_PAID".equals(o.status) || "DROP".equals(o.status) ? null
				: created.plusMinutes(1 + random.nextInt(60));
		int who = random.nextInt(NAMES.length);
		o.nick = NICKS[who];
		o.name = NAMES[who];
		o.alipay = "buyer" + (who + 1) + "@example.com";
		o.mobile = "13" + String.format("%09d", random.nextInt(1000000000));
		o.phone = "0571-8" + String.format("%07d", random.nextInt(10000000));
		String[] place = PLACES[random.nextInt(PLACES.length)];
		o.address = place[0];
		o.zip = place[1];
		o.postage = new BigDecimal(new String[] { "0.00", "8.00", "10.00", "12.00" }[random.nextInt(4)]);
		o.notes = random.nextBoolean() ? "请尽快发货" : "";
		o.remark = random.nextInt(3) == 0 ? "老顾客" : "";
		for (int k = 1 + random.nextInt(3); k > 0; k--) {
			String[] g = GOODS[random.nextInt(GOODS.length)];
			Line l = new Line();
			l.title = g[0];
			l.sku = g[1];
			l.price = new BigDecimal(g[2]);
			l.qty = 1 + random.nextInt(3);
			l.discount = new BigDecimal(random.nextInt(4) == 0 ? "5.00" : "0.00");
			l.outerId = g[3];
			if (o.lines.stream().noneMatch(x -> x.title.equals(l.title))) {
				o.lines.add(l);
			}
		}
		return o;
	}
}
