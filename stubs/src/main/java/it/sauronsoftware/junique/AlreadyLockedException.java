/*
 * Stand-in for JUnique (it.sauronsoftware.junique, not served by Maven Central): see JUnique.java.
 */
package it.sauronsoftware.junique;

/**
 * Thrown when the lock of an id is held already, by this or another process.
 */
public class AlreadyLockedException extends Exception {
	private static final long serialVersionUID = 1L;

	public AlreadyLockedException(String id) {
		super("Lock already held: " + id);
	}
}
