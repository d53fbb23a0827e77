/*
 * Enumerates where orders come from: one offline shop and several online platforms, each with a
 * display name. Every constant except OFFLINE counts as online, and getByValue matches a
 * constant's name ignoring case, returning null on no match.
 */
package com.dorratia.ecm.kittyhawk.model.trade;

import java.util.EnumSet;

public enum ShopType {
	OFFLINE("线下店铺"),
	
	TAOBAO("淘宝"),
	
	PAIPAI("拍拍"),
	YOUA("有啊"),

	EACHNET("易趣"),
	
	ECSHOP("ECShop"),
	
	SHOPEX("ShopEx"),
	
	MAGENTO("Magento");
	
	private String desc;
	
	ShopType(String desc){
		this.desc= desc;
	}

	public String getDesc(){
		return desc;
	}

	/**
	 * 店铺是否为线上店铺
	 */
	public boolean isOnlineShop(){
		return !OFFLINE.equals(this);
	}

	public static ShopType getByValue(String value){
		ShopType returnValue = null;
		for(ShopType element:EnumSet.allOf(ShopType.class)){
			if(element.toString().equalsIgnoreCase(value)){
				returnValue = element;
			}
		}
		return returnValue;
	}

}
