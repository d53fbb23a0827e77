/*
 * Parses the HTML of a Taobao sold-order detail page into a TaobaoOrderData. parse builds an
 * htmlparser Parser whose node factory also produces ExtTableTag and TableBody nodes. It selects
 * the three top-level blocks by div class and hands each block to its own parser. Those parsers
 * select nested divs, tables, rows, cells and spans by class and write straight onto the one
 * orderData object. The payment method lives in a static field that parse resets and parsePostFee
 * may switch to cash on delivery, which is why parse is synchronized. Once every block is read,
 * parse sets the payment method and runs the totals; it returns null when no block matched or
 * parsing threw.
 */
package com.dorratia.ecm.sci.taobao.internal.core.html;

import com.dorratia.core.string.StringParser;
import com.dorratia.core.string.StringUtil;
import com.dorratia.core.time.UDateUtils;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.extmodels.taobao.OrderItem;
import com.dorratia.ecm.extmodels.taobao.TaobaoOrderData;
import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.geography.PlainLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.zlib.ext.htmlparser.filters.NodeClassWithAttributeFilter;
import com.dorratia.zlib.ext.htmlparser.tags.ExtTableTag;
import com.dorratia.zlib.ext.htmlparser.tags.TableBody;
import com.dorratia.zlib.ext.htmlparser.utils.HtmlParserUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.PrototypicalNodeFactory;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.Bullet;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.Span;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableHeader;
import org.htmlparser.tags.TableRow;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.util.ParserUtils;
import org.htmlparser.util.SimpleNodeIterator;

/**
 * All members are static; the only state kept across method calls is payMethod, which a single
 * parse call owns while it holds the class lock.
 */
