package fr.cg64.nature64.utils;

import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzString;

public class UrlProvider {

    private static final String FULL = "/thumbnails/android_full";
    private static final String MAP = "/thumbnails/android_map";
    private static final String LIST_THUMB = "/thumbnails/android_list";
    private static final String ENS_DETAIL_THUMB = "/thumbnails/android_ens_detail";
    private static final String POI_DETAIL_THUMB = "/thumbnails/android_poi_detail";

    private static final String INTERNET_PREFIX = "http://";

    public static final String SPLASH = "";

    /**
     * Generic form in which the caller chooses the folder. For example, ("/img/a.jpg",
     * "/thumbnails/x") gives DOMAIN + "/thumbnails/x/img/a.jpg". Absolute URLs come back
     * unchanged, with no folder inserted.
     */
    public static String getThumbnail(String url, String startUrl) {
        String thumbnail = url;
        if(PzString.isEmptyOrNullOrStringNull(thumbnail)) {
            thumbnail = null;
        } else if(!thumbnail.startsWith(INTERNET_PREFIX)) {
            thumbnail = PzWebService.DOMAIN + startUrl + thumbnail;
        }
        return thumbnail;
    }

    public static String getListThumbnail(String url) {
        String listThumbnail = url;
        if(PzString.isEmptyOrNullOrStringNull(listThumbnail)) {
            listThumbnail = null;
        } else if(!listThumbnail.startsWith(INTERNET_PREFIX)) {
            listThumbnail = PzWebService.DOMAIN + LIST_THUMB + listThumbnail;
        } else {
            // Replaces every occurrence of DOMAIN, so "DOMAIN/img/a.jpg" becomes
            // "DOMAIN/thumbnails/android_list/img/a.jpg"; an absolute URL on another host contains
            // no DOMAIN and comes back unchanged.
            listThumbnail = listThumbnail.replace(PzWebService.DOMAIN, PzWebService.DOMAIN + LIST_THUMB);
        }
        return listThumbnail;
    }

    /**
     * Same three-way logic as getListThumbnail, with the ENS detail folder in place of the list
     * folder.
     */
    public static String getENSDetailThumbnail(String url) {
        String detailThumbnail = url;
        if(PzString.isEmptyOrNullOrStringNull(detailThumbnail)) {
            detailThumbnail = null;
        } else if(!detailThumbnail.startsWith(INTERNET_PREFIX)) {
            detailThumbnail = PzWebService.DOMAIN + ENS_DETAIL_THUMB + detailThumbnail;
        } else {
            detailThumbnail = detailThumbnail.replace(PzWebService.DOMAIN, PzWebService.DOMAIN + ENS_DETAIL_THUMB);
        }
        return detailThumbnail;
    }

    /**
     * Same three-way logic as getListThumbnail, with the POI detail folder.
     */
    public static String getPOIDetailThumbnail(String url) {
        String detailThumbnail = url;
        if(PzString.isEmptyOrNullOrStringNull(detailThumbnail)) {
            detailThumbnail = null;
        } else if(!detailThumbnail.startsWith(INTERNET_PREFIX)) {
            detailThumbnail = PzWebService.DOMAIN + POI_DETAIL_THUMB + detailThumbnail;
        } else {
            detailThumbnail = detailThumbnail.replace(PzWebService.DOMAIN, PzWebService.DOMAIN + POI_DETAIL_THUMB);
        }
        return detailThumbnail;
    }

    /**
     * Same three-way logic as getListThumbnail, with the full-size folder.
     */
    public static String getFullPreview(String url) {
        String previewFull = url;
        if(PzString.isEmptyOrNullOrStringNull(previewFull)) {
            previewFull = null;
        } else if(!previewFull.startsWith(INTERNET_PREFIX)) {
            previewFull = PzWebService.DOMAIN + FULL + previewFull;
        } else {
            previewFull = previewFull.replace(PzWebService.DOMAIN, PzWebService.DOMAIN + FULL);
        }
        return previewFull;
    }

    /**
     * Only makes relative paths absolute, with no thumbnail folder; for example "/doc.pdf" becomes
     * DOMAIN + "/doc.pdf".
     */
    public static String getFullURL(String url) {
        String previewFull = url;
        if(PzString.isEmptyOrNullOrStringNull(previewFull)) {
            previewFull = null;
        } else if(!previewFull.startsWith(INTERNET_PREFIX)) {
            previewFull = PzWebService.DOMAIN + previewFull;
        }
        return previewFull;
    }

    /**
     * Unlike the list and detail variants, leaves absolute URLs untouched, so the map folder is
     * added to relative paths only.
     */
    public static String getMapURL(String url) {
        String mapURL = url;
        if(PzString.isEmptyOrNullOrStringNull(mapURL)) {
            mapURL = null;
        } else if(!mapURL.startsWith(INTERNET_PREFIX)) {
            mapURL = PzWebService.DOMAIN + MAP + mapURL;
        }
        return mapURL;
    }

    public static String getStorageNameFromURL(String url) {
        String urlFile = url;
        if(PzString.isEmptyOrNullOrStringNull(url)) {
            urlFile = null;
        } else {
            urlFile = url
                    .replace('/', '_')
                    .replace(':', '_');
        }
        return urlFile;
    }

}
