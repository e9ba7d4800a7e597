/*
 * Requests the googleform.json endpoint of the web-service domain and turns the response's "data"
 * member into a list of GoogleForm objects. It accepts either a JSON array or a single object.
 */
package fr.cg64.nature64.network;

import android.content.Context;

import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.engine.PaginatedGetRequest;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.data.GoogleForm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormPaginatedGetRequest extends PaginatedGetRequest {

    private static final String URL = PzWebService.DOMAIN_WS + "android/googleform.json?noenc";

    /**
     * Constructeur
     *
     * @param ctx
     */
    public FormPaginatedGetRequest(Context ctx) {
        super(ctx, URL, null, -1, "fr", false, false);
    }

    /**
     * Returns null when the body is null or "data" is neither an array nor an object. An array
     * gives one GoogleForm per element; a single object gives a one-element list.
     */
    public List<GoogleForm> processResponse(JSONObject jsonBody) {
        List<GoogleForm> list = null;
        if (jsonBody != null) {
            // Logs the whole response body at error level before parsing it.
            PzLog.e(jsonBody.toString());
            list = new ArrayList<GoogleForm>();
            // Liste de form
            JSONArray jsonArray = jsonBody.optJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0; i< jsonArray.length(); i++) {
                    GoogleForm obj = new GoogleForm(jsonArray.optJSONObject(i));
                    list.add(obj);
                }
            }
            else {
                // Pas de liste de form ?
                JSONObject jsonObject = jsonBody.optJSONObject("data");
                if (jsonObject != null) {
                    GoogleForm obj = new GoogleForm(jsonObject);
                    list.add(obj);
                }
                else {
                    // Drops the empty list just created, so callers get null rather than an empty
                    // list when "data" is missing.
                    list = null;
                }
            }
        }
        return list;
    }
}
