/*
 * Stand-in for JUnique (it.sauronsoftware.junique, not served by Maven Central): see JUnique.java.
 */
package it.sauronsoftware.junique;

/**
 * Receives the messages that other processes send to the holder of a lock.
 */
public interface MessageHandler {
	/** @return the reply sent back to the sender, or null */
	String handle(String message);
}
