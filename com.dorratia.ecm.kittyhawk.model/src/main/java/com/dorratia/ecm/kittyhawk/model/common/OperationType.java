/*
 * One constant, PROCESS_SALES_ORDER, stored as 0; new kinds go after it.
 */
package com.dorratia.ecm.kittyhawk.model.common;

/**
 * Kind of an OperationLog entry. Stored by ordinal: the order of the constants must stay fixed.
 */
public enum OperationType {
	PROCESS_SALES_ORDER
}
