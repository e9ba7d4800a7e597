package fr.cg64.nature64;

import java.io.IOException;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceReplacement;

/**
 * Robolectric with the web-service replacement started on loopback before any application exists,
 * and the app's settings pointed at it.
 */
public class HostRunner extends RobolectricTestRunner {

	static {
		try {
			String base = WebServiceReplacement.start(0).getBaseUrl();
			System.setProperty("nature64.ws.domain", base);
			System.setProperty("nature64.newsletter.url", base + "/ws/fr/android/mailinglist.json?noenc=1");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}
}
