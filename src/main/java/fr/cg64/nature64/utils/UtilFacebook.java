/*
 * Opens the Facebook share dialog for either a single ENS record read from a cursor or the app
 * itself. When PzNetwork reports no connection, it shows an error dialog instead. A single eagerly
 * created instance is reached through getInstance. showShareDialog picks ENS content only for
 * ShareTypes.ENS with a non-null cursor that has a first row, and app content otherwise. The share
 * dialog opens only when ShareDialog can present link content and content was actually built.
 */
package fr.cg64.nature64.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzNetwork;

import fr.cg64.nature64.R;

public class UtilFacebook {

	private static UtilFacebook instance = new UtilFacebook();
	
	private UtilFacebook() {}
	
	private void showErrorDialog(Context ctx, String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.fb_dialog_title_error);
		builder.setMessage(errorMessage);
		builder.setCancelable(false);
		// The single button only cancels, and because setCancelable(false) blocks the back key and
		// outside taps, this button is the way to close the error.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static UtilFacebook getInstance() {
		return instance;
	}
	
	public void showShareDialog(ShareTypes shareType, Activity parent, Cursor data) {
        if(PzNetwork.isOnline(parent)) {
            ShareLinkContent shareLinkContent;
            // The conditions short-circuit, so moveToFirst runs only on a non-null cursor with the
            // ENS type; an empty cursor falls back to app content.
            if(data != null && shareType == ShareTypes.ENS && data.moveToFirst()) {
                shareLinkContent = shareENS(data);
            } else {
                shareLinkContent = shareApplication(parent.getBaseContext());
            }
            ShareDialog shareDialog = new ShareDialog(parent);
            if(ShareDialog.canShow(ShareLinkContent.class) && shareLinkContent != null) {
                shareDialog.show(shareLinkContent);
            }
        } else {
            showErrorDialog(parent, parent.getString(R.string.fb_connec_error));
        }
    }

    private ShareLinkContent shareENS(Cursor data) {
        ShareLinkContent content = null;

        // Moves to the first row again so that row one is read, and returns null for an empty
        // cursor, which showShareDialog checks before showing.
        if(data.moveToFirst()) {

            ShareLinkContent.Builder builder =
                    new ShareLinkContent.Builder();

            // The cursor must provide columns named description, name and image.
            builder.setContentDescription(data.getString(data.getColumnIndex("description")));
            builder.setContentTitle(data.getString(data.getColumnIndex("name")));
            builder.setContentUrl(Uri.parse("http://share.example/mobile/fr/apps"));
            String imageURL = data.getString(data.getColumnIndex("image"));

            if(imageURL != null && !imageURL.equals("null")) {
                if(imageURL.startsWith("http://")) {
                    builder.setImageUrl(Uri.parse(imageURL));
                } else {
                    builder.setImageUrl(Uri.parse(PzWebService.DOMAIN + imageURL));
                }
            }
            content = builder.build();
        }
        return content;
    }

    /**
     * Builds the app-level share from string resources, with the same link as the ENS share but no
     * image.
     */
    private ShareLinkContent shareApplication(Context context) {
        ShareLinkContent.Builder content =
                new ShareLinkContent.Builder();

        content.setContentDescription(context.getString(R.string.share_app_fb_description));
        content.setContentTitle(context.getString(R.string.share_app_mail_subject));
        content.setContentUrl(Uri.parse("http://share.example/mobile/fr/apps"));
        return content.build();
    }


    public enum ShareTypes {
        ENS, APPLICATION
    }
	
}
