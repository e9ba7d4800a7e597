/*
 * Binds each cursor row of ENS records to a list item and drives downloads, updates and removals
 * from it. bindView turns the status, need_update and last_download columns, plus the id held in
 * downloadingENS, into one of the ENS_* states, which picks the row background, the action
 * button's image level and what a tap does. Downloads and updates are delegated to
 * ENSDownloaderService, and its progress reaches handleRefreshIntent, which updates the per-id
 * Progress map and downloadingENS, requeries the cursor and rebinds the rows. For batch runs,
 * stopDownloading pops the next list position from ensQueue, and it notifies the ENSListListeners
 * once the queue is empty. Removal runs on an AsyncTask behind a confirmation dialog, guarded by
 * the isBeeingDelete flag that the tap handlers share.
 */
package fr.cg64.nature64.ui.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;
import com.squareup.picasso.Picasso;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.ENSDownloaderService;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.utils.ENSListListener;
import fr.cg64.nature64.utils.UrlProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;

public class ENSCursorAdapter extends CursorAdapter {

	private Context context;
	private int mLayout;
	private LayoutInflater mInflater;
	private MainActivity mMainactivity;

	/**
	 * One Progress per ENS id, created on the first bind of that id; the progress methods below
	 * call get without a check, so they assume the id has already been bound.
	 */
	private Map<Integer, Progress> mProgresses;
	/**
	 * Last bound row, replaced on a long-press by the pressed dummy button, whose tag holds the
	 * row's holder; displayRemovePopup reads the ENS from this tag.
	 */
	private View mView;
	private ProgressDialog mProgressDialog;

	/**
	 * Id of the ENS being downloaded, or -1 when none; getENSState compares each row against it,
	 * so at most one row shows as downloading.
	 */
	private int downloadingENS = -1;
	/**
	 * Set by a long-press on an available row; while true, a tap on the action button only clears
	 * it, and a touch-up on the row does not open the detail.
	 */
	private boolean isBeeingDelete = false;
	/**
	 * True for a download-all batch, false for an update-all batch; it decides which listener
	 * callback fires when the queue runs empty.
	 */
	private boolean isAllDownloaded = false;
	/**
	 * List positions, not ids, still to process in a batch; null when no batch is running.
	 */
	private Stack<Integer> ensQueue;

	/**
	 * The state values also serve as image levels for the action button, so changing them changes
	 * which drawable level each state shows.
	 */
	public final static int ENS_AVAILABLE = 0;
	public final static int ENS_NOT_DOWNLOADED = 1;
	public final static int ENS_DOWNLOADING = 2;
	public final static int ENS_UPDATE = 3;
	public final static int ENS_UNAVAILABLE = 4;

	private final Collection<ENSListListener> ensListListeners = new ArrayList<ENSListListener>();

	/**
	 * True from downloadEns until an ERROR or DOWNLOAD_FINISHED intent; while true, the download
	 * dialog refuses to start a second download.
	 */
	private boolean isDLServiceUsed;

	/**
	 * At most one decimal, with no trailing zero: 12340 metres gives "12.3" and 5000 gives "5".
	 */
	private DecimalFormat form;

	/**
	 * Scratch values rewritten on every bind and only read inside bindView.
	 */
	private int id;
	private String imageURL;
	private String thumbURL;

	/**
	 * View holder to cache layout information.
	 */
	static class ViewHolder {

		/**
		 * Row root; the fields below are copied from the cursor at bind time so that listeners,
		 * which get the holder from a view tag, act on the row as it was last bound.
		 */
		protected View view;
		protected int ensID;
		protected String ensName;
		protected String ensDescription;
		protected String ensCity;
		/**
		 * One of the ENS_* constants; downloadEns overwrites it with ENS_DOWNLOADING before any
		 * requery.
		 */
		protected int ensState;
		protected float distance;

		private TextView nameTV;
		private TextView distanceTV;
		private TextView cityTV;
		private ImageView pictureIV;
		private ImageView favoriteIV;
		private ImageButton actionBT;
		/**
		 * Takes the row's touches and long-presses, and mirrors the press state onto the row view.
		 */
		private ImageButton dummyBT;
		private ProgressBar progressPB;
	}

