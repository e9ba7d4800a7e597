/*
 * Shows one natural site, chosen by the integer id in the launching intent, by swapping detail,
 * agenda, map, POI list, event detail and AR fragments into a single main content container, while
 * POI detail, credits and tutorial open as separate activities. Fragments in that container report
 * their header buttons, quick actions and wheel items through the page-change callbacks, which
 * this activity forwards to the header fragment and the selection wheel. Each fragment swap first
 * closes the sliding footer panel that holds the wheel. Sharing offers a choice between a Facebook
 * share and an email with the site's thumbnail attached.
 */
package fr.cg64.nature64.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzMail;
import com.ralrilix.framework.utils.PzString;
import com.ralrilix.framework.view.PzMultiSlidingPanel;

import fr.cg64.nature64.Nature64Application;
import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.fragments.ARFragment;
import fr.cg64.nature64.ui.fragments.AgendaDetailFragment;
import fr.cg64.nature64.ui.fragments.ENSAgendaFragment;
import fr.cg64.nature64.ui.fragments.ENSDetailFragment;
import fr.cg64.nature64.ui.fragments.ENSMapFragment;
import fr.cg64.nature64.ui.fragments.HeaderFragment;
import fr.cg64.nature64.ui.fragments.POIListFragment;
import fr.cg64.nature64.ui.fragments.PageFragment;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.SelectionWheel;
import fr.cg64.nature64.ui.views.SelectionWheelListener;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.TrackingUtils;
import fr.cg64.nature64.utils.UrlProvider;
import fr.cg64.nature64.utils.UtilFacebook;
import fr.cg64.nature64.utils.UtilPopup;

import java.io.File;
import java.util.ArrayList;

public class ENSActivity extends FragmentActivity implements PageFragment.OnPageFragmentChangeListener {

	private TextView mTitle = null;
	private SelectionWheel wheel = null;

