/*
 * Gives the app one shared access point to its local SQLite data about ENS sites, their points of
 * interest (POI), media, agenda entries, tags, POI types and splash screens. SQL is kept in string
 * templates whose $name$ markers are replaced by ids or fixed fragments, while variable-length
 * lists such as tag, agenda-type or POI-type filters are bound as arguments through '?' markers
 * built by placeholders. The singleton must be given its PzDatabase through init before any query;
 * most methods then call testBase to reopen the connection if needed and run rawQuery or update on
 * it. Methods that return a Cursor leave closing it to the caller, while the methods that return
 * strings, lists, maps, ints or flags read and close their own cursor.
 */
package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.ralrilix.framework.data.PzDatabase;
import com.ralrilix.framework.map.PzLocation;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzSQL;

import fr.cg64.nature64.data.model.CG64Image;
import fr.cg64.nature64.utils.TrackingUtils;
import fr.cg64.nature64.utils.UrlProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class QueryManager {

    // ENS and agenda
    private final String getENSMedia = "select * from MEDIA where ens_id = '$ensID$'";
    /**
     * $orderBy$ is inserted as is, so callers pass a full ORDER BY expression. ENS.status is also
     * returned under the alias ENS_STATUS.
     */
    private final String getENSList = "select ENS.*, ENS.status as 'ENS_STATUS' from ENS order by $orderBy$";
    private final String getAllENS = "select * from ENS";
    private final String getFavoriteENSList = "select ENS.*, ENS.status as 'ENS_STATUS' from ENS where is_favorite ='1' order by $orderBy$";
    /**
     * The LEFT JOIN on ENS_TAG yields one row per ENS and tag pair, and group by ENS._id folds
     * these back to one row per ENS, so an ENS that matches two selected tags is listed once.
     * $filterBy$ must begin with 'and' because the where clause already tests is_favorite.
     */
    private final String getFavoriteENSListByTag = "select ENS.*, ENS.status as 'ENS_STATUS' from ENS LEFT JOIN ENS_TAG on (ENS._id = ENS_TAG.ens_id) where is_favorite ='1' $filterBy$ group by ENS._id order by $orderBy$";
    /**
     * datetime('now') keeps only entries later than the current moment; the <> 'null' test drops
     * rows whose date holds the text null.
     */
    private final String getAllAgenda = "select * from AGENDA where date > datetime('now') and date <> 'null' order by date asc";
    private final String getAllAgendaFiltered = "select * from AGENDA where date > datetime('now') and date <> 'null' and $filter$ order by date asc";
    /**
     * Compares with date('now'), the current day without a time part, while the all-agenda
     * templates compare with datetime('now').
     */
    private final String getAgendaList = "select * from AGENDA where ens_id= '$search$' and date > date('now') order by date asc";
    private final String getAgendaListFiltered = "select * from AGENDA where ens_id= '$search$' and date > date('now') and $filter$ order by date asc";
    /**
     * The left joins keep the agenda row even when no ENS or agenda type matches, with null in the
     * joined columns; the aliases keep the joined names apart from AGENDA's own columns.
     */
    private final String getAgendaDetail = "select AGENDA.*, ENS._id as EXTRA_ENS_ID, ENS.NAME as ENS_NAME, ENS.is_favorite as ENS_IS_FAVORITE, AGENDA_TYPE.NAME as AGENDA_TYPE from AGENDA left join ENS on (AGENDA.ens_id = ENS._id) left join AGENDA_TYPE on (AGENDA.agenda_type_id = AGENDA_TYPE._id)  where AGENDA._id= '$search$'";
    private final String getENSDetail = "select * from ENS where _id= '$ensID$'";
    /**
     * poi_id is null keeps only media attached to the ENS itself and not to one of its POIs;
     * ordering by _id gives a stable image order.
     */
    private final String getENSImages = "select * from MEDIA where ens_id ='$ensID$' and poi_id is null and type = 'image' order by _id asc";
    /**
     * where 1 is true for every row, so all ENS ids are returned.
     */
    private final String getENSIDs = "select _id from ENS where 1";
    private final String getENSTags = "select * from TAG where 1";
    private final String getENSListByTag = "select ENS.*, ENS.status as 'ENS_STATUS' from ENS LEFT JOIN ENS_TAG on (ENS._id = ENS_TAG.ens_id) where $filterBy$ group by ENS._id order by $orderBy$";

    // POI
    private final String getPOIImages = "select * from MEDIA where poi_id = '$poiID$' and type = 'image'";
    private final String getPOIVideo = "select * from MEDIA where poi_id = '$poiID$' and type = 'video'";
    private final String getPOIAudio = "select * from MEDIA where poi_id = '$poiID$' and type = 'audio'";
    private final String getPOIDetail = "select * from POI where _id = '$poiID$'";
    private final String getPOIDetailAR = "select POI.*, COORDINATE.latitude, COORDINATE.longitude from POI left join COORDINATE on (COORDINATE.poi_id = POI._id) where POI._id = '$poiID$'";
    /**
     * Each CASE counts MEDIA rows of one type for this POI and yields the text '1' if there is at
     * least one, else '0'.
     */
    private final String getPOIDetailWithMedia = "select POI.*, CASE WHEN (select count(*) from MEDIA where MEDIA.type = 'image' and MEDIA.poi_id = POI._id) > 0 THEN '1' ELSE '0' END as HAS_IMAGE, CASE WHEN (select count(*) from MEDIA where MEDIA.type = 'video' and MEDIA.poi_id = POI._id) > 0 THEN '1' ELSE '0' END as HAS_VIDEO, CASE WHEN (select count(*) from MEDIA where MEDIA.type = 'audio' and MEDIA.poi_id = POI._id) > 0 THEN '1' ELSE '0' END as HAS_AUDIO from POI where POI._id = '$poiID$'";
    /**
     * The left join keeps POIs without coordinates, with null latitude and longitude; a POI with
     * several COORDINATE rows comes back once per row.
     */
    private final String getENSPOIList = "select POI.*, COORDINATE.latitude, COORDINATE.longitude from POI left join COORDINATE on (COORDINATE.poi_id = POI._id) where POI.ens_id = '$ensID$' order by path desc, name asc";
    /**
     * $filter$ is replaced by a parenthesised list of '?' markers whose values are the POI type
     * ids.
     */
    private final String getPOIListFiltered = "select POI.*, COORDINATE.latitude, COORDINATE.longitude from POI left join COORDINATE on (COORDINATE.poi_id = POI._id) where POI.ens_id = '$ensID$' and poi_type_id in $filter$ order by path desc, name asc";
    /**
     * poi_type_id is bound as the single '?' argument; is_original desc lists rows with the higher
     * flag value first.
     */
    private final String getPOIListByType = "select POI.*, CASE WHEN (select count(*) from MEDIA where MEDIA.type = 'image' and MEDIA.poi_id = POI._id) > 0 THEN '1' ELSE '0' END as HAS_IMAGE, CASE WHEN (select count(*) from MEDIA where MEDIA.type = 'video' and MEDIA.poi_id = POI._id) > 0 THEN '1' ELSE '0' END as HAS_VIDEO, CASE WHEN (select count(*) from MEDIA where MEDIA.type = 'audio' and MEDIA.poi_id = POI._id) > 0 THEN '1' ELSE '0' END as HAS_AUDIO from POI where ens_id = '$ensID$' and poi_type_id = ? order by is_original desc, name asc";
    private final String getPOIList2 = "select POI.*, (select true from MEDIA where MEDIA.type = 'audio' and MEDIA.entity_id = POI._id group by POI._id) as HAS_AUDIO, (select true from MEDIA where type = 'video' and MEDIA.entity_id = POI._id group by POI._id) as HAS_VIDEO from POI where ens_id = '$ensID$' and poi_type_id = '$poiType$' order by name asc";
    private final String getPOIType = "select poi_type_id from POI where _id = '$poiID$'";
    private final String getPOITypeName = "select name from POI_TYPE where _id = ?";
    /**
     * $filter$ takes a raw where expression; passing "1" selects every POI type.
     */
    private final String getPOITypeList = "select * from POI_TYPE where $filter$";
    private final String getPOINavigation = "select * from POI_TYPE where type = 'ENS'";

    // AGENDA
    private final String getAgendaTypes = "select * from AGENDA_TYPE";

    // SPLASH
    private final String getSplash = "select * from SPLASH where START_DATE < datetime('now') and END_DATE > datetime('now')";

    /**
     * Set by init; query methods dereference it, so a call made before init fails with a
     * NullPointerException.
     */
    private PzDatabase mDatabase;
    /**
     * Created when the class loads, so getInstance returns this same instance to every caller.
     */
    private static QueryManager instance = new QueryManager();

    private QueryManager() {
    }

    public static QueryManager getInstance() {
        return instance;
    }

    public void init(final PzDatabase database) {
        mDatabase = database;
    }

    /**
     * Builds a parenthesised list of '?' markers so values can be bound instead of written into
     * the SQL: count 3 gives "(?,?,?)". Count 0 would give "()", which callers avoid by checking
     * for empty lists first.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(',');
            sb.append('?');
        }
        return sb.append(')').toString();
    }

    /**
     * Test if the database is open.
     * If not try to open it
     */
    public void testBase() {

        // Reopens only when the connection is closed, so repeated calls on an open database do
        // nothing.
        if(!mDatabase.getBDD().isOpen()) {
            mDatabase.open();
        }
    }

    /**
     * Return results of getENSDetail request for a ENS
     */
    public Cursor getENSDetail(int ensID) {
        this.testBase();
        // The id is written into the quoted template: ensID 12 gives where _id= '12'.
        String req = getENSDetail.replace("$ensID$", "" + ensID);
        return mDatabase.getBDD().rawQuery(req, null);
    }

    public Cursor getAgendaTypes() {
        this.testBase();
        return mDatabase.getBDD().rawQuery(getAgendaTypes, null);
    }

    public Cursor getPOINavigation() {
        this.testBase();
        return mDatabase.getBDD().rawQuery(getPOINavigation, null);
    }

    public Cursor getENSTags() {
        this.testBase();
        return mDatabase.getBDD().rawQuery(getENSTags, null);
    }

    /**
     * Return list of ENS
     * @param onlyFavorites Return only favorites ENS
     */
    public Cursor getENSList(boolean onlyFavorites, String orderBy, ArrayList<String> filterENStags) {
        this.testBase();
        Cursor c;
        // A null or empty tag list means no tag filter and falls through to the plain list
        // queries.
        if (filterENStags != null && filterENStags.size() != 0) {
            // Tag ids become bind arguments in the same order as the '?' markers built next.
            String[] tagArgs = filterENStags.toArray(new String[filterENStags.size()]);
            String inClause = placeholders(tagArgs.length);
            if (onlyFavorites) {
                PzLog.e(getFavoriteENSListByTag.replace("$orderBy$", orderBy).replace("$filterBy$", "and tag_id in " + inClause));
                // Example: tags ["3","7"] fill $filterBy$ with "and tag_id in (?,?)" and bind
                // {"3","7"}; the SQL is built once for PzLog.e and again for the query.
                c = mDatabase.getBDD().rawQuery(getFavoriteENSListByTag.replace("$orderBy$", orderBy).replace("$filterBy$", "and tag_id in " + inClause), tagArgs);
            } else {
                PzLog.e(getENSListByTag.replace("$orderBy$", orderBy).replace("$filterBy$", "tag_id in " + inClause));
                // No leading 'and' here, since $filterBy$ is the whole where condition of this
                // template.
                c = mDatabase.getBDD().rawQuery(getENSListByTag.replace("$orderBy$", orderBy).replace("$filterBy$", "tag_id in " + inClause), tagArgs);
            }
        } else {
            if (onlyFavorites) {
                PzLog.e(getFavoriteENSList.replace("$orderBy$", orderBy));
                c = mDatabase.getBDD().rawQuery(getFavoriteENSList.replace("$orderBy$", orderBy), null);
            } else {
                PzLog.e(getENSList.replace("$orderBy$", orderBy));
                c = mDatabase.getBDD().rawQuery(getENSList.replace("$orderBy$", orderBy), null);
            }
        }

        return c;
    }

    /**
     * Skips testBase, so it relies on the connection already being open.
     */
    public Cursor getAllENS() {
        return mDatabase.getBDD().rawQuery(getAllENS, null);
    }

    /**
     * Return upcoming agenda entries of an ENS
     * @param ensID ENS id
     */
    public Cursor getAgendaList(int ensID, ArrayList<String> filterAgenda) {
        this.testBase();
        // A null or empty filter lists every upcoming entry of the ENS; otherwise only the given
        // agenda types are kept.
        if (filterAgenda != null && filterAgenda.size() != 0) {
            String[] agendaArgs = filterAgenda.toArray(new String[filterAgenda.size()]);
            String req = getAgendaListFiltered;
            // Example: types ["2","5"] turn $filter$ into "agenda_type_id in (?,?)" with those two
            // values bound; the ENS id is written into the text, not bound.
            req = req.replace("$filter$", "agenda_type_id in " + placeholders(agendaArgs.length));
            req = req.replace("$search$", "" + ensID);
            return mDatabase.getBDD().rawQuery(req, agendaArgs);
        } else {
            String req = getAgendaList;
            req = req.replace("$search$", "" + ensID);
            return mDatabase.getBDD().rawQuery(req, null);
        }
    }

    /**
     * Return all upcoming agenda entries
     */
    public Cursor getAllAgenda(ArrayList<String> filterAgenda) {
        this.testBase();
        if (filterAgenda != null && filterAgenda.size() != 0) {
            String[] agendaArgs = filterAgenda.toArray(new String[filterAgenda.size()]);
            // Same filtering as getAgendaList, but across all ENS and limited by datetime('now').
            String req = getAllAgendaFiltered;
            req = req.replace("$filter$", "agenda_type_id in " + placeholders(agendaArgs.length));
            return mDatabase.getBDD().rawQuery(req, agendaArgs);
        } else {
            return mDatabase.getBDD().rawQuery(getAllAgenda, null);
        }
    }

    /**
     * Return details of an agenda entry
     * @param agendaID the agenda id
     */
    public Cursor getAgendaDetail(int agendaID) {
        this.testBase();
        String req = getAgendaDetail;
        req = req.replace("$search$", "" + agendaID);
        return mDatabase.getBDD().rawQuery(req, null);
    }

    /**
     * Return list of POI of a given type for an ENS
     * @param ensID ENS id
     * @param poiType POI type id
     */
    public Cursor getPOIList(int ensID, String poiType) {
        this.testBase();
        // The ENS id is written into the text while the POI type is the one bound argument;
        // poiType + "" turns a null into the string "null".
        String reqList = getPOIListByType.replace("$ensID$", ensID + "");

        return mDatabase.getBDD().rawQuery(reqList, new String[]{poiType + ""});
    }

    /**
     * Return details of a POI
     * @param poiID the POI id
     */
    public Cursor getPOIDetail(int poiID) {
        this.testBase();
        // The result row carries HAS_IMAGE, HAS_VIDEO and HAS_AUDIO flags next to the POI columns.
        String requete = getPOIDetailWithMedia.replace("$poiID$", "" + poiID);

        return mDatabase.getBDD().rawQuery(requete, null);
    }

    /**
     * Return details of a POI with its coordinates
     * @param poiID the POI id
     */
    public Cursor getPOIDetailAR(int poiID) {
        this.testBase();
        String requete = getPOIDetailAR.replace("$poiID$", "" + poiID);

        return mDatabase.getBDD().rawQuery(requete, null);
    }

    /**
     * Return the type of a POI
     * @param poiID the POI id
     */
    public String getPOIType(int poiID) {
        this.testBase();
        String res = null;
        // Reads the full POI row and picks poi_type_id by name; null is returned when no POI has
        // this id.
        Cursor cursor = mDatabase.getBDD().rawQuery(getPOIDetail.replace("$poiID$", "" + poiID), null);
        if (cursor != null && cursor.moveToFirst()) {
            res = cursor.getString(cursor.getColumnIndex("poi_type_id"));
        }
        cursor.close();
        return res;
    }

    /**
     * Return the name of a POI type
     * @param poiType the POI type
     */
    public String getPOITypeName(String poiType) {
        this.testBase();
        // Fixed default label returned when no POI_TYPE row has the given id.
        String res = "Non d\ufffdfini";
        Cursor cursor = mDatabase.getBDD().rawQuery(getPOITypeName, new String[]{poiType});
        if (cursor != null && cursor.moveToFirst()) {
            res = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();

        return res;
    }

    public HashMap<String, String> getPOITypeNames() {
        this.testBase();
        HashMap<String, String> res = new HashMap<String, String>();
        // A filter of "1" matches every POI type row.
        Cursor cursor = mDatabase.getBDD().rawQuery(getPOITypeList.replace("$filter$", "1"), null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Keys come from column 0 and names from column POIType.NUM_NAME, so this depends
                // on POI_TYPE's column order matching those constants; a repeated id overwrites
                // the earlier entry.
                res.put(cursor.getString(0), cursor.getString(POIType.NUM_NAME));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return res;
    }

    /**
     * Set an ENS as need to update
     * @param result list of ENS id to set, must be contain in the database
     * @param updatedTime Date of the last update
     */
    public void setNeedUpdate(ArrayList<Integer> result, String updatedTime) {
        // A null or empty list returns before touching the database, which also avoids building an
        // empty in-list.
        if (result == null || result.size() == 0) return;

        PzLog.e("Data received: update for " + PzSQL.convertToSQLString(result) + " -- " + updatedTime);
        this.testBase();
        ContentValues value = new ContentValues();
        value.put("need_update", 1);
        // Only listed ENS whose last_download sorts before updatedTime are flagged; the comparison
        // works on the stored text, so both values need the same sortable date format.
        mDatabase.getBDD().update("ENS",
                value,
                "_id in " + PzSQL.convertToSQLString(result) + " and last_download < ?",
                new String[]{updatedTime});
    }

    /**
     * Set an ENS as downloaded
     * @param ensID id of downloaded ENS
     * @param serverDate date of last update of data
     */
    public void setDownloaded(int ensID, String serverDate) {
        this.testBase();
        ContentValues value = new ContentValues();
        value.put("need_update", 0);
        // Clearing need_update and storing the date makes getENSState report ENS_AVAILABLE for an
        // ENS whose status is not 0.
        value.put("last_download", serverDate);
        mDatabase.getBDD().update("ENS", value, "_id=" + ensID, null);
        PzLog.e("Set downloaded");
    }

    /**
     * Set an ENS as not downloaded
     * @param ensID id of the ENS
     */
    public void setENSNotDownloaded(int ensID) {
        this.testBase();
        ContentValues value = new ContentValues();
        value.put("need_update", 0);
        // An empty last_download with status 1 makes getENSState report ENS_NOT_DOWNLOADED.
        value.put("last_download", "");
        value.put("status", 1);
        mDatabase.getBDD().update("ENS", value, "_id=" + ensID, null);
    }

    /**
     * Return all images for a POI
     */
    public ArrayList<CG64Image> getPOIImages(int poiID) {
        this.testBase();
        ArrayList<CG64Image> results = new ArrayList<CG64Image>();
        // Only MEDIA rows of type image linked to this POI are read; an unknown id yields an empty
        // list.
        String requete = getPOIImages.replace("$poiID$", "" + poiID);
        Cursor cursor = mDatabase.getBDD().rawQuery(requete, null);
        // Columns are looked up by name for each row, so the MEDIA column order does not matter
        // here.
        if(cursor!=null) {
            if (cursor.moveToFirst())
                do {
                    CG64Image m = new CG64Image();
                    m.url = cursor.getString(
                            cursor.getColumnIndex("url"));
                    m.title = cursor.getString(
                            cursor.getColumnIndex("title"));
                    m.copyright = cursor.getString(
                            cursor.getColumnIndex("copyright"));
                    m.author = cursor.getString(
                            cursor.getColumnIndex("author"));
                    results.add(m);

                } while (cursor.moveToNext());
    }
        cursor.close();

        return results;
    }

    /**
     * Return images of an ENS presentation
     * @param ensID ENS id
     */
    public ArrayList<CG64Image> getENSImages(int ensID) {
        this.testBase();
        ArrayList<CG64Image> results = new ArrayList<CG64Image>();
        // Only ENS-level images are read, not those of its POIs, in _id order.
        String req = getENSImages.replace("$ensID$", "" + ensID);
        Cursor cursor = mDatabase.getBDD().rawQuery(req, null);
        if(cursor!=null) {
            if (cursor.moveToFirst())
                do {
                    CG64Image m = new CG64Image();
                    m.url = cursor.getString(
                            cursor.getColumnIndex("url"));

                    m.title = cursor.getString(
                            cursor.getColumnIndex("title"));
                    m.copyright = cursor.getString(
                            cursor.getColumnIndex("copyright"));
                    m.author = cursor.getString(
                            cursor.getColumnIndex("author"));
                    results.add(m);

                } while (cursor.moveToNext());
        }
        cursor.close();

        return results;
    }

    public Cursor getPOIListFiltered(int ensID, ArrayList<String> filter) {
        this.testBase();
        // With no filter every POI of the ENS is returned, like getENSPOIList.
        if (filter == null || filter.isEmpty()) {
            return mDatabase.getBDD().rawQuery(getENSPOIList.replace("$ensID$", ensID + ""), null);
        } else {
            String[] filterArgs = filter.toArray(new String[filter.size()]);
            String req = getPOIListFiltered.replace("$ensID$", ensID + "");
            // Example: filter ["1","4"] turns $filter$ into "(?,?)" and binds both values, giving
            // poi_type_id in ('1','4').
            req = req.replace("$filter$", placeholders(filterArgs.length));

            return mDatabase.getBDD().rawQuery(req, filterArgs);
        }
    }

    /**
     * Return the ids of ENS in the database that are not in the given list
     * @param ensIDToCheck List of ENS ids to check
     */
    public ArrayList<Integer> getENSNotInDB(ArrayList<Integer> ensIDToCheck) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        this.testBase();
        // Returns ids present in the database but absent from the given list; a null or empty list
        // returns an empty result without querying. Example: database ids {1,2,3} and input [1,3]
        // give [2].
        if (ensIDToCheck != null && !ensIDToCheck.isEmpty()) {
            Cursor c = mDatabase.getBDD().rawQuery(getENSIDs, null);
            if (c != null && c.moveToFirst()) {
                do {
                    int id = c.getInt(c.getColumnIndex("_id"));
                    // The int is boxed to Integer, so contains compares by value; each check scans
                    // the whole list.
                    if (!ensIDToCheck.contains(id)) {
                        result.add(id);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return result;
    }

    /**
     * Change Favorite preference of an ENS
     * @param ensID id of changed ENS
     * @param isFavorite New preference of the ENS (true == favorite)
     */
    public void changeENSFavoriteStatus(int ensID, String ensName, boolean isFavorite) {
        this.testBase();
        ContentValues value = new ContentValues();
        // Stored as 1 or 0; isFavoriteENS reads any nonzero value as favorite.
        value.put("is_favorite", isFavorite ? 1 : 0);
        mDatabase.getBDD().update("ENS", value, "_id=" + ensID, null);
        // After the write, the change is reported through TrackingUtils.trackPage with the id and
        // name filling the %1$s and %2$s slots.
        TrackingUtils.trackPage("/home/ens/favorite/%1$s-%2$s", String.valueOf(ensID), ensName);
    }

    /**
     * Return a list of all the media of an ENS (presentation media and POI medias)
     * @param ensID the ENS id
     */
    public HashSet<String> getAllMediaForENS(int ensID) {
        // The set drops duplicates, so an image file used in several places is listed once.
        HashSet<String> results = new HashSet<String>();
        this.testBase();

        /* Presentation */
        Cursor cursor = mDatabase.getBDD().rawQuery(getENSDetail.replace("$ensID$", "" + ensID), null);
        if(cursor!=null) {
            if (cursor.moveToFirst())
                do {
                    // Each ENS row adds two entries: its image through getListThumbnail and its
                    // map through getMapURL.
                    results.add(UrlProvider.getListThumbnail(cursor.getString(
                            cursor.getColumnIndex("image"))));
                    results.add(UrlProvider.getMapURL(cursor.getString(
                            cursor.getColumnIndex("map"))));
                } while (cursor.moveToNext());
        }
        cursor.close();

        /* ENS media */
        cursor = mDatabase.getBDD().rawQuery(getENSMedia.replace("$ensID$", "" + ensID), null);
        if(cursor!=null) {
            if (cursor.moveToFirst())
                do {
                    results.add(UrlProvider.getFullPreview(cursor.getString(
                            cursor.getColumnIndex("url"))));
                    results.add(UrlProvider.getPOIDetailThumbnail(cursor.getString(
                            cursor.getColumnIndex("url"))));
                } while (cursor.moveToNext());
        }
        cursor.close();

        /* POI media */
        cursor = mDatabase.getBDD().rawQuery(getENSPOIList.replace("$ensID$", ensID + ""), null);
        if(cursor!=null) {
            if (cursor.moveToFirst())
                do {
                    results.add(UrlProvider.getListThumbnail(cursor.getString(
                            cursor.getColumnIndex("image"))));
                } while (cursor.moveToNext());
        }
        cursor.close();

        return results;
    }

    public String getENSLastDownload(int ensID) {
        this.testBase();
        Cursor c = mDatabase.getBDD().rawQuery(getENSDetail.replace("$ensID$", ensID + ""), null);
        // Stays "" when no ENS has this id; a null column value is returned as null.
        String res = "";
        if (c != null && c.moveToFirst()) {
            res = c.getString(c.getColumnIndex("last_download"));
        }
        c.close();

        return res;
    }

    public boolean isFavoriteENS(int ensID) {
        this.testBase();
        Cursor c = mDatabase.getBDD().rawQuery(getENSDetail.replace("$ensID$", ensID + ""), null);
        boolean res = false;
        if (c != null && c.moveToFirst()) {
            // Any nonzero value counts as favorite.
            int val = c.getInt(c.getColumnIndex("is_favorite"));
            if (val == 0) {
                res = false;
            } else {
                res = true;
            }
        }
        c.close();

        return res;
    }

    public Cursor getSplash() {
        this.testBase();
        return mDatabase.getBDD().rawQuery(getSplash, null);
    }

    /**
     * Only five flag combinations run a query: UTI alone, SIR alone, ENS alone, UTI with ENS, or
     * all three. Any other combination, such as none or SIR with ENS, leaves c null and returns
     * null.
     */
    public Cursor getPOITypeList(boolean showENSPOI, boolean showUtilPOI, boolean showSirtakiPOI) {
        this.testBase();
        String filter = "";
        Cursor c = null;

        // UTI
        if (showUtilPOI == true && showSirtakiPOI == false && showENSPOI == false){
            filter += "type = 'UTI'";
            c = mDatabase.getBDD().rawQuery(getPOITypeList.replace("$filter$", filter), null);
        }

        // SIR
        if (showUtilPOI == false && showSirtakiPOI == true && showENSPOI == false){
            filter += "type = 'SIR'";
            c = mDatabase.getBDD().rawQuery(getPOITypeList.replace("$filter$", filter), null);
        }

        // ENS
        if (showUtilPOI == false && showSirtakiPOI == false && showENSPOI == true){
            filter += "type = 'ENS'";
            c = mDatabase.getBDD().rawQuery(getPOITypeList.replace("$filter$", filter), null);
        }

        // UTI - ENS
        if (showUtilPOI == true && showSirtakiPOI == false && showENSPOI == true){
            filter += "type ='UTI' OR type = 'ENS'";
            c = mDatabase.getBDD().rawQuery(getPOITypeList.replace("$filter$", filter), null);
        }

        // UTI - SIR - ENS
        if (showUtilPOI == true && showSirtakiPOI == true && showENSPOI == true){
            filter += "type ='UTI' OR type = 'SIR' OR type = 'ENS'";
            c = mDatabase.getBDD().rawQuery(getPOITypeList.replace("$filter$", filter), null);
        }

        return c;
    }

    public int getENSState(int ensID) {
        this.testBase();
        Cursor c = mDatabase.getBDD().rawQuery(getENSDetail.replace("$ensID$", ensID + ""), null);
        // Stays -1 when no ENS has this id.
        int res = -1;
        if (c != null && c.moveToFirst()) {
            // 0: downloaded 1: not downloaded 2: ENS status is 0 3: update available
            int status = c.getInt(c.getColumnIndex("status"));
            int needUpdate = c.getInt(c.getColumnIndex("need_update"));
            String lastDownload = c.getString(c.getColumnIndex("last_download"));

            // A status of 0 decides the result before the download state is looked at; otherwise
            // an empty or null last_download means not downloaded, and need_update 1 means an
            // update is available.
            if (status == 0) {
                res = ENS.ENS_TO_COME;
            } else {
                if (lastDownload == null || lastDownload.equals("")) {
                    res = ENS.ENS_NOT_DOWNLOADED;
                } else {
                    if (needUpdate == 1) {
                        res = ENS.ENS_UPDATE;
                    } else {
                        res = ENS.ENS_AVAILABLE;
                    }
                }
            }
        }
        c.close();
        return res;
    }

    /**
     * Returns the url of the first video row for this POI, or null if there is none; no testBase
     * call is made.
     */
    public String getPOIVideo(int poiID) {
        String res = null;
        Cursor c = mDatabase.getBDD().rawQuery(getPOIVideo.replace("$poiID$", poiID + ""), null);
        if (c != null && c.moveToFirst()) {
            res = c.getString(c.getColumnIndex("url"));
        }
        c.close();
        return res;
    }

    /**
     * Same as getPOIVideo but for audio rows.
     */
    public String getPOIAudio(int poiID) {
        String res = null;
        Cursor c = mDatabase.getBDD().rawQuery(getPOIAudio.replace("$poiID$", poiID + ""), null);
        if (c != null && c.moveToFirst()) {
            res = c.getString(c.getColumnIndex("url"));
        }
        c.close();
        return res;
    }

    /**
     * Distances are gathered into a map first and the cursor closed, then all ENS rows are updated
     * inside one transaction so the writes commit together.
     */
    public void updateDistance(Location location) {
        SQLiteDatabase database = mDatabase.getBDD();
        HashMap<Integer, Integer> tmpValues = new HashMap<Integer, Integer>();

        Cursor c = database.rawQuery(getAllENS, null);
        if (c != null && c.moveToFirst()) {
            do {
                float latitude = c.getFloat(ENS.NUM_LATITUDE);
                float longitude = c.getFloat(ENS.NUM_LONGITUDE);
                // A latitude or longitude equal to 0 is treated as missing, and that ENS gets
                // distance 0.
                if (latitude != 0f && longitude != 0f) {
                    Integer dist = PzLocation.distanceToPOI(location, latitude, longitude);
                    // Column 0 is taken as the ENS id, and the coordinates come from the
                    // ENS.NUM_LATITUDE and ENS.NUM_LONGITUDE positions, so ENS's column order must
                    // match those constants.
                    tmpValues.put(c.getInt(0), dist);
                } else {
                    tmpValues.put(c.getInt(0), 0);
                }
            } while (c.moveToNext());
        }
        c.close();

        database.beginTransaction();
        for (Integer i : tmpValues.keySet()) {
            ContentValues value = new ContentValues();
            value.put("distance", tmpValues.get(i));
            database.update("ENS", value, "_id=" + i, null);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Writes the given distance for one ENS directly, without a transaction or testBase.
     */
    public void updateDistance(int ensID, float distance) {
        SQLiteDatabase database = mDatabase.getBDD();
        ContentValues value = new ContentValues();
        value.put("distance", distance);
        database.update("ENS", value, "_id=" + ensID, null);
    }
}