	public ENSCursorAdapter(Context context, int layout, Cursor c, MainActivity mainActivity) {
		super(context, c);

		this.context = context;

		// The constructor logs c.getCount(), so c must not be null.
		PzLog.w("New cursor: " + c.getCount());

		mMainactivity = mainActivity;
		mLayout = layout;
		mInflater = LayoutInflater.from(context);
		mProgresses = new HashMap<Integer, Progress>();
		form = new DecimalFormat("#.#");
		isDLServiceUsed = false;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		mView = view;

		// New ids start at progress 0 with total 1, so the bar shows empty until startDownloading
		// sets the real total.
		id = cursor.getInt(cursor.getColumnIndex("_id"));
		if (!mProgresses.containsKey(id)) {
			mProgresses.put(id, new Progress(id));
		}

		// Add all data to the holder object in the view
		Progress p = mProgresses.get(id);
		holder.progressPB.setMax(p.total);
		holder.progressPB.setProgress(p.progress);

		holder.ensName = cursor.getString(cursor.getColumnIndex("name"));
		holder.ensDescription = cursor.getString(cursor.getColumnIndex("short_description"));
		holder.ensCity = cursor.getString(cursor.getColumnIndex("city"));
		final float distance = cursor.getFloat(cursor.getColumnIndex("distance"));
		holder.distance = distance;
		// A distance of 0 hides the label; otherwise metres are shown in km, e.g. 12340 shows
		// "12.3km".
		if (distance == 0) {
			holder.distanceTV.setVisibility(View.GONE);
		} else {
			holder.distanceTV.setVisibility(View.VISIBLE);
			holder.distanceTV.setText(form.format(distance / 1000.0) + "km");
		}

		// The star shows only when is_favorite is exactly 1.
		holder.favoriteIV.setVisibility(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1 ? View.VISIBLE : View.GONE);

		imageURL = cursor.getString(cursor.getColumnIndex("image"));
		thumbURL = UrlProvider.getListThumbnail(imageURL);

		holder.nameTV.setText(PzString.capitalizeFirstLetter(holder.ensName));
		// Hide the city when it is empty or contains the 'null' String
		if (PzString.isEmptyOrNullOrStringNull(holder.ensCity)) {
			holder.cityTV.setVisibility(View.GONE);
		} else {
			holder.cityTV.setText(PzString.capitalizeFirstLetter(holder.ensCity));
			holder.cityTV.setVisibility(View.VISIBLE);
		}

		int needUpdate = cursor.getInt(cursor.getColumnIndex("need_update"));
		String lastDownload = cursor.getString(cursor.getColumnIndex("last_download"));
		int status = cursor.getInt(cursor.getColumnIndex("ENS_STATUS"));
		// Worked out again on every bind, so a requery or a change of downloadingENS followed by
		// notifyDataSetChanged updates each row.
		holder.ensState = getENSState(id, status, needUpdate, lastDownload);
		holder.ensID = id;

		// The listeners are shared by whatever row the recycled view shows, so they read the
		// current holder from this tag instead of captured values.
		holder.actionBT.setTag(holder);

		holder.actionBT.setImageLevel(holder.ensState);
		if (holder.ensState == ENS_AVAILABLE) {
			holder.view.setBackgroundResource(R.drawable.ens_item_background);
			holder.progressPB.setVisibility(View.GONE);
		} else if (holder.ensState == ENS_DOWNLOADING) {
			holder.view.setBackgroundResource(R.drawable.bg_cell_ens_downloading);
			holder.progressPB.setVisibility(View.VISIBLE);
		} else if (holder.ensState == ENS_UPDATE) {
			holder.view.setBackgroundResource(R.drawable.ens_item_background);
			holder.progressPB.setVisibility(View.GONE);
		} else {
			// Other cases: coming soon, ens not finished, etc.
			holder.view.setBackgroundResource(R.drawable.ens_item_unavailable_background);
			holder.progressPB.setVisibility(View.GONE);
		}

		// The action button's tap goes to the popup for the row's state; rows in the downloading
		// state ignore it.
		holder.actionBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final ViewHolder vh = (ViewHolder) view.getTag();

				if (!isBeeingDelete) {
					switch (vh.ensState) {
					case ENS_AVAILABLE:
						mMainactivity.displayENSDetail(vh.ensID, vh.ensName);
						break;
					case ENS_NOT_DOWNLOADED:
						displayNotDownloadedPopup(vh.ensID, vh.ensName, vh.ensDescription, vh);
						break;
					// Here an update-pending row offers the update dialog, while a touch on the
					// row itself opens the detail instead.
					case ENS_UPDATE:
						displayUpdatePopup(vh.ensID, vh.ensName, vh.ensDescription, vh);
						break;
					case ENS_UNAVAILABLE:
						displayComingSoonPopup(vh.ensID, vh.ensName, vh.ensDescription);
						break;
					default:
						// Downloading
						break;
					}
				} else {
					// The tap only consumes a pending removal, so the next tap acts normally.
					isBeeingDelete = false;
				}
			}
		});

		// Only available rows can be removed; returning true consumes the long-press, and other
		// states let it pass.
		holder.dummyBT.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				ViewHolder vh = (ViewHolder) v.getTag();
				mView = v;
				boolean retval = false;
				if (vh.ensState == ENS_AVAILABLE) {
					isBeeingDelete = true;
					retval = true;
					// Display the "remove this ENS" popup
					displayRemovePopup();
				}
				return retval;
			}
		});

		holder.dummyBT.setTag(holder);
		holder.dummyBT.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ViewHolder vh = (ViewHolder) v.getTag();
				// Because ACTION_UP also follows a long-press, the isBeeingDelete check below
				// stops the detail from opening under the remove dialog.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					vh.view.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					vh.view.setPressed(false);
					switch (vh.ensState) {
					case ENS_AVAILABLE:
						if (!isBeeingDelete)
							mMainactivity.displayENSDetail(vh.ensID, vh.ensName);
						break;
					case ENS_NOT_DOWNLOADED:
						displayNotDownloadedPopup(vh.ensID, vh.ensName, vh.ensDescription, vh);
						break;
					case ENS_UPDATE:
						mMainactivity.displayENSDetail(vh.ensID, vh.ensName);
						break;
					case ENS_UNAVAILABLE:
						displayComingSoonPopup(vh.ensID, vh.ensName, vh.ensDescription);
						break;
					case ENS_DOWNLOADING:
						break;
					default:
						break;
					}
				}
				// Returning true from onTouch keeps the view's own handler from being called, so
				// the event is forwarded by hand to keep the long-press detection working.
				v.onTouchEvent(event);
				return true;
			}
		});

		// The transparent placeholder and error image leave the picture blank while the thumbnail
		// loads or if it fails.
		Picasso.with(context)
				.load(thumbURL)
				.placeholder(R.drawable.transparent)
				.error(R.drawable.transparent)
				.into(holder.pictureIV);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The view is not attached to the parent here; the list attaches it, and the holder stored
		// as its tag is what bindView reads back.
		View v = mInflater.inflate(mLayout, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.view = v;
		holder.nameTV = (TextView) v.findViewById(R.id.ens_item_name);
		holder.distanceTV = (TextView) v.findViewById(R.id.ens_item_distance);
		holder.cityTV = (TextView) v.findViewById(R.id.ens_item_city);
		holder.pictureIV = (ImageView) v.findViewById(R.id.ens_item_picture);
		holder.favoriteIV = (ImageView) v.findViewById(R.id.ens_item_favorite);
		holder.actionBT = (ImageButton) v.findViewById(R.id.ens_item_action);
		holder.dummyBT = (ImageButton) v.findViewById(R.id.ens_item_action_dummy);
		holder.progressPB = (ProgressBar) v.findViewById(R.id.ens_item_progress);
		v.setTag(holder);
		return v;
	}

	// Methods to handle progresses
	public void setMaxProgress(final int ensID, final int total) {
		// Sets only the total; progress is left as it is.
		mProgresses.get(ensID).total = total;
	}

	public void incrementProgress(final int ensID, final int total) {
		// The total is set again with each media broadcast, e.g. total 10 with progress 3 becomes
		// 4/10.
		setMaxProgress(ensID, total);
		mProgresses.get(ensID).progress++;
		PzLog.e("ENS " + ensID + " --> " + mProgresses.get(ensID).progress + "/" + mProgresses.get(ensID).total);
	}

	public void clearProgress(final int ensID) {
		mProgresses.get(ensID).progress = 0;
	}

	public Progress getProgress(final int ensID) {
		return mProgresses.get(ensID);
	}

	public boolean isCompleted(final int ensID) {
		// Exact equality, so a fresh Progress (0 of 1) is not complete.
		Progress p = mProgresses.get(ensID);
		return p.progress == p.total;
	}

	public void startDownloading(final int ensID, final int nbrMedia) {
		// The total is set first, then progress is reset to 0, so the bar restarts at 0 of
		// nbrMedia.
		setMaxProgress(ensID, nbrMedia);
		clearProgress(ensID);

		downloadingENS = ensID;
	}

	public void stopDownloading(final int ensID) {
		// Clears this ENS's bar and, when a batch is running, either starts the next queued
		// position through downloadAllEns or, once the stack is empty, drops the queue and
		// notifies every listener.
		clearProgress(ensID);

		downloadingENS = -1;

		if (ensQueue != null) {
			if (!ensQueue.isEmpty()) {
				downloadAllEns();
			} else { // We finished to download whole ENS
				ensQueue = null;
				for (ENSListListener listener : ensListListeners) {
					if (isAllDownloaded) {
						listener.onAllDownloadFinished();
					} else {
						listener.onAllUpdateFinished();
					}
				}
			}
		}
	}

	public int getENSState(final int ensID, final int status, final int needUpdate, final String lastDownload) {
		// Order of precedence: status 0 gives unavailable, whatever the other columns say; then
		// the downloading id; then a null or empty last_download gives not downloaded; otherwise
		// need_update 1 gives update and any other value gives available. Example: status 1,
		// last_download set, need_update 0 gives ENS_AVAILABLE.
		int retval = ENS_NOT_DOWNLOADED;
		if (status == 0) {
			retval = ENS_UNAVAILABLE;
		} else {
			if (downloadingENS == ensID)
				retval = ENS_DOWNLOADING;
			else {
				if ((lastDownload != null) && (!lastDownload.equals(""))) {
					if (needUpdate == 1) {
						retval = ENS_UPDATE;
					} else {
						retval = ENS_AVAILABLE;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Runs on the AsyncTask background thread. It acts on the ENS of the row that was long-pressed,
	 * taken when the popup opened: a later bind can give mView and its holder another ENS.
	 */
	private void removeEns(final int ensID) {
		// 1. Get the URL to all media from the ENS
		HashSet<String> urlsSet = QueryManager.getInstance().getAllMediaForENS(ensID);
		Object[] urls = urlsSet.toArray();
		StringBuilder sb = new StringBuilder();
		boolean result;

		// 2. Remove them from storage
		for (int i = 0; i < urls.length; i++) {
			Object tmpURL = urls[i];
			// Each file is handled on its own: an exception drops only that file, and a failed
			// delete is only logged.
			try {
				if (tmpURL != null) {
					sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
					sb.append("/Android/data/").append(context.getPackageName()).append("/files/");
					sb.append(((String) urls[i]).replace(":", "_").replace("/", "_"));

					// If it's the list media, we let it there, we have one for all ENS
					if (!sb.toString().contains("list_uploads_images_ens")) {
						File f = new File(sb.toString());
						result = f.delete();
						PzLog.e("File " + (result ? " DELETED " : " NOT DELETED ") + sb.toString());
					}
				}
			} catch (Exception e) {
				this.isBeeingDelete = false;
			}
		}

		// The database is marked not downloaded only after the file loop, so the refresh that
		// follows shows the row as not downloaded.
		this.isBeeingDelete = false;

		// Mark the ENS as not downloaded
		QueryManager.getInstance().setENSNotDownloaded(ensID);
	}

	/**
	 * Displays the popup, confirmation dialog
	 */
	private void displayNotDownloadedPopup(final int ensID, String ensTitle, String ensDescription, final ViewHolder view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainactivity);
		builder.setTitle(ensTitle);
		builder.setMessage(ensDescription);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ens_list_dialog_download, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only one service download at a time: while one runs, an information dialog is
				// shown and nothing is started.
				if (isDLServiceUsed) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mMainactivity);
					builder.setTitle(context.getString(R.string.ens_alert_information));
					builder.setMessage(context.getString(R.string.ens_already_downloading));
					builder.setCancelable(true);
					builder.setNegativeButton(R.string.ens_list_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					downloadEns(ensID, view);
				}
			}
		});
		builder.setNegativeButton(R.string.ens_list_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts the service with the same extras as downloadEns but leaves the row look and
	 * isDLServiceUsed unchanged; the row shows downloading once a DOWNLOAD_STARTED intent sets
	 * downloadingENS.
	 */
	private void displayUpdatePopup(final int ensID, final String ensTitle, final String ensDescription, final ViewHolder view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainactivity);
		builder.setTitle(R.string.ens_list_dialog_update_title);
		builder.setMessage(ensTitle + "\n" + ensDescription);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ens_list_dialog_update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// DL only the ens
				Intent ensDownloadIntent = new Intent(mMainactivity, ENSDownloaderService.class);
				ensDownloadIntent.putExtra("extra_ens_id", ensID);
				// Packs distance and name as "distance_name", e.g. 1200.0 and "lac" give
				// "1200.0_lac"; handleRefreshIntent splits this extra on '_' when a download
				// finishes.
				ensDownloadIntent.putExtra("extra_ens_distance", view.distance + "_" + view.ensName);
				mMainactivity.startService(ensDownloadIntent);
				PzLog.e("Intent: update ens " + ensID);
			}
		});
		builder.setNegativeButton(R.string.ens_list_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Displays the popup, info dialog
	 */
	private void displayComingSoonPopup(final int ensID, String ensTitle, String ensDescription) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainactivity);
		builder.setTitle(R.string.ens_list_dialog_coming_soon_title);
		builder.setMessage(ensTitle + "\n" + ensDescription);
		// Not cancelable, so only the OK button closes it.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ens_list_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Displays dialog for when the phone is unable to find/connect to the server
	 */
	private void displayErrorPopup() {
		// Shown from handleRefreshIntent when an ERROR intent arrives.
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainactivity);
		builder.setTitle(R.string.error);
		builder.setMessage(R.string.ens_list_network_error);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void displayRemovePopup() {
		// mView is the long-pressed dummy button here, and its tag is that row's holder.
		final int ensID = ((ViewHolder) mView.getTag()).ensID;
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainactivity);
		builder.setTitle(context.getResources().getString(R.string.ens_list_dialog_delete_ens_title)
				+ " \"" + ((ViewHolder) mView.getTag()).ensName + "\"");
		builder.setMessage(R.string.ens_list_dialog_delete_ens_message);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// This progress dialog stays up until onPostExecute dismisses it.
				mProgressDialog = ProgressDialog.show(
						context,
						context.getString(R.string.ens_list_dialog_delete_ens_title),
						context.getString(R.string.ens_list_dialog_delete_wait_message));

				AsyncTaskRemove atr = new AsyncTaskRemove();
				// The id goes to doInBackground as params[0]; onPostExecute then runs back on the
				// UI thread.
				atr.execute(ensID);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		// No, or the popup closed otherwise: taps on the rows open them again.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isBeeingDelete = false;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	class AsyncTaskRemove extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// Remove media (but not list media) from storage
			removeEns(params[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			// A REFRESH action falls through to the last branch of handleRefreshIntent, which
			// requeries and rebinds; the missing extras take their defaults and are not used.
			handleRefreshIntent(new Intent("fr.cg64.nature64.action.REFRESH"));

			// Notify listeners that the removal is finished
			for (ENSListListener listener : ENSCursorAdapter.this.ensListListeners) {
				listener.onRemoveFinished();
			}
		}
	}

	public void handleRefreshIntent(final Intent data) {
		String action = data.getAction();

		String ensDistance = data.getStringExtra("extra_ens_distance");
		// Missing id or media count extras become -1.
		int ensID = data.getIntExtra("extra_ens_id", -1);
		int nbrMedia = data.getIntExtra("extra_media_number", -1);

		if (action.equals("fr.cg64.nature64.action.DOWNLOAD_STARTED")) {
			// Zeroes the bar and sets downloadingENS, so the rebind at the end shows this row as
			// downloading.
			startDownloading(ensID, nbrMedia);
			PzLog.e("Start loading " + ensID + ": " + nbrMedia + " objects");
		} else if (action.equals("fr.cg64.nature64.action.MEDIA_DOWNLOADED")) {
			incrementProgress(ensID, nbrMedia);
			PzLog.e("ENSCursor: media downloaded for ENS " + ensID);
		} else if (action.equals("fr.cg64.nature64.action.ERROR")) {
			// Cleared first: stopDownloading may start the next queued ENS, which sets it again.
			isDLServiceUsed = false;
			stopDownloading(ensID);
			getCursor().requery();
			displayErrorPopup();
			PzLog.e("Error while downloading ENS " + ensID);
		} else if (action.equals("fr.cg64.nature64.action.DOWNLOAD_FINISHED")) {
			// The distance_name extra must be present here; its first part is parsed as the new
			// distance, and its second part fills the toast.
			String[] message = ensDistance.split("_");
			// Taken before stopDownloading, which nulls the queue when its last ENS is done.
			boolean single = ensQueue == null;
			isDLServiceUsed = false;
			stopDownloading(ensID);
			// Update the distance that initialy is of... value 0
			QueryManager.getInstance().updateDistance(ensID, Float.parseFloat(message[0]));
			// Update the cursor so the "downloading" message disappears
			getCursor().requery();
			if (single) {
				Toast toast = Toast.makeText(
						context,
						context.getResources().getString(R.string.ens_list_toast_download_part1)
								+ message[1]
								+ context.getResources().getString(R.string.ens_list_toast_download_part2),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				PzLog.e("Download completed: ENS " + ensID);
				// Show alert here cause the stopDownloading doesn't know if it's a single or a mass download (no
				// downloadAllEns)
				for (ENSListListener listener : ensListListeners) {
					listener.onDownloadFinished();
				}
			}
		} else {
			// Other actions, e.g. refresh after removing from storage
			getCursor().requery();
		}
		// Every branch ends in a rebind, so bars and states follow each intent.
		notifyDataSetChanged();
	}

	// 'Download all ENS' feature
	public void downloadAllEns(Stack<Integer> ensQueue) {
		// The stack must not be empty, since pop throws on an empty Stack; the last position
		// pushed is downloaded first.
		isAllDownloaded = true;
		this.ensQueue = ensQueue;
		downloadAllEns();
	}

	public void downloadAllEns() {
		int position = ensQueue.pop();
		// CursorAdapter gives the row's _id as the item id.
		int ensID = (int) getItemId(position);
		// Builds a fresh view bound to that position only to obtain a holder with the row's
		// distance and name.
		View v = getView(position, null, null);
		ENSCursorAdapter.ViewHolder vh = (ENSCursorAdapter.ViewHolder) v.getTag();
		downloadEns(ensID, vh);
	}

	public void downloadEns(final int ensID, final ViewHolder view) {
		// Start ENSDownloaderService
		Intent ensDownloadIntent = new Intent(mMainactivity, ENSDownloaderService.class);
		ensDownloadIntent.putExtra("extra_ens_id", ensID);
		ensDownloadIntent.putExtra("extra_ens_distance", view.distance + "_" + view.ensName);
		mMainactivity.startService(ensDownloadIntent);
		// The row switches to the downloading look at once, before any service intent arrives.
		view.view.setBackgroundResource(R.drawable.bg_cell_ens_downloading);
		view.ensState = ENSCursorAdapter.ENS_DOWNLOADING;
		view.actionBT.setImageLevel(ENSCursorAdapter.ENS_DOWNLOADING);

		isDLServiceUsed = true;
		PzLog.e("Intent: Downloading ENS " + ensID);
	}

	public void updateAllEns(final Stack<Integer> ensQueue) {
		this.ensQueue = ensQueue;
		updateAllEns();
	}

	public void updateAllEns() {
		// Set here rather than in the overload, so each popped update keeps the queue-end callback
		// on onAllUpdateFinished.
		isAllDownloaded = false;
		int position = ensQueue.pop();
		int ensID = (int) getItemId(position);
		View v = getView(position, null, null);
		ViewHolder vh = (ViewHolder) v.getTag();
		updateEns(ensID, vh);
	}

	public void updateEns(final int ensID, final ViewHolder view) {
		// DL only the ens
		Intent ensDownloadIntent = new Intent(mMainactivity, ENSDownloaderService.class);
		// Same extras as downloadEns, but neither the row look nor isDLServiceUsed is changed.
		ensDownloadIntent.putExtra("extra_ens_id", ensID);
		ensDownloadIntent.putExtra("extra_ens_distance", view.distance + "_" + view.ensName);
		mMainactivity.startService(ensDownloadIntent);
		PzLog.e("Intent: Updating ENS " + ensID);
	}

	/**
	 * -1 when no download is running.
	 */
	public int getDownloadingENS() {
		return downloadingENS;
	}

	// Listeners
	public void addENSListListener(ENSListListener listener) {
		// The list accepts duplicates, so a listener added twice is called twice; each remove
		// takes out one copy.
		ensListListeners.add(listener);
	}

	public void removeENSListListener(ENSListListener listener) {
		ensListListeners.remove(listener);
	}

	public class Progress {
		public int ensID;
		public int progress;
		public int total;

		public Progress(int ensID) {
			this.ensID = ensID;
			this.progress = 0;
			// A total of 1 keeps the bar's maximum above zero before the real media count is
			// known.
			this.total = 1;
		}
	}
}