	public static final String EXTRA_ENS_ID = "ens_id";
	public static final String EXTRA_SHACKED_TITLE = "ens_shaked";
	/**
	 * Holds -1 when the intent carries no site id.
	 */
	public int ensID;
	private PzMultiSlidingPanel mPanel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ens_activity);

		mTitle = (TextView) findViewById(R.id.header_title);

		// Display the detail
		ensID = getIntent().getIntExtra(EXTRA_ENS_ID, -1);
		// Runs before mPanel is looked up, so closeWheel inside switchFragment sees a null panel
		// and does nothing. It is not added to the back stack, so Back from this first screen
		// leaves the activity.
		displayENSDetail(ensID, false);

		mPanel = (PzMultiSlidingPanel) findViewById(R.id.footer_sliding_panel);
		mPanel.setOnPanelListener(new PzMultiSlidingPanel.OnPanelListener() {

			@Override
			public void onPanelOpened(PzMultiSlidingPanel panel) {
				TrackingUtils.trackPage("/wheel");
			}

			@Override
			public void onPanelClosed(PzMultiSlidingPanel panel) {
			}
		});

		wheel = (SelectionWheel) findViewById(R.id.selectionWheel);

		// Post discovering
		String title = getIntent().getStringExtra(EXTRA_SHACKED_TITLE);
		// The dialog appears only when a title extra was passed. Its message is the discovery text
		// followed by the quoted title, and it cannot be cancelled, so the user must tap OK, whose
		// handler does nothing beyond dismissing it.
		if (!PzString.isEmptyOrNullOrStringNull(title)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.ens_dialog_shake_message_discover) + " \"" + title + "\"")
					.setTitle(getResources().getString(R.string.ens_dialog_shake_title_discover)).setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Does nothing if called before onCreate has found the header title view.
	 */
	public void setTitle(String title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

	@Override
	public void onPageChangedHeader(String title, int leftIconRes, View.OnClickListener leftOnClickListener,
			boolean leftIsDisplayed, int rightIconRes, View.OnClickListener rightOnClickListener, boolean rightIsDisplayed) {
		// Assumes the layout always holds a HeaderFragment under this id; any other fragment there
		// would fail the cast.
		HeaderFragment headerFragment = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
		headerFragment.setTitle(title);
		headerFragment.setLeftButton(leftIconRes, leftOnClickListener, leftIsDisplayed);
		headerFragment.setRightButton(rightIconRes, rightOnClickListener, rightIsDisplayed);
	}

	/**
	 * Footer updates from pages are ignored.
	 */
	@Override
	public void onPageChangedFooter(int leftIconRes, String leftText, View.OnClickListener leftOnClickListener,
			boolean leftIsDisplayed, int rightIconRes, String rightText, View.OnClickListener rightOnClickListener,
			boolean rightIsDisplayed, int centerIcon, boolean centerIsDisplayed) {
	}

	@Override
	public void onPageChangedQuickActions(QuickActionWidget grid,
			QuickActionWidget.OnQuickActionClickListener quickActionListener) {
		HeaderFragment headerFragment = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
		headerFragment.setQuickActionGrid(grid, quickActionListener);
	}

	@Override
	public void onPageChangedWheel(ArrayList<WheelItem> wheelItem, SelectionWheel.WheelType wheelType) {
		wheel.setType(wheelType);
		wheel.setData(wheelItem);
		// Check if listener fragment
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_content);
		// The wheel's listener changes only when the current main fragment implements
		// SelectionWheelListener; otherwise the new type and data are set and the listener is left
		// untouched.
		if (f instanceof SelectionWheelListener) {
			wheel.setListener((SelectionWheelListener) f);
			PzLog.e("Fragment attached to wheel");
			wheel.invalidate();
		}
	}

	/**
	 * Opens a separate activity, passing the POI id plus the site id and name under string keys.
	 */
	public void displayPOIDetail(int poiID, String ensName, int ensID, boolean addToBackStack) {
		Intent i = new Intent(this, POIDetailActivity.class);
		i.putExtra("poi_id", poiID);
		i.putExtra("ens_id", ensID);
		i.putExtra("ens_name", ensName);
		startActivity(i);
	}

	public void displayENSAgenda(int ensID, boolean addToBackStack) {
		// Skips the swap when an agenda is already shown, so repeated taps do not stack copies;
		// the requested site id is not compared.
		if (!(getCurrentFragment() instanceof ENSAgendaFragment)) {
			Fragment ensAgendaFragment = new ENSAgendaFragment();

			Bundle args = new Bundle();
			args.putInt("ens_id", ensID);
			ensAgendaFragment.setArguments(args);

			switchFragment(ensAgendaFragment, addToBackStack, null);
		}
	}

	public void displayPOIList(int ensID, String poiType, boolean addToBackStack) {
		Fragment currentFragment = getCurrentFragment();
		Bundle currentArgs = currentFragment.getArguments();
		// The list is replaced unless the current fragment is a POI list of the same type, so
		// switching from type A to type B builds a new list. Both the current fragment and its
		// poi_type argument must be non-null here.
		if (!(currentFragment instanceof POIListFragment) || !currentArgs.getString("poi_type").equals(poiType)) {
			Fragment poiListFragment = new POIListFragment();

			Bundle args = new Bundle();
			args.putInt("ens_id", ensID);
			args.putString("poi_type", poiType);
			poiListFragment.setArguments(args);

			switchFragment(poiListFragment, addToBackStack, null);
		}
	}

	public void displayENSDetail(int ensID, boolean addToBackStack) {
		if (!(getCurrentFragment() instanceof ENSDetailFragment)) {
			Fragment ensDetailFragment = new ENSDetailFragment();

			Bundle args = new Bundle();
			args.putInt("ens_id", ensID);
			ensDetailFragment.setArguments(args);

			switchFragment(ensDetailFragment, addToBackStack, null);
		}
	}

	public void displayENSMap(int ensID, String ensTitle, boolean addToBackStack) {
		if (!(getCurrentFragment() instanceof ENSMapFragment)) {
			Fragment ensMapFragment = new ENSMapFragment();

			Bundle args = new Bundle();
			args.putInt("ens_id", ensID);
			args.putString("ens_title", ensTitle);
			ensMapFragment.setArguments(args);

			switchFragment(ensMapFragment, addToBackStack, null);
		}
	}

	public void displayAgendaDetail(int agendaID, String agendaName, boolean addToBackStack) {
		// Tracking happens only when the fragment is actually swapped. The page path's
		// placeholders take the agenda id, then the name.
		if (!(getCurrentFragment() instanceof AgendaDetailFragment)) {

			TrackingUtils.trackPage("/home/agenda/%1$s-%2$s", String.valueOf(agendaID), agendaName);

			Fragment agendaDetailFragment = new AgendaDetailFragment();

			Bundle args = new Bundle();
			args.putInt("agenda_id", agendaID);
			// Marks the event detail as opened from this screen rather than from the main list.
			args.putBoolean("from_mainList", false);
			agendaDetailFragment.setArguments(args);

			switchFragment(agendaDetailFragment, addToBackStack, null);
		}
	}

	public void displayCredits(boolean addToBackStack) {
		Intent i = new Intent(this, CreditsActivity.class);
		startActivity(i);
		// Must follow startActivity so the grow-from-bottom animation applies to this launch.
		overridePendingTransition(R.anim.activity_grow_from_bottom_enter, R.anim.activity_grow_from_bottom_exit);
	}

	public void displayAR(int ensID, String ensName, boolean addToBackStack) {
		if (!(getCurrentFragment() instanceof ARFragment)) {
			Fragment arFragment = new ARFragment();

			Bundle args = new Bundle();
			args.putInt("ens_id", ensID);
			args.putString("ens_name", ensName);
			arFragment.setArguments(args);

			switchFragment(arFragment, addToBackStack, null);
		}
	}

	public void displayTutorial(boolean addToBackStack) {
		Intent i = new Intent(this, TutorialActivity.class);
		i.putExtra("is_transitionnal", false);
		startActivity(i);
		overridePendingTransition(R.anim.activity_grow_from_bottom_enter, R.anim.activity_grow_from_bottom_exit);
	}

	public void displayNewsletterPopup() {
		UtilPopup.displayNewsletterPopup(this, null);
	}

	/**
	 * The commit is asynchronous, so getCurrentFragment still returns the old fragment until it
	 * runs. Two display calls in quick succession can therefore both pass their instanceof checks.
	 */
	private void switchFragment(Fragment fragment, boolean addToBackStack, String transactionName) {
		closeWheel();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(R.id.main_content, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(transactionName);
		}
		transaction.commit();
	}

	private Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	public HeaderFragment getHeader() {
		return (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
	}

	/**
	 * Requires a fragment in the footer container. Hiding keeps that fragment and its state
	 * instead of removing it.
	 */
	public void showFooter(boolean show) {
		Fragment footerFragement = getSupportFragmentManager().findFragmentById(R.id.footer);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (show) {
			ft.show(footerFragement);
		} else {
			ft.hide(footerFragement);
		}
		ft.commit();
	}

	private void closeWheel() {
		if (mPanel != null && mPanel.isOpen()) {
			mPanel.setOpen(false, true);
		}
	}

	public void shareENS(final int ensID) {
		TrackingUtils.trackPage("/share");

		// The handler below maps index 0 to Facebook and index 1 to email, so the order of this
		// string array must match.
		final CharSequence[] items = getResources().getStringArray(R.array.share_type);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.share_ens_title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					// The cursor is handed to the share dialog and is not closed here.
					UtilFacebook.getInstance().showShareDialog(UtilFacebook.ShareTypes.ENS, ENSActivity.this,
							QueryManager.getInstance().getENSDetail(ensID));
				} else if (item == 1) {
					Cursor c = QueryManager.getInstance().getENSDetail(ensID);
					if (c != null && c.moveToFirst()) {
						// Reads fixed column positions 4, 7 and 15 of the site detail cursor;
						// reordering that query's columns breaks the name, description and
						// thumbnail lookups.
						String name = c.getString(4);
						String description = c.getString(7);

						String fullURL = Nature64Application.MEDIA_FOLDER + UrlProvider
								.getListThumbnail(c.getString(15)).replace('/', '_').replace(':', '_');
						PzMail.sendMailWithAttachment(ENSActivity.this, null, name, description, Uri.fromFile(new File(fullURL)),
								R.string.share_mail_title);
					}
					// Closes the cursor even when it had no rows.
					if (c != null) {
						c.close();
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