public class TaobaoOrderParser
{
	/**
	 * 默认没有服务费的付款方式是支付宝担保交易。
	 * 子程序在找到服务费的提示文字时会将其设为货到付款。
	 */
	private static PaymentMethod payMethod;
	
	
	/**
	 * 解析淘宝服务器端“从已卖出的宝贝中获取订单详情”功能对应的页面HTML代码，
	 * 提取相关的交易订单信息。
	 * <br>
	 * 注意：
	 * <p>
	 * 解析交易订单时catch了ParserException，如果解析不成功就返回null。
	 *
	 * @param sOrderDetailHtml 网页源代码
	 * @return 如果返回 null, 表示解析失败
	 */
	public static synchronized TaobaoOrderData parse(String sOrderDetailHtml)
	{
		TaobaoOrderData orderData = new TaobaoOrderData();
		// The static field keeps its value between calls, so it is reset here; otherwise a COD
		// order would leave COD set for the next page parsed.
		payMethod = PaymentMethod.SECURED_PAY;
		Parser parser = new Parser();
		boolean parseOk = false;
		
		try
		{
			parser.setInputHTML(sOrderDetailHtml);
			// Registering these tags makes the parser build ExtTableTag and TableBody nodes, which
			// the class-based filters in parseInfoBox and parseAddressBlock select on.
			PrototypicalNodeFactory factory = new PrototypicalNodeFactory();
			factory.registerTag(new ExtTableTag());
			factory.registerTag(new TableBody());
			parser.setNodeFactory(factory);

			// 开头的状态代码区
			NodeFilter status_hd = new NodeClassWithAttributeFilter(Div.class,"class","box order-dashboard");

			// 订单信息区
			NodeFilter info_hd = new NodeClassWithAttributeFilter(Div.class,"class","info-box order-info");
			 
			// 地址区
			NodeFilter addr_hd = new NodeClassWithAttributeFilter(Div.class,"class","info-box address-and-logistics-info");

			NodeFilter[] arFilters =
			{ status_hd, info_hd, addr_hd };
			OrFilter mainFilter = new OrFilter(arFilters);
			
			// Matches come from the whole document, nested ones included. If a block appears
			// twice, it is parsed twice and the later values overwrite the earlier ones.
			NodeList topNodeList = parser.extractAllNodesThatMatch(mainFilter);
			
			for(int i=0; i<topNodeList.size(); i++)
			{
				Div topDiv = (Div)topNodeList.elementAt(i);
				// The trimmed class must equal one of the three strings, ignoring case. A div the
				// filter matched with any other class text falls through all branches and leaves
				// parseOk unchanged.
				String sClass = topDiv.getAttribute("class").trim();
				if(StringUtil.equalsIgnoreCase("box order-dashboard",sClass))
				{
					parseStatusBlock(topDiv, orderData);
					// parseOk only records that a block was found. It is set even if the block
					// parser extracted nothing.
					parseOk = true;
				}
				else if(StringUtil.equalsIgnoreCase("info-box order-info",sClass))
				{
					parseInfoBox(topDiv, orderData);
					parseOk = true;
				}
				else if(StringUtil.equalsIgnoreCase("info-box address-and-logistics-info",sClass))
				{
					parseAddressBlock(topDiv, orderData);
					parseOk = true;
				}
			}
			
			if(parseOk)
			{
				// payMethod now holds COD if any post-fee column seen during this call contained
				// the service-fee text; otherwise it holds SECURED_PAY.
				orderData.setPaymentMethod(payMethod);
				
				// An items total read from an "order-price" column takes priority. It is computed
				// from the items only when no such column set it.
				if(orderData.getItemsTotal()==null)
					orderData.calculateItemsTotal();
				
				// These run only after every block has been parsed, so they see all items, postage
				// and totals that the block parsers stored.
				orderData.calculateTotalAmount();
				orderData.calculateDiscountAmount();
				return orderData;
			}
			else
			{
				return null;
			}
		}
		catch(ParserException ex)
		{
			// A parser failure gives the same null as a page with none of the three blocks, so
			// callers cannot tell the two cases apart.
			return null;
		}
	}
	
	
	/**
	 * 解析状态代码区，包括状态代码和备注等
	 */
	private static void parseStatusBlock(Div topDiv, TaobaoOrderData orderData)
	{
		// getChildren is null for a div with no content, and the block is then skipped.
		NodeList nlist = topDiv.getChildren();
		if(nlist==null)
			return;
		
		// trade-status
		NodeFilter nfStatusBlock = new NodeClassWithAttributeFilter(Div.class,"class","trade-status");
		NodeFilter nfRemarkBlock = new NodeClassWithAttributeFilter(Div.class,"class","bz");
		
		NodeFilter[] arFilters =
		{ nfStatusBlock, nfRemarkBlock };
		OrFilter statusFilter = new OrFilter(arFilters);
		// The search is recursive, so status and remark divs are found at any depth within the
		// dashboard.
		NodeList nodesList = nlist.extractAllNodesThatMatch(statusFilter, true);
		
		boolean statusOk = false;
		boolean remarkOk = false;
		// The loop stops once both kinds are found. Only the first div of each class is used, and
		// later duplicates are ignored.
		for(int i=0; i<nodesList.size() && (!statusOk || !remarkOk) ; i++)
		{
			Div targetDiv = (Div)nodesList.elementAt(i);
			String sClass = targetDiv.getAttribute("class").trim();
		
			if(StringUtil.equalsIgnoreCase(sClass, "trade-status"))
			{
				if(!statusOk)
				{
					String statusStr = extractWaitText(targetDiv);
					orderData.setStatusDescription(statusStr);
					statusOk = true;
				}
			}
			else if(StringUtil.equalsIgnoreCase(sClass, "bz"))
			{
				if(!remarkOk)
				{
					String remarkStr = extractRemark(targetDiv);
					orderData.setRemark(remarkStr);
					remarkOk = true;
				}
			}
		}

	}
	
