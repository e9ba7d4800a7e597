/*
 * Builds a paginated GET request to the web-service domain's android/splashscreen.json endpoint,
 * passing fixed arguments to PaginatedGetRequest.
 */
package fr.cg64.nature64.network;

import android.content.Context;

import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.engine.PaginatedGetRequest;

public class AdvertisementPaginatedGetRequest extends PaginatedGetRequest {
	private static final String URL = PzWebService.DOMAIN_WS + "android/splashscreen.json?noenc";

	/**
	 * Constructeur
	 * 
	 * 
	 * @param ctx
	 */
	public AdvertisementPaginatedGetRequest(Context ctx) {
		super(ctx, URL, null, -1, "fr", false, false);

	}

}
