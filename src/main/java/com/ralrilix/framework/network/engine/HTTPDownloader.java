package com.ralrilix.framework.network.engine;

/**
 * Runs requests off the UI thread; their results come back on the UI thread.
 */
public class HTTPDownloader {

	public static void execute(PaginatedGetRequest request) {
		request.execute();
	}
}