	/**
	 * 解析订单信息区，包括联系人、商品条目和时间
	 */
	private static void parseInfoBox(Div topDiv, TaobaoOrderData orderData)
	{
		// Same pattern as parseStatusBlock, but over TableBody nodes, and with no early exit.
		NodeList nlist = topDiv.getChildren();

		if(nlist==null)
			return;
		
		// contact-info,
		NodeFilter nfContactTable = new NodeClassWithAttributeFilter(TableBody.class,"class","contact-info");
		NodeFilter nfOrderTable = new NodeClassWithAttributeFilter(TableBody.class,"class","order");
		NodeFilter nfTimeTable = new NodeClassWithAttributeFilter(TableBody.class,"class","misc-info");
		
		NodeFilter[] arfilters =
		{ nfContactTable, nfOrderTable, nfTimeTable };
		
		OrFilter infoFilter = new OrFilter(arfilters);
		NodeList nodesList = nlist.extractAllNodesThatMatch(infoFilter, true);

		// Every matching table is dispatched. Several "order" tables each add their items, while
		// later contact or misc tables overwrite earlier values.
		for(int i=0; i<nodesList.size(); i++)
		{
			TableBody targetTable = (TableBody)nodesList.elementAt(i);
			String sClass = targetTable.getAttribute("class").trim();

			if(StringUtil.equalsIgnoreCase("contact-info", sClass))
			{
				parseContactInfo(targetTable, orderData);
			}
			else if(StringUtil.equalsIgnoreCase("order", sClass))
			{
				parseOrderItems(targetTable, orderData);
			}
			else if(StringUtil.equalsIgnoreCase("misc-info", sClass))
			{
				parseOrderTimes(targetTable, orderData);
			}
		}
	}
	
	/**
	 * 解析地址区
	 */
	private static void parseAddressBlock(Div topDiv, TaobaoOrderData orderData)
	{
		NodeList nlist = topDiv.getChildren();
		if(nlist==null)
			return;

		NodeFilter nfAddressTable = new NodeClassWithAttributeFilter(ExtTableTag.class,"class","simple-list logistics-info");
		// Only the first "simple-list logistics-info" table is read; any others are ignored.
		NodeList nodesList = nlist.extractAllNodesThatMatch(nfAddressTable, true);
		if(nodesList.size()==0)
			return;
		
		ExtTableTag addressTable = (ExtTableTag)nodesList.elementAt(0);
		TableRow[] rows = addressTable.getRows();
		for(int i=0; i<rows.length; i++)
		{
			TableHeader[] headers = rows[i].getHeaders();
			// Rows without a th cell are skipped. The header is matched by substring, so extra
			// text such as a trailing colon still matches.
			if(headers.length==0)
				continue;

			String headerName = headers[0].toPlainTextString();
			if(StringUtil.contains(headerName, "买家留言"))
			{
				String buyerMessage = extractBuyerMessage(rows[i]);
				orderData.setBuyerNotes(buyerMessage);
			}
			else if(StringUtil.contains(headerName, "收货地址"))
			{
				// This may store null when the row has no td cell or the address splits into fewer
				// than four comma parts.
				ShipmentLocation address = parseShipmentLocation(rows[i]);
				orderData.setShipmentLocation(address);
			}
		}
	}
	
	
	
	private static String extractWaitText(Div statusBlock)
	{
		if(statusBlock.getChildren()==null)
			return null;

		String statusText = null;
		// children() walks direct children only, so a "wait" span nested deeper is not found. The
		// first matching span wins, and null is returned if none matches.
		SimpleNodeIterator snIterator = statusBlock.children();
		while(snIterator.hasMoreNodes())
		{
			Node nextNode = snIterator.nextNode();
			if(!(nextNode instanceof Span))
				continue;
			
			Span spanTag = (Span)nextNode;
			Attribute attClass = spanTag.getAttributeEx("class");
			if(attClass==null)
				continue;

			String attValue = attClass.getValue();
			// The raw attribute value is compared without trimming, unlike the other class checks
			// in this class.
			if(StringUtil.equalsIgnoreCase("wait", attValue))
			{
				statusText = spanTag.toPlainTextString();
				if(statusText!=null)
					statusText = statusText.trim();
				break;
			}
		}

		return statusText;
	}
	
	
	/**
	 * 提取备注文字
	 *
	 * @param remarkDiv
	 * @return
	 */
	private static String extractRemark(Div remarkDiv)
	{
		String remarkText = null;

		// The false flag limits the search to direct children, so the last text node written
		// directly in the div is used and text inside nested tags is skipped.
		NodeList fList = remarkDiv.searchFor(TextNode.class,false);
		// 取最后一个文本节点作为备注
		if(fList.size()>0)
		{
			TextNode plainText = (TextNode)fList.elementAt(fList.size()-1);
			remarkText = plainText.toPlainTextString();
			if(remarkText!=null)
				remarkText = StringUtil.removeTrailingLineCharacters(remarkText, true);
		}
		
		return remarkText;
	}
	

