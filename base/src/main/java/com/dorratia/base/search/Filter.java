/*
 * Wraps the library's Filter so that callers use only com.dorratia.base.search types. The static
 * factories fix the operator to one of the library's OP_ constants. For example,
 * greaterOrEqual("total", 100) keeps rows whose total is at least 100, and equal("shopSource.id",
 * 5) follows the relation to its id.
 */
package com.dorratia.base.search;

/**
 * One condition of a Search on a property of the searched entity (dotted paths such as
 * "shopSource.id" reach related entities). The factories return this class, so their results can
 * be kept in variables of this type.
 */
public class Filter extends com.googlecode.genericdao.search.Filter {
	private static final long serialVersionUID = 1L;

	public Filter() {
		super();
	}

	public Filter(String property, Object value) {
		super(property, value);
	}

	/**
	 * @param operator one of the OP_ constants, e.g. OP_GREATER_OR_EQUAL
	 */
	public Filter(String property, Object value, int operator) {
		// The library holds the operator and applies it when it builds the query.
		super(property, value, operator);
	}

	public static Filter equal(String property, Object value) {
		return new Filter(property, value, OP_EQUAL);
	}

	public static Filter notEqual(String property, Object value) {
		return new Filter(property, value, OP_NOT_EQUAL);
	}

	public static Filter lessThan(String property, Object value) {
		return new Filter(property, value, OP_LESS_THAN);
	}

	public static Filter greaterOrEqual(String property, Object value) {
		return new Filter(property, value, OP_GREATER_OR_EQUAL);
	}
}
