package com.ralrilix.framework.platform.util;

import android.content.Context;
import android.os.Bundle;

/**
 * One sharing channel, registered with PzSocialUtils under its ID (PzSocialUtils.PROVIDER_*).
 */
public interface PzSocialProvider {

	int getProviderID();

	/**
	 * Shares the content in args, keyed by the PzSocialUtils.ARG_* values.
	 */
	void share(Context context, Bundle args);
}
