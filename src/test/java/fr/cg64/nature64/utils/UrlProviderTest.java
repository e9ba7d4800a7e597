/*
 * Checks how UrlProvider turns server paths into URLs and storage names, against
 * PzWebService.DOMAIN.
 */
package fr.cg64.nature64.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrilix.framework.data.PzWebService;

import org.junit.Test;
import org.junit.runner.RunWith;

import fr.cg64.nature64.HostRunner;

@RunWith(HostRunner.class)
public class UrlProviderTest {

	@Test
	public void serverPathsGetTheDomainAndTheirThumbnailFolder() {
		String domain = PzWebService.DOMAIN;
		// A server path gets the domain in front, while a full URL on another host comes back as
		// given.
		assertEquals(domain + "/files/splash/advert_fr.png", UrlProvider.getThumbnail("/files/splash/advert_fr.png", ""));
		assertEquals("http://elsewhere.example/a.png", UrlProvider.getThumbnail("http://elsewhere.example/a.png", ""));
		assertEquals(domain + "/thumbnails/android_list/files/images/ens1.jpg", UrlProvider.getListThumbnail("/files/images/ens1.jpg"));
		// The thumbnail folder goes between domain and path, also when the path already carries
		// the domain.
		assertEquals(domain + "/thumbnails/android_ens_detail/files/images/ens1.jpg",
				UrlProvider.getENSDetailThumbnail(domain + "/files/images/ens1.jpg"));
		assertEquals(domain + "/thumbnails/android_map/files/maps/ens1.png", UrlProvider.getMapURL("/files/maps/ens1.png"));
		assertNull(UrlProvider.getFullPreview("null"));
		assertEquals("http___host_files_a.png", UrlProvider.getStorageNameFromURL("http://host/files/a.png"));
	}
}
