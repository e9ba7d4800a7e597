package com.google.android.gms.analytics;

// Stand-in for Google Analytics v4 (tracking service, not served): builds the parameters of a hit.

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