	/**
	 * 提取买家留言
	 *
	 * @param messageRow
	 * @return
	 */
	private static String extractBuyerMessage(TableRow messageRow)
	{
		String buyerMsg = null;
		Node onCol = null;

		TableColumn[] columns = messageRow.getColumns();
		if(columns.length==0)
			return null;
		
		// Only the first td of the row is read, as plain text with its tags stripped.
		buyerMsg = columns[0].toPlainTextString();
		if(buyerMsg!=null)
			buyerMsg = StringUtil.removeTrailingLineCharacters(buyerMsg, true);

		return buyerMsg;
	}

	private static ShipmentLocation parseShipmentLocation(TableRow addressRow)
	{
		TableColumn[] columns = addressRow.getColumns();
		if(columns.length==0)
			return null;
		String addressText = columns[0].toPlainTextString();
		if(addressText!=null)
			addressText = StringUtil.removeLineCharacters(addressText);
		ShipmentLocation sl = new ShipmentLocation();
		sl.setAddress(new PlainLocation());
		
		// 收货人， 手机号码， 固定电话
		String[] parts = StringParser.parseDelimitedList(addressText,"，","\\");
		int partsCount = parts.length;
		// With fewer than four parts the location built above is dropped and null is returned.
		// With exactly four, part 3 is both the last part and the zip candidate, so the address
		// buffer stays empty unless that part is not all digits.
		if(partsCount<4)
		{
			//地址信息不齐全
			return null;
		}
		final int POST_CODE_INDEX = partsCount - 1;

		StringBuffer addressBuf = new StringBuffer();
		for(int i=0; i<partsCount; i++)
		{
			if(i==0)
			{
				String buyerName = parts[i].trim();
				sl.setContactPerson(buyerName);
			}
			else if(i==1)
			{
				String mobileText = parts[i].trim();
				sl.setMobile(mobileText);
			}
			else if(i==2)
			{
				String phoneText = parts[i].trim();
				sl.setPhone(phoneText);
			}
			else if(i==POST_CODE_INDEX)
			{
				String postCode = parts[POST_CODE_INDEX].trim();
				// Only an all-digit last part becomes the zip code. Anything else is appended to
				// the address text and parsed with it.
				if(StringUtil.isDigitsOnly(postCode))
				{
					sl.getAddress().setZipCode(postCode);
				}
				else
				{
					//地址的最后一部分不是邮编，则当作地址的一部分
					if(addressBuf.length()>0)
						addressBuf.append("，");
					addressBuf.append(postCode);
				}
			}
			else //地址本身部分
			{
				if(addressBuf.length()>0)
					addressBuf.append("，");
				// Middle parts are appended untrimmed and rejoined with the same full-width comma,
				// which restores an address that itself contained that comma.
				addressBuf.append(parts[i]);
			}
		}


		// The boolean result of parseAddressInto is ignored. An address with fewer than four
		// space-separated words leaves the PlainLocation with at most a zip code.
		if(addressBuf.length()>0)
		{
			String addressInfo = addressBuf.toString();
			parseAddressInto(addressInfo, sl.getAddress());
		}

		return sl;
	}


