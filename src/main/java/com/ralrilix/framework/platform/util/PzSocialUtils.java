/*
 * Process-wide registry that maps integer provider IDs to PzSocialProvider objects and routes
 * share requests to them. initialize must be called with a non-null list before share. share then
 * looks the provider up by ID and passes it the context and argument bundle.
 */
package com.ralrilix.framework.platform.util;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.ralrilix.framework.utils.PzLog;

import java.util.List;

public class PzSocialUtils {

	// ************************************* CONSTANTS ******************************************
		
	public static final int ARG_SUBJECT = 0;
	public static final int ARG_CONTENT = 1;
	public static final int ARG_IMAGE = 2;
	public static final int ARG_ATTACHMENT = 3;
	
	public static final int PROVIDER_MAIL = 0;
	public static final int PROVIDER_SMS = 1;
	public static final int PROVIDER_FACEBOOK = 2;
	public static final int PROVIDER_TWITTER = 3;
	
	// ************************************* SINGLETON METHODS **********************************
	
	private static PzSocialUtils instance = null;
	
	private PzSocialUtils() {
		
	}
	
	/**
	 * Lazily created on the first call; every later call returns the same instance.
	 */
	public static PzSocialUtils getInstance() {
		if (instance == null) {
			instance = new PzSocialUtils();
		}
		return instance;
	}
	
	private SparseArray<PzSocialProvider> providers = null;
	
	// ************************************* PUBLIC METHODS *************************************
	
	public void initialize(List<PzSocialProvider> providersList) {
		// A null list keeps any earlier providers. A non-null list replaces the whole map, and
		// with duplicate IDs the later provider in the list wins.
		if (providersList != null) {
			this.providers = new SparseArray<PzSocialProvider>();
			
			for (PzSocialProvider provider : providersList) {
				this.providers.put(provider.getProviderID(), provider);
			}
		}
	}
	
	public void share(Context context, int providerID, Bundle args) {
		if (providers == null) {
			// Thrown when share runs before any initialize call with a non-null list.
			throw new IllegalStateException("PzSocialUtils: No social providers has been set");
		}
		
		PzSocialProvider provider = this.providers.get(providerID);
		
		if (provider == null) {
			// An unknown ID is only logged, and nothing is shared.
			PzLog.e("The provider with ID " + providerID + " does not exists");
		}
		else {
			provider.share(context, args);
		}
	}

}
