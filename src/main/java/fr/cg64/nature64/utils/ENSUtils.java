/*
 * Maps a raw status code and a last-download stamp to one of three ENS display states.
 */
package fr.cg64.nature64.utils;

import fr.cg64.nature64.data.ENS;

public class ENSUtils {

    // 2: to come, 0: available (already downloaded), 1: unavailable
    public static int getENSState(int ensID, int status, String lastDownload) {
        // Status 0 wins over any stamp; otherwise a non-null, non-empty stamp means available, and
        // a null or empty one means not downloaded.
        if(status == 0) {
            return ENS.ENS_TO_COME;
        } else if(lastDownload != null && !lastDownload.equals("")) {
            return ENS.ENS_AVAILABLE;
        }
        return ENS.ENS_NOT_DOWNLOADED;
    }

}