	private static boolean parseAddressInto(String addressData, PlainLocation address)
	{
		// 以空格分隔：省 市 区 详细地址...
		String[] parts = StringParser.parseDelimitedList(addressData," ","\\");
		int partsCount = parts.length;
		
		if(partsCount<4)
		{
			return false;
		}
		
		String provinceName = parts[0].trim();
		String cityName = parts[1].trim();
		String areaName = parts[2].trim();
		
		address.setRegionName(provinceName);
		address.setCityName(cityName);
		address.setDistrictName(areaName);
		
		String streetNo = parts[3].trim();
		if(partsCount>4)
		{
			for(int i=4; i<partsCount; i++)
			{
				// Every word from index 3 on is rejoined with single spaces into the street line.
				streetNo += (" " + parts[i].trim());
			}
		}
		
		address.setAddress2(streetNo);

		return true;
	}

	
	/**
	 * 解析联系人信息
	 *
	 * @param targetTable
	 * @param orderData
	 */
	private static void parseContactInfo(TableBody targetTable, TaobaoOrderData orderData)
	{
		NodeList nlist = targetTable.getChildren();
		if(nlist==null)
			return;
		
		NodeClassFilter nfSpanTag = new NodeClassFilter(Span.class);
		NodeClassFilter nfLinkTag = new NodeClassFilter(LinkTag.class);
		
		NodeFilter[] arFilters =
		{ nfSpanTag, nfLinkTag };
		OrFilter mainFilter = new OrFilter(arFilters);
		// Spans and links are collected at any depth in the contact table and handled in document
		// order. A later span with the same class overwrites an earlier value.
		NodeList nodesList = nlist.extractAllNodesThatMatch(mainFilter, true);
		
		for(int i=0; i<nodesList.size(); i++)
		{
			Node sourceNode = nodesList.elementAt(i);
			
			if(sourceNode instanceof Span)
			{
				Span spanTag = (Span)sourceNode;
				Attribute attClass = spanTag.getAttributeEx("class");
				if(attClass==null)
					continue;
				String spanClass = attClass.getValue().trim();
				// nullToEmpty keeps trim from failing when a span has no plain text, so an empty
				// span stores "".
				String spanText = StringUtil.nullToEmpty(spanTag.toPlainTextString()).trim();
				if(StringUtil.equalsIgnoreCase("nickname",spanClass))
				{
					orderData.setBuyerAccount(spanText);
				}
				else if(StringUtil.equalsIgnoreCase("name",spanClass))
				{
					orderData.setContactName(spanText);
				}
				else if(StringUtil.equalsIgnoreCase("city",spanClass))
				{
					// 城市信息不使用
				}
				else if(StringUtil.equalsIgnoreCase("tel",spanClass))
				{
					orderData.setContactHomePhone(spanText);
				}
			}
			else if(sourceNode instanceof LinkTag)
			{
				LinkTag linkTag = (LinkTag)sourceNode;
				Attribute attClass = linkTag.getAttributeEx("class");
				if(attClass==null)
					continue;
				String linkClass = attClass.getValue().trim();
				if(StringUtil.equalsIgnoreCase("mail",linkClass))
				{
					// 邮件链接不使用
				}
				else if(StringUtil.equalsIgnoreCase("alipay",linkClass))
				{
					// The email field receives the href of the "alipay" link as returned by
					// getLink, not its visible text.
					orderData.setEmail(linkTag.getLink());
				}
			}
		}
	}

	
	
	private static void parseOrderItems(TableBody targetTable, TaobaoOrderData orderData)
	{
		TableRow[] rows = targetTable.getRows();
		
		// Rows without a class are skipped. "order-item" rows each produce at most one item, and
		// an "order-ft" row sets the order total.
		for(int i=0; i<rows.length; i++)
		{
			Attribute attClass = rows[i].getAttributeEx("class");
			if(attClass==null)
				continue;
			
			String rowClass = attClass.getValue().trim();
			
			if(StringUtil.equalsIgnoreCase("order-item", rowClass))
			{
				parseOrderItem(rows[i], orderData);
			}
			else if(StringUtil.equalsIgnoreCase("order-ft", rowClass))
			{
				BigDecimal tradeMoney = parseTradeMoney(rows[i]);
				// This stores null when the footer has no money div or no numeric text.
				orderData.setTotalAmount(tradeMoney);
			}
		}
	}
	
