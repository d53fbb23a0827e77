/*
 * Enum pairing each HTML extractor kind with its string key from ISciHtmlExtractor; TAOBAO maps to
 * EXTRACTOR_TAOBAO.
 */
package com.dorratia.ecm.sci.connector;

/**
 * HTML解析类型
 * 
 */
public enum SciHtmlExtractorType {	
	
	TAOBAO(ISciHtmlExtractor.EXTRACTOR_TAOBAO);
	
	private String typeString;
	SciHtmlExtractorType(String typeString) {
		this.typeString = typeString;
	}
    public String getTypeString(){
    	return typeString;
    }
}
