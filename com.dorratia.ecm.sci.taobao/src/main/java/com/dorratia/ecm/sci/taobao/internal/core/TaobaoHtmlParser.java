/*
 * Reads two Taobao seller pages with the htmlparser library. parseQueryForm takes hidden inputs
 * from the order query form and packs them into a TaobaoOrderListQuery, from which post parameters
 * are later built. parseExportResult walks the export wrapper div with a visitor and fills a
 * TaobaoHttpOrderExportResult with a status and download links. Parser exceptions are swallowed,
 * so callers get null from the first method and an empty result from the second.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.sci.taobao.internal.core.TaobaoHttpOrderExportResult.ExportStatus;

import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.FormTag;
import org.htmlparser.tags.InputTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.ParagraphTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;

/**
 * Exposes HTML Parsing functionality to retrieve specific elements from 
 * Taobao html pages. 
 * 
 */
public final class TaobaoHtmlParser {

	/**
	 * 
	 * @param html
	 * @return query object containing necessary query parameters, or null when the page has no
	 * queryConditionForm with a sellerNumID input. 
	 */
	public static TaobaoOrderListQuery parseQueryForm(String html) {

		if (StringUtil.isEmptyOrNull(html)) return null; 

		// These defaults are sent when the form has no user_type or isOwnOfficialShop input.
		String userType = "1";
		String officialShop = "false";
		String sellerNumID = null; 

		Parser theParser = new Parser();
		try {
			theParser.setInputHTML(html);
			NodeList nlist = theParser.extractAllNodesThatMatch( new TagNameFilter("form"));

			//FIND THE FORM that contains post parameters that we are looking for. 
			for (int i=0; i<nlist.size(); i++) {
				FormTag formTag = (FormTag) nlist.elementAt(i);

				// Both branches below return, so only the first form named queryConditionForm
				// (compared ignoring case) is examined.
				if (StringUtil.equalsIgnoreCase("queryConditionForm", formTag.getAttribute("name")) == false) {
					continue;
				}

				InputTag userTypeInput = formTag.getInputTag("user_type");
				if (userTypeInput != null) {
					userType = userTypeInput.getAttribute("VALUE");
				}

				InputTag isOwnOfficialShopInput = formTag.getInputTag("isOwnOfficialShop");
				if (isOwnOfficialShopInput != null) {
					officialShop = isOwnOfficialShopInput.getAttribute("VALUE");
				}

				// Without a seller id the query cannot be built, so the whole parse yields null
				// even when the other inputs were found.
				InputTag sellerNumIdInput = formTag.getInputTag("sellerNumID");
				if (sellerNumIdInput == null) {
					return null; 
				} else {
					sellerNumID = sellerNumIdInput.getAttribute("VALUE");
				} 
				return new TaobaoOrderListQuery(userType, officialShop, sellerNumID);
			}

		} catch (ParserException e) {
		}

		return null; 

	}

	/**
	 * 
	 * @param html
	 * @return
	 */
	public static TaobaoHttpOrderExportResult parseExportResult(String html) {

		// This result is returned in every case and is never null. A null status means no known
		// status text or download link was found.
		final TaobaoHttpOrderExportResult result = new TaobaoHttpOrderExportResult(); 
		if (StringUtil.isEmptyOrNull(html)) return result; 

		NodeVisitor visitor = new NodeVisitor() {

			private boolean batchFound = false; 

			// While no status is set, the first matching paragraph or download link decides it. A
			// paragraph whose text matches none of the known prefixes leaves the status null, so
			// later tags are still checked.
			public void visitTag(Tag tag) {

				//if we already found we are good. 
				if (result.getStatus() == null) {

					//Check status. 
					if (tag instanceof ParagraphTag) {

						String id = tag.getAttribute("id");
						String clazz = tag.getAttribute("class");
						if (StringUtil.equalsIgnoreCase("error", id) || StringUtil.equalsIgnoreCase("in-progress", clazz)) {

							try {
								String statusDesc = ((ParagraphTag) tag).getStringText();
								result.setStatusFromText(statusDesc);

							} catch (Exception e) {
							}
						}							

					} else if (tag instanceof LinkTag && StringUtil.equals("下载订单报表", tag.getAttribute("title"))) {
						result.setStatus(ExportStatus.EXPORT_COMPLETED);
						result.setDownloadUrl( ((LinkTag)tag).extractLink() );
					}
				}

				// The batch link is taken only after the completed status is set. It therefore has
				// to follow the order report link in document order, and only its first occurrence
				// is kept.
				if (result.getStatus() == ExportStatus.EXPORT_COMPLETED && batchFound == false) {
					if (tag instanceof LinkTag && StringUtil.equals("下载宝贝报表", tag.getAttribute("title"))) {
						result.setBatchDownloadUrl( ((LinkTag)tag).extractLink() );
						batchFound = true;
					}
				}
			}
		};

		Parser tableParser = new Parser();
		String idDivText = null; 
		try {
			tableParser.setInputHTML(html);
			NodeList divList = tableParser.extractAllNodesThatMatch(new TagNameFilter("div"));
			for (int i = 0; i<divList.size(); i++) {
				Div div = (Div) divList.elementAt(i);
				idDivText = div.getAttribute("id"); 
				// Only the first div with this id, after trimming, is visited, so the rest of the
				// page cannot change the result.
				if (idDivText != null && StringUtil.equalsIgnoreCase("batch-export-wrapper", idDivText.trim())) {
					div.accept(visitor);
					break;
				} 
			}

		} catch (ParserException e) {
		}

		return result; 
	}



}