	/**
	 * 从 class 为 get-money（没有时为 trade-money）的 div 中取第一个数字作为交易金额
	 *
	 * @param dataRow
	 * @return
	 */
	private static BigDecimal parseTradeMoney(TableRow dataRow)
	{
		BigDecimal tradeMoney = null;
		// "get-money" is preferred, and "trade-money" is read only when no "get-money" div exists
		// in the row.
		Div moneyDiv = (Div)HtmlParserUtils.getFirstTypeInNode(dataRow,Div.class,"class","get-money");
		if(moneyDiv==null)
		{
			moneyDiv = (Div)HtmlParserUtils.getFirstTypeInNode(dataRow,Div.class,"class","trade-money");
		}
		if(moneyDiv==null)
		{
			return null;
		}
		
		NodeList textList = moneyDiv.searchFor(TextNode.class,true);
		// The first text node at any depth that passes isNumber wins. For example, texts "total:",
		// "128.00" and " yuan" give 128.00.
		for(int k=0; k<textList.size(); k++)
		{
			TextNode tn = (TextNode)textList.elementAt(k);
			String tText = tn.toPlainTextString();
			if(StringUtil.isNumber(tText.trim()))
			{
				tradeMoney = BigDecimalUtil.getBigDecimal(tText.trim());
				break;
			}
		}
		
		return tradeMoney;
	}

	
	/**
	 * 解析订单编号、交易号以及成交、付款、发货时间
	 *
	 * @param targetTable
	 * @param orderData
	 */
	private static void parseOrderTimes(TableBody targetTable, TaobaoOrderData orderData)
	{
		NodeList nlist = targetTable.getChildren();
		if(nlist==null)
			return;

		// 2010-03-13 14:13:30 -> yyyy-MM-dd HH:mm:ss
		final String[] S_DATE_FMT = new String[]{ "yyyy-MM-dd HH:mm:ss" };
		
		//<span class="order-num"
		NodeFilter tableQuery = new NodeClassFilter(Span.class);
		// Every span at any depth is examined. Spans with unknown classes are ignored, and a
		// repeated class overwrites the earlier value.
		NodeList nodesList = nlist.extractAllNodesThatMatch(tableQuery, true);
		for(int i=0; i<nodesList.size(); i++)
		{
			Span spanTag = (Span)nodesList.elementAt(i);
			Attribute attClass = spanTag.getAttributeEx("class");
			if(attClass==null)
				continue;
			
			String spanClass = attClass.getValue().trim();
			String spanText = StringUtil.nullToEmpty(spanTag.toPlainTextString()).trim();
			if(StringUtil.equalsIgnoreCase("order-num",spanClass))
			{
				orderData.setOrderCode(spanText);
			}
			else if(StringUtil.equalsIgnoreCase("alilay-num",spanClass))
			{
				orderData.setPaymentCode(spanText);
			}
			else if(StringUtil.equalsIgnoreCase("trade-time",spanClass))
			{
				Date tradeTime = null;
				try
				{
					tradeTime = UDateUtils.parseDate(spanText, S_DATE_FMT);
				}
				catch(ParseException ex)
				{
					// A time that does not match the pattern is stored as null instead of aborting
					// the parse.
					tradeTime = null;
				}
				orderData.setCreateTime(tradeTime);
			}
			else if(StringUtil.equalsIgnoreCase("pay-time",spanClass))
			{
				Date payTime = null;
				try
				{
					payTime = UDateUtils.parseDate(spanText, S_DATE_FMT);
				}
				catch(ParseException ex)
				{
					payTime = null;
				}
				orderData.setPayTime(payTime);
			}
			else if(StringUtil.equalsIgnoreCase("confirm-time",spanClass))
			{
				Date buyerConfirmTime = null;
				try
				{
					buyerConfirmTime = UDateUtils.parseDate(spanText, S_DATE_FMT);
				}
				catch(ParseException ex)
				{
					buyerConfirmTime = null;
				}
				orderData.setBuyerConfirmTime(buyerConfirmTime);
			}
		}
	}
	
	
	/**
	 * 解析一条商品条目
	 *
	 * @param orderItemRow
	 * @param orderData
	 */
	private static void parseOrderItem(TableRow orderItemRow, TaobaoOrderData orderData)
	{
		TableColumn[] columns = orderItemRow.getColumns();
		if(columns==null)
			return;
		
		OrderItem anOrderItem = new OrderItem();
		// hasData keeps a row that only carries order-price or post-fee cells from adding an empty
		// item, since those cells write to order-level fields.
		boolean hasData = false;
		
		for(int i=0; i<columns.length; i++)
		{
			Attribute attClass = columns[i].getAttributeEx("class");
			if(attClass==null)
				continue;
			
			String colClass = attClass.getValue().trim();
			
			if(StringUtil.equalsIgnoreCase("item", colClass))
			{
				// Links carrying a hidefocus attribute are skipped. The trimmed text of the first
				// other link becomes the title.
				Node[] arNodes = ParserUtils.findTypeInNode(columns[i], LinkTag.class);
				for(int k=0; k<arNodes.length; k++)
				{
					LinkTag linkItem = (LinkTag)arNodes[k];
					Attribute attHidefocus = linkItem.getAttributeEx("hidefocus");
					if(attHidefocus!=null)
					{
						continue; // 同一个item有两个href
					}
					String itemTitle = linkItem.toPlainTextString().trim();
					anOrderItem.setItemTitle(itemTitle);
					hasData = true;
					break;
				}
			}
			else if(StringUtil.equalsIgnoreCase("sku", colClass))
			{
				String skuInfo = null;
				// The SKU text comes from the first "props" div. Without one, the item keeps no
				// SKU and hasData is not set by this cell.
				Node anyDiv = HtmlParserUtils.getFirstTypeInNode(columns[i], Div.class, "class", "props");
				if(anyDiv!=null)
				{
					skuInfo = extractSpanTexts((Div)anyDiv);
					anOrderItem.setSkuProperties(skuInfo);
					hasData = true;
				}
			}
			else if(StringUtil.equalsIgnoreCase("status", colClass))
			{
				// 商品条目的状态不使用
			}
			else if(StringUtil.equalsIgnoreCase("price", colClass))
			{
				// trimButDigits keeps only digits and the dot, so a cell such as "¥12.50" becomes
				// "12.50" before conversion.
				anOrderItem.setUnitPrice(BigDecimalUtil.getBigDecimal(ParserUtils.trimButDigits(columns[i].toPlainTextString(), ".")));
				hasData = true;
			}
			else if(StringUtil.equalsIgnoreCase("num", colClass))
			{
				anOrderItem.setQuantity(BigDecimalUtil.getBigDecimal(ParserUtils.trimButDigits(columns[i].toPlainTextString(), ".")));
				hasData = true;
			}
			else if(StringUtil.equalsIgnoreCase("discount", colClass))
			{
				BigDecimal sellerDiscount = parseSellerDiscount(columns[i]);
				anOrderItem.setDiscount(sellerDiscount);
				hasData = true;
			}
			else if(StringUtil.equalsIgnoreCase("order-price", colClass))
			{
				// These two cells write order-level values. If several item rows carry them, the
				// last row read wins.
				BigDecimal itemsTotal = parseOrderPrice(columns[i]);
				orderData.setItemsTotal(itemsTotal);
			}
			else if(StringUtil.equalsIgnoreCase("post-fee", colClass))
			{
				BigDecimal postage = parsePostFee(columns[i]);
				orderData.setPostage(postage);
			}
		}

		if(hasData)
		{
			// The item's amount is computed before it is added, and only for rows that yielded at
			// least one item field.
			anOrderItem.calculateAmount();
			orderData.addOrderItem(anOrderItem);
		}
	}
	
	
	private static String extractSpanTexts(Div anyDiv)
	{
		String skuInfo = null;
		// With false, only spans that are direct children of the props div are read. Their trimmed
		// texts are joined by formStringList, and null is returned when there are none.
		NodeList spans = anyDiv.searchFor(Span.class, false);
		List<String> spanTexts = new ArrayList<String>();
		for(int i=0; i<spans.size(); i++)
		{
			Span aSpan = (Span)spans.elementAt(i);
			String spanText = aSpan.toPlainTextString();
			if(spanText!=null)
			{
				spanTexts.add(spanText.trim());
			}
		}
		
		if(spanTexts.size()>0)
		{
			skuInfo = StringParser.formStringList(spanTexts);
		}
		return skuInfo;
	}
	
	
	/**
	 * 取"卖家优惠"的金额，即"卖家优惠"与其后的"元"之间的数字
	 *
	 * @param suspectedCol
	 * @return
	 */
	private static BigDecimal parseSellerDiscount(TableColumn suspectedCol)
	{
		// Returns zero, not null, when no list entry holds the seller-discount marker followed by
		// the currency character.
		BigDecimal discount = BigDecimalUtil.ZERO;

		NodeList bullets = suspectedCol.searchFor(Bullet.class,true);
		for(int i=0; i<bullets.size(); i++)
		{
			String liText = bullets.elementAt(i).toPlainTextString();
			
			int SELLER_DISCOUNT_INDEX = liText.indexOf("卖家优惠");
			// indexOf finds the first "元" in the entry. If it comes before the marker, the
			// condition fails and the entry is skipped even when a later "元" follows the marker.
			int PRICE_SIGN_INDEX = liText.indexOf("元");
			
			if(SELLER_DISCOUNT_INDEX!=-1 && //
				PRICE_SIGN_INDEX!=-1 && //
				PRICE_SIGN_INDEX>SELLER_DISCOUNT_INDEX)
			{
				// Example: "卖家优惠：5.00元" yields the substring "卖家优惠：5.00", and stripping all but
				// digits and dots leaves "5.00". The first entry that yields a non-empty number is
				// returned.
				String discountPart = liText.substring(SELLER_DISCOUNT_INDEX, PRICE_SIGN_INDEX);
				String discountAmount = ParserUtils.trimButDigits(discountPart, ".");
				if(!StringUtil.isEmptyOrNull(discountAmount))
				{
					discount = BigDecimalUtil.getBigDecimal(discountAmount);
					return discount;
				}
			}
		}
		
		return discount;
	}
	
	
	private static BigDecimal parseOrderPrice(TableColumn priceColumn)
	{
		BigDecimal orderPrice = null;
		
		// Same rule as parseTradeMoney: the first numeric text node at any depth is the items
		// total, otherwise null.
		NodeList textList = priceColumn.searchFor(TextNode.class, true);
		for(int i=0; i<textList.size(); i++)
		{
			TextNode curText = (TextNode)textList.elementAt(i);
			String plainText = curText.toPlainTextString();
			if(StringUtil.isNumber(plainText.trim()))
			{
				orderPrice = BigDecimalUtil.getBigDecimal(plainText.trim());
				break;
			}
		}
		
		return orderPrice;
	}
	
	
	/**
	 * 解析运费；列中含有"服务费"字样时，付款方式设为货到付款。
	 *
	 * @param priceColumn
	 * @return
	 */
	private static BigDecimal parsePostFee(TableColumn priceColumn)
	{
		BigDecimal postage = BigDecimalUtil.ZERO;
		BigDecimal basicPost = BigDecimalUtil.ZERO;
		
		// Any node in the column containing the service-fee text switches the static method to COD
		// for the rest of this parse call.
		NodeList anyDivs = priceColumn.searchFor("服务费");
		if(anyDivs.size()>0)
		{
			payMethod = PaymentMethod.COD;
		}
		
		NodeList spanList = priceColumn.searchFor(Span.class,true);
		// Because payMethod is static, a post-fee column without the service-fee text still takes
		// this branch if an earlier column in the same call set COD.
		if(payMethod==PaymentMethod.COD)
		{
			int postFeeCount = 0;
			
			// In the COD layout, the first numeric span is the postage and the second is the
			// service fee, which stays out of the postage. For example, spans "10" and "5" give
			// 10; further numbers are ignored.
			for(int i=0; i<spanList.size(); i++)
			{
				Node spanNode = spanList.elementAt(i);
				String spanText = spanNode.toPlainTextString();
				if(StringUtil.isNumber(spanText.trim()))
				{
					postFeeCount++;
					if(postFeeCount==1)
					{
						//第1个填平邮
						postage = BigDecimalUtil.getBigDecimal(spanText.trim());
					}
					else if(postFeeCount==2)
					{
						//第2个是服务费，不计入运费
						BigDecimal serviceFee = BigDecimalUtil.getBigDecimal(spanText.trim());
					}
				}
			}
		}
		else
		{
			// Otherwise the first numeric span is the postage, and zero is returned when no span
			// is numeric.
			for(int i=0; i<spanList.size(); i++)
			{
				Node spanNode = spanList.elementAt(i);
				String spanText = spanNode.toPlainTextString();
				if(StringUtil.isNumber(spanText.trim()))
				{
					postage = BigDecimalUtil.getBigDecimal(spanText.trim());
					break;
				}
			}
			
			return postage;
		}
		
		return postage;
	}
}
