/*
 * Shows the detail page of one agenda event and fits it into whichever host activity contains it,
 * MainActivity or ENSActivity. The event ID is read from the fragment arguments, and its row is
 * loaded through QueryManager. onCreateView binds the views and runs fillDetails, which fills the
 * fields, the booking, calendar and ENS buttons, and the mFromMainList, mIsFavorite and mENSName
 * state. It then sets up the header, footer and quick-action grid, which read that state. The grid
 * layout depends on mFromMainList, and the push callbacks later swap the icon of the grid's push
 * entry.
 */
package fr.cg64.nature64.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzPhone;
import com.ralrilix.framework.utils.PzString;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.ENS;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.views.QuickActionGrid;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.QuickActionWidget.OnQuickActionClickListener;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.UtilsNature64;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AgendaDetailFragment extends PageFragment
{
	/**
	 * Argument keys read by fillDetails: AGENDA_ID holds the event's int ID, and FROM_MAIN_LIST
	 * says whether the page was opened from the main agenda list rather than from an ENS page.
	 */
	public static final String AGENDA_ID = "agenda_id";
	public static final String FROM_MAIN_LIST = "from_mainList";

	public static File mPictureFile;
	public static String mPicturePath;
	public static Uri mPictureURI;

	private TextView mEventTileTV;
	private TextView mDateTV;
	private TextView mTimeTV;
	private LinearLayout mStartTimeLayout;
	private TextView mTypeTV;
	private TextView mThemeTV;
	private TextView mPublicTV;
	private TextView mENSNameTV;
	private TextView mDescriptionTV;
	private TextView mOrganisatorTV;
	private Button mBookingBT;
	private Button mSaveBT;
	private Button mENSBT;

	private String mDateStart;
	private String mDateEnd;
	private String mDate;
	private String mEventTile;
	private String mStartTime;
	private String mType;
	private String mTheme;
	private String mPublic;
	private String mDescription;
	private String mOrganisator;
	private String mPhoneNumber;

	private int mENSID;
	private String mENSName;
	/**
	 * Read from the cursor only when the page is not opened from the main list, so it stays false
	 * there; quick action 0 of the ENS grid flips it.
	 */
	private boolean mIsFavorite = false;
	
	/**
	 * Chooses the header title and icon, the grid layout, the index of the push entry and whether
	 * the ENS button is shown.
	 */
	private boolean mFromMainList = false;
	
	/**
	 * Kept as a field so the push callbacks can replace the push entry's drawable after the grid
	 * was built.
	 */
	private QuickActionWidget grid;

	private String mTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.agenda_detail_fragment, container, false);

		// UI
		mEventTileTV = (TextView)v.findViewById(R.id.agenda_detail_title);
		mDateTV = (TextView)v.findViewById(R.id.agenda_detail_date);
		mTimeTV = (TextView)v.findViewById(R.id.agenda_detail_time);
		mStartTimeLayout = (LinearLayout) v.findViewById(R.id.agenda_detail_time_layout);
		mTypeTV = (TextView)v.findViewById(R.id.agenda_detail_type);
		mThemeTV = (TextView)v.findViewById(R.id.agenda_detail_theme);
		mPublicTV = (TextView)v.findViewById(R.id.agenda_detail_public);
		mENSNameTV = (TextView)v.findViewById(R.id.agenda_detail_ens);
		mDescriptionTV = (TextView)v.findViewById(R.id.agenda_detail_description);
		mOrganisatorTV = (TextView)v.findViewById(R.id.agenda_detail_orga);
		mBookingBT = (Button)v.findViewById(R.id.agenda_detail_booking_button);
		mSaveBT = (Button)v.findViewById(R.id.agenda_detail_save_button);
		mENSBT = (Button)v.findViewById(R.id.agenda_detail_ens_button);

		// Fill data
		fillDetails();

		// Init UI
		initHeader();
		// These init calls must come after fillDetails, because initHeader and initQuickActions
		// read mFromMainList, mIsFavorite and mENSName, which fillDetails sets.
		initFooter();
		initQuickActions();

		return v;
	}

	/**
	 * The header is set twice: first with the generic agenda title and no right button, then with
	 * the final title and the quick-actions button. It is also called again after a favorite
	 * toggle to refresh the right icon.
	 */
	@Override
	public void initHeader()
	{
		// Init parameters
		OnClickListener headerLeftClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any host that is not a MainActivity is cast to ENSActivity, so a third host type
				// would throw ClassCastException here.
				if(getActivity() instanceof MainActivity)
				{
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
				else
				{	
					((ENSActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		};


		// Display UI
		mListener.onPageChangedHeader(getString(R.string.ens_agenda_title), R.drawable.bt_back, headerLeftClickListener, true, 0, null, false);

		// Init parameters
		OnClickListener headerRightClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{       	
				if(getActivity() instanceof ENSActivity)
				{
					((ENSActivity)getActivity()).getHeader().getQuickActionGrid().show(v);
				}
				else
				{
					// Display
					((MainActivity)getActivity()).getHeader().getQuickActionGrid().show(v);
				}
			}
		};

		// An ENS page shows the ENS name as its title. That name is null if fillDetails found no
		// row.
		if(mFromMainList)
			mTitle = getString(R.string.ens_agenda_title);
		else
			mTitle = mENSName;
		
		// Display UI
		if(mIsFavorite)
		{
			// From the main list the plain actions icon is used. There mIsFavorite is always
			// false, so only the else branch runs; the favorite icons appear only on ENS pages.
			mListener.onPageChangedHeader(mTitle, R.drawable.bt_back, headerLeftClickListener, true, mFromMainList ? R.drawable.bt_actions : R.drawable.bt_actions_favorite, headerRightClickListener, true);
		}
		else
		{
			mListener.onPageChangedHeader(mTitle, R.drawable.bt_back, headerLeftClickListener, true, mFromMainList ? R.drawable.bt_actions : R.drawable.bt_actions_not_favorite, headerRightClickListener, true);
		}
	}

	/**
	 * The footer listeners cast the host to MainActivity. The footer is configured first and then
	 * hidden on both host types.
	 */
	@Override
	public void initFooter()
	{
		// Init parameter
		OnClickListener footerLeftClickListener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Display the map
				((MainActivity)getActivity()).displayMainMap(true);
			}
		};

		OnClickListener footerRightClickListener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Display the ENS list
				((MainActivity)getActivity()).displayENSList(false);
			}
		};

		// Display UI
		mListener.onPageChangedFooter(R.drawable.bt_map, getString(R.string.footer_map), footerLeftClickListener, true, R.drawable.bt_ens_list, getString(R.string.footer_list), footerRightClickListener, true, R.drawable.picto_filter, true);

		// Hide footer
		if(getActivity() instanceof MainActivity)
		{
			((MainActivity)getActivity()).showFooter(false);
		}
		else if(getActivity() instanceof ENSActivity)
		{
			((ENSActivity)getActivity()).showFooter(false);
		}
	}

	/**
	 * The two grids differ only in the leading favorite entry of the ENS version, which shifts
	 * every other position by one.
	 */
	@Override
	public void initQuickActions()
	{
		if(mFromMainList)
		{
			initQuickActionsFromMainList();
		}
		else
		{
			initQuickActionsFromENS();		
		}

	}

	/**
	 * Listener positions follow the order of the addQuickAction calls below, so reordering those
	 * calls changes which action each position runs.
	 */
	private void initQuickActionsFromMainList()
	{
		// Init listener
		OnQuickActionClickListener quickActionListener = new OnQuickActionClickListener()
		{
			@Override
			public void onQuickActionClicked(QuickActionWidget widget, int position)
			{
				switch(position)
				{
				case 0:
					((MainActivity)getActivity()).shareApplication();
					break;
				case 1:
					((MainActivity)getActivity()).displayTutorial(true);
					break;
				case 2:
					((MainActivity)getActivity()).displayCredits(true);
					break;
				case 3:
					((MainActivity)getActivity()).displayNewsletterPopup();
					break;
				case 4:
					onPushClick();
					break;
				}
			}
		};

		// Init quick action with icons and text
		grid = new QuickActionGrid(getActivity());
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_share, R.string.qa_share));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_credits, R.string.qa_credits));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_newsletter, R.string.qa_newsletter));
		// The push entry is added only on Android version 8 or later. Its icon shows the current
		// C2DM state: a register icon when the device is not registered, and an unregister icon
		// when it is. Both use the same label.
		if (PzAndroidSystem.getAndroidVersion() >= 8)
		{
			if(!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext()))
			{
				PzLog.d("C2DM: Device not registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_register, R.string.qa_push_config));
			}
			else
			{
				PzLog.d("C2DM: Device already registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_unregister, R.string.qa_push_config));
			}
		}

		// Display UI
		mListener.onPageChangedQuickActions(grid, quickActionListener);
	}

	/**
	 * Same grid as the main-list one, with a favorite toggle at position 0, so share is at 1 and
	 * the optional push entry is at 5.
	 */
	private void initQuickActionsFromENS()
	{
		// Init listener
		OnQuickActionClickListener quickActionListener = new OnQuickActionClickListener()
		{
			@Override
			public void onQuickActionClicked(QuickActionWidget widget, int position)
			{
				switch(position)
				{
				// The database is updated with the new status before the field is flipped. The
				// entry's icon is then changed in place, and initHeader runs again so the header
				// switches between its favorite and not-favorite icons.
				case 0:
					// Update database
					QueryManager.getInstance().changeENSFavoriteStatus(mENSID, mENSName, !mIsFavorite);
					mIsFavorite = !mIsFavorite;

					// Update quick action
					widget.getQuickAction(0).mDrawable = (mIsFavorite ? getActivity().getResources().getDrawable(R.drawable.picto_quick_favorite_remove) : getActivity().getResources().getDrawable(R.drawable.picto_quick_favorite_add));

					// Update header
					initHeader();
					break;
				case 1:
					((ENSActivity)getActivity()).shareENS(mENSID);
					break;
				case 2:
					((ENSActivity)getActivity()).displayTutorial(true);
					break;
				case 3:
					((ENSActivity)getActivity()).displayCredits(true);
					break;
				case 4:
					((ENSActivity)getActivity()).displayNewsletterPopup();
					break;
				case 5:
					onPushClick();
					break;
				}
			}
		};

		// Init quick action with icons and text
		grid = new QuickActionGrid(getActivity());
		// The starting icon comes from the favorite flag that fillDetails read from the cursor.
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), (mIsFavorite ? R.drawable.picto_quick_favorite_remove : R.drawable.picto_quick_favorite_add), R.string.qa_favorite));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_share, R.string.qa_share));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_credits, R.string.qa_credits));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_newsletter, R.string.qa_newsletter));
		if (PzAndroidSystem.getAndroidVersion() >= 8)
		{
			if(!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext()))
			{
				PzLog.d("C2DM: Device not registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_register, R.string.qa_push_config));
			}
			else
			{
				PzLog.d("C2DM: Device already registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_unregister, R.string.qa_push_config));
			}
		}

		// Display UI
		mListener.onPageChangedQuickActions(grid, quickActionListener);
	}

	/**
	 * Only the first cursor row is used. If the cursor is null or empty, no view is filled, no
	 * button gets a listener and all fields keep their defaults. getArguments must be non-null
	 * here, or the first getInt throws.
	 */
	private void fillDetails()
	{
		// Get the bundle
		Bundle attachedBundle = getArguments();

		// Retrieve data
		int eventID = attachedBundle.getInt(AGENDA_ID);
		mFromMainList = attachedBundle.getBoolean(FROM_MAIN_LIST);

		// Get cursor for agenda detail
		Cursor c = QueryManager.getInstance().getAgendaDetail(eventID);

		if(c != null)
		{
			if(c.moveToFirst())
			{
				// Retrieve data
				mEventTile = c.getString(c.getColumnIndex("name"));
				mType = c.getString(c.getColumnIndex("AGENDA_TYPE"));
				mTheme = c.getString(c.getColumnIndex("theme"));
				mPublic = c.getString(c.getColumnIndex("public"));
				mENSName = c.getString(c.getColumnIndex("ENS_NAME"));
				mDescription = c.getString(c.getColumnIndex("description"));
				mOrganisator = c.getString(c.getColumnIndex("organisator"));
				mPhoneNumber = c.getString(c.getColumnIndex("phone"));
				mDateStart = c.getString(c.getColumnIndex("start_date"));
				mDateEnd = c.getString(c.getColumnIndex("end_date"));
				mStartTime = c.getString(c.getColumnIndex("start_time"));
				mDate = c.getString(c.getColumnIndex("date"));
				String dateFull;
				// A range is shown only when both start and end dates are present and differ. Both
				// are converted from yyyy-MM-dd to dd-MM-yyyy inside "Du … au …". Otherwise,
				// including when they are equal, the single date column is formatted the same way.
				if(!PzString.isEmptyOrNullOrStringNull(mDateStart) && !PzString.isEmptyOrNullOrStringNull(mDateEnd) && !mDateStart.equals(mDateEnd))
				{
					dateFull = "Du " + PzDate.getFormattedDateFromString(mDateStart, "yyyy-MM-dd","dd-MM-yyyy") + " au " + PzDate.getFormattedDateFromString(mDateEnd, "yyyy-MM-dd","dd-MM-yyyy");
				}
				else
				{
					dateFull = PzDate.getFormattedDateFromString(mDate, "yyyy-MM-dd","dd-MM-yyyy");
				}

				mENSID = c.getInt(c.getColumnIndex("EXTRA_ENS_ID"));
				if(!mFromMainList)
				{
					// Any non-zero value in the favorite column counts as favorite.
					int isFav = c.getInt(c.getColumnIndex("ENS_IS_FAVORITE"));
					mIsFavorite = isFav != 0 ? true : false;	
				}
				// Display UI
				mEventTileTV.setText(mEventTile);
				mDateTV.setText(dateFull);
				// The start time is cut from HH:mm:ss to HH:mm, so "09:30:00" shows as "09:30".
				// The next line hides the whole time row when the value is empty, null or the text
				// "null".
				mTimeTV.setText(PzDate.getFormattedDateFromString(mStartTime, "HH:mm:ss", "HH:mm"));
				mStartTimeLayout.setVisibility(PzString.isEmptyOrNullOrStringNull(mStartTime) ? View.GONE : View.VISIBLE);
				mTypeTV.setText(mType);
				mThemeTV.setText(mTheme);
				mPublicTV.setText(mPublic);
				mENSNameTV.setText(mENSName);
				mDescriptionTV.setText(mDescription);
				mOrganisatorTV.setText(mOrganisator);

				// The phone column can hold the text "null", so that string is treated like a
				// missing number and the booking button is disabled.
				if(mPhoneNumber != null && !mPhoneNumber.equals("null"))
				{
					mBookingBT.setEnabled(true);
					mBookingBT.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// The number is dialed only after a confirmation dialog whose message
							// includes the number.
							PzPhone.dialWithConfirmation(getActivity(), mPhoneNumber, R.string.agenda_detail_booking_title, getString(R.string.agenda_detail_booking_message, mPhoneNumber), R.string.agenda_detail_booking_yes, R.string.agenda_detail_booking_no);
						}
					});
				}
				else
				{
					mBookingBT.setEnabled(false);
				}

				mSaveBT.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Opens a calendar editor prefilled with title and description. beginTime
						// and endTime are both the millisecond value of mDate parsed as
						// yyyy-MM-dd, so the start time is not passed.
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("title", mEventTile);
						intent.putExtra("description", mDescription);
						intent.putExtra("beginTime", PzDate.convertDateToMillisec(mDate, new SimpleDateFormat("yyyy-MM-dd")));
						intent.putExtra("endTime", PzDate.convertDateToMillisec(mDate, new SimpleDateFormat("yyyy-MM-dd")));

						startActivity(intent);
					}
				});
				
				mENSBT.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Act according to the ENS state
						switch(QueryManager.getInstance().getENSState(mENSID))
						{
						case ENS.ENS_AVAILABLE:
						case ENS.ENS_UPDATE:
							if(getActivity() instanceof MainActivity)
								((MainActivity)getActivity()).displayENSDetail(mENSID, mENSName);
							break;
						case ENS.ENS_NOT_DOWNLOADED:
							displayDownloadPopup();
							break;
						case ENS.ENS_TO_COME:
							displayToComePopup();
							break;
						}
					}
				});
				
				// The button is only visible when the page was opened from the main list.
				mENSBT.setVisibility(mFromMainList ? View.VISIBLE : View.GONE);
			}
		}


		// Close cursor
		if(c != null)
		{
			// The cursor is closed whether or not it had a row.
			c.close();
		}
	}

	@Override
	public ArrayList<WheelItem> getWheelItems()
	{
		// This page has no wheel, so callers get null rather than an empty list.
		return null;
	}
	
	/**
	 * Displays the popup telling the user that the ENS is not downloaded
	 */
	private void displayDownloadPopup()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.ens_list_dialog_download);
		builder.setMessage(R.string.agenda_detail_popup_not_downloaded);
		// Not cancelable, so the dialog closes only through its OK button.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ens_list_dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Displays the popup telling the user that the ENS is coming soon
	 */
	private void displayToComePopup()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.ens_list_dialog_coming_soon_title);
		builder.setMessage(R.string.agenda_detail_popup_coming_soon);
		// Not cancelable, so the dialog closes only through its OK button.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ens_list_dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onPushRegistered()
	{
		// The push entry sits at index 4 in the main-list grid and at index 5 in the ENS grid,
		// after the entries added before it. It exists only when it was added on Android version 8
		// or later.
		grid.getQuickAction(mFromMainList ? 4 : 5).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_unregister);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_ok);
	}

	@Override
	public void onPushRegistrationError()
	{
		// A failed registration only shows a toast and leaves the push icon unchanged. A failed
		// unregistration does the same.
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_error);
	}

	@Override
	public void onPushUnregistered()
	{
		grid.getQuickAction(mFromMainList ? 4 : 5).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_register);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_ok);
	}

	@Override
	public void onPushUnregistrationError()
	{
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_error);
	}


}
