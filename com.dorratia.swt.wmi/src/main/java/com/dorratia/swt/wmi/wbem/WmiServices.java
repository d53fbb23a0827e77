package com.dorratia.swt.wmi.wbem;

import com.dorratia.base.swt.ole.ActiveXObject;

import java.util.List;

import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

/**
 * SWbemServices Object
 *
 */
@SuppressWarnings("restriction")
public class WmiServices extends ActiveXObject {
	
	private OleAutomation services = null;
	
	public WmiServices(OleAutomation auto) {
		super(auto);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (services != null) {
			services.dispose();
			services = null;
		}
	}
	
	/**
	 * Connects to server
	 * @param host the server name, for localhost, you can leave it as null.
	 * @param namespace namespace to connect to, for local machine, use root\\default
	 * @return the connected services object, or null on failure
	 */
	public static WmiServices connect(String host, String namespace) {
		OleAutomation locator = new OleAutomation(
				"WbemScripting.SWbemLocator");
		// A null host defaults to "localhost" and a null namespace to "root\\default".
		if (host == null)
			host = "localhost";
		if (namespace == null)
			namespace = "root\\default";
		Variant[] args = new Variant[2];

		args[0] = new Variant(host);
		args[1] = new Variant(namespace);
		// A null ID array means the locator has no ConnectServer name, so the result is null.
		int[] rgdispId = locator.getIDsOfNames(new String[] { "ConnectServer" });
		if (rgdispId == null)
			return null;
		Variant var = locator.invoke(rgdispId[0], args);
		// Only a dispatch result is wrapped; a null or other result type falls through and gives
		// null. The Variant is disposed once its automation has been handed to the new object.
		if (var != null && var.getType() == OLE.VT_DISPATCH) {
			WmiServices sv = new WmiServices(var.getAutomation());
			var.dispose();
			return sv;
		}
		locator.dispose();
		return null;
	}

	/**
	 * Query with the format like "SELECT Tag,SerialNumber,Manufacturer FROM Win32_BaseBoard"
	 * @param query sql statement
	 * @param instanceAlias name of the object, i.e., "Win32_BaseBoard.Tag='Base Board'" please note the instance alias
	 * @param propertyName the value you want
	 * @return value of the Variant type
	 */
	public Variant getPropertyValue(String query, String instanceAlias, String propertyName) {
		// Returns null when the query or the instance lookup fails. The returned Variant is not
		// disposed here.
		WmiObjectSet os = executeQuery(query);
		if(os == null)
			return null;
		
		WmiObject proxy = os.getItem(instanceAlias);
		os.dispose();
		if(proxy == null)
			return null;
		
		Variant value = proxy.getValue(propertyName);
		proxy.dispose();
		return value;
	}
	
	/**
	 * Query with the format like "SELECT Tag,SerialNumber,Manufacturer FROM Win32_BaseBoard"
	 * @param query sql statement
	 * @return object list
	 */
	public List<WmiObject> query(String query) {
		// Returns null when the query fails, but an empty list when the set has no items.
		WmiObjectSet os = executeQuery(query);
		if(os == null)
			return null;
		
		return os.getItems();
	}
	
	/**
	 * ExecQuery is called with the query string as its only argument. Only a dispatch result is
	 * wrapped into an object set.
	 */
	private WmiObjectSet executeQuery(String query) {
		int dispId = getDispId("ExecQuery");
		Variant[] args = new Variant[] {new Variant(query)};
		Variant var = invoke(dispId, args);
		if(var != null && var.getType() == OLE.VT_DISPATCH) {
			WmiObjectSet os = new WmiObjectSet(var.getAutomation());
			var.dispose();
			return os;
		}
		return null;
	}
}
