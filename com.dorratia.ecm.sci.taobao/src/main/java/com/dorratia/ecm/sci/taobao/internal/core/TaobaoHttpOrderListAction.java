/*
 * Names the two order list endpoints; each carries the path sent as the action post parameter.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

public enum TaobaoHttpOrderListAction {
	
	/** 
	 * Order Query Action
	 */
	QUERY_ACTION ("itemlist/QueryAction"),
	
	/** 
	 * Order Export Action
	 */
	EXPORT_ACTION ("itemlist/ExportOrderAction") 
	;

	private String actionString; 
	
	private TaobaoHttpOrderListAction(String string) {
		actionString = string; 
	}
	
	public String getActionString() {
		return actionString; 
	}
}
