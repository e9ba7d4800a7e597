package com.ralrilix.framework.platform.manager;

/**
 * Network connectivity as last reported: UNKNOWN until the first connectivity broadcast.
 */
public class PzConnectivityManager {

	public enum State {
		UNKNOWN, CONNECTED, NOT_CONNECTED
	}
}
