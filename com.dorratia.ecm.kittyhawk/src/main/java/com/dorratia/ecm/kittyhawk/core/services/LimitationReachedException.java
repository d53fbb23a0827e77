/*
 * Unchecked exception with no state of its own; SalesOrderSyncJob catches it and shows a
 * limit-reached warning.
 */
package com.dorratia.ecm.kittyhawk.core.services;

import com.dorratia.core.lang.UARuntimeException;

public class LimitationReachedException extends UARuntimeException {

	private static final long serialVersionUID = -4662647442860885333L;

}
