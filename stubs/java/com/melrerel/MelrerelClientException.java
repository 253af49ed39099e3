// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel;

/**
 * A report to the push service failed.
 */
public class MelrerelClientException extends Exception {

	public MelrerelClientException(String message) {
		super(message);
	}

	public MelrerelClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
