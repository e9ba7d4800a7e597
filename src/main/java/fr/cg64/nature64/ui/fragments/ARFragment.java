/*
 * Shows the augmented-reality entry page of an ENS and launches ARActivity when the device is
 * turned into a landscape position. onCreateView reads the ENS id and name from the arguments,
 * asks QueryManager whether it is a favorite, sets up the header, empty footer and quick-action
 * grid, and creates an orientation listener that onResume enables and onPause disables. The
 * favorite flag links the header, the grid and the database: toggling the favorite action writes
 * to QueryManager, swaps that action's icon and redraws the header. Push registration callbacks
 * change the fifth quick action's icon and show a toast.
 */
package fr.cg64.nature64.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.ARActivity;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.views.QuickActionGrid;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.IconProvider;
import fr.cg64.nature64.utils.UtilsNature64;

import java.util.ArrayList;

/**
 * Fragment containing views corresponding to the AR section.
 */
public class ARFragment extends PageFragment {
    
    /**
     * Argument keys read in onCreateView and reused as extras when launching ARActivity.
     */
    public static final String EXTRA_ENS_ID         = "ens_id";
    public static final String EXTRA_ENS_NAME       = "ens_name";

    private int             mENSID;
    private String          mENSName;
    
    /**
     * Arms the AR launch: cleared after launching and set again once the device returns near
     * portrait, so one tilt starts ARActivity only once.
     */
    private boolean         mActivated              = true;
    /**
     * Chooses which favorite icon the header and the grid show; it is loaded from QueryManager in
     * onCreateView.
     */
    private boolean         mIsFavorite             = false;    
    
    private OrientationEventListener    myOrientationEventListener;
    
    private ImageView       mHeaderLogo;
    private TextView        mTitleTV;
    
    /**
     * Kept in a field so the push callbacks can change the icon of the action at index 4.
     */
    private QuickActionWidget grid;

    @Override
    public void initHeader() {
        
        View.OnClickListener headerLeftClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The back button finishes the whole host activity, not just this fragment.
                ARFragment.this.getActivity().finish();
            }
        };
        
        View.OnClickListener headerRightClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                ((ENSActivity) getActivity()).getHeader().getQuickActionGrid().show(v);
            }
        };
        
        // Only the right button's drawable differs between the two states.
        if (mIsFavorite) {
            mListener.onPageChangedHeader(mENSName, R.drawable.bt_back_ens_list, headerLeftClickListener, true, 
                    R.drawable.bt_actions_favorite, headerRightClickListener, true);
        } else {
            mListener.onPageChangedHeader(mENSName, R.drawable.bt_back_ens_list, headerLeftClickListener, true, 
                    R.drawable.bt_actions_not_favorite, headerRightClickListener, true);
        }
    }

    @Override
    public void initFooter() {
    }
    
    @Override
    public void initQuickActions() {
        QuickActionWidget.OnQuickActionClickListener quickActionListener =
            new QuickActionWidget.OnQuickActionClickListener() {
                public void onQuickActionClicked(QuickActionWidget widget, int position) {
                    // Positions follow the order in which actions are added to the grid below;
                    // index 4 exists only when the push action was added.
                    switch (position) {
                    case 0: // favorite
                        // The new status is written first, then the local flag is flipped so
                        // header and icon match what was stored.
                        QueryManager.getInstance().changeENSFavoriteStatus(mENSID, mENSName, !mIsFavorite);
                        mIsFavorite = (!mIsFavorite) ? true : false;
                        widget.getQuickAction(0).mDrawable = getActivity().getResources().getDrawable((mIsFavorite) ?
                                R.drawable.picto_quick_favorite_remove : R.drawable.picto_quick_favorite_add);
                        // Rebuilding the header picks up the new favorite icon.
                        initHeader();
                        break;
                    case 1: // share
                        ((ENSActivity) getActivity()).shareENS(mENSID);
                        break;
                    case 2: // tutorial
                        ((ENSActivity) getActivity()).displayTutorial(true);
                        break;
                    case 3: // credits
                        ((ENSActivity) getActivity()).displayCredits(true);
                        break;
                    case 4: // push
                        onPushClick();
                        break;
                    }
                }
            };
        
        grid = new QuickActionGrid(getActivity());
        grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), 
                (mIsFavorite) ? R.drawable.picto_quick_favorite_remove : R.drawable.picto_quick_favorite_add,
                R.string.qa_favorite));
        grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_share, R.string.qa_share));
        grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
        grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_credits, R.string.qa_credits));
        // Push configuration is offered only on API level 8 and above; on older systems the grid
        // holds four actions.
        if (PzAndroidSystem.getAndroidVersion() >= 8) {
            // The icon shows the current registration: not registered shows the register icon,
            // registered shows the unregister icon, with the same label in both cases.
            if (!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext())) {
                PzLog.d("C2DM: Device not registered for push");
                grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_register, R.string.qa_push_config));
            } else {
                PzLog.d("C2DM: Device already registered for push");
                grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_unregister, R.string.qa_push_config));
            }
        }   
        
        mListener.onPageChangedQuickActions(grid, quickActionListener);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        
        // read extras
        mENSID = args.getInt(EXTRA_ENS_ID);
        // The favorite state comes from the database, not from the arguments, and must be known
        // before initHeader and initQuickActions run below.
        mIsFavorite = QueryManager.getInstance().isFavoriteENS(mENSID);
        mENSName = args.getString(EXTRA_ENS_NAME);
    
        // setup the view
        View v = inflater.inflate(R.layout.ar_fragment, container, false);
        
        // set up header
        mHeaderLogo = (ImageView) v.findViewById(R.id.poi_logo);
        mHeaderLogo.setImageResource(IconProvider.getCenterButtonIcon("AR"));
        mTitleTV = (TextView) v.findViewById(R.id.title);
        mTitleTV.setText(R.string.nav_ar);
        
        // configure the orientation listener
        myOrientationEventListener = 
        new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL){

            @Override
            public void onOrientationChanged(int orientation) {
                // Orientation is in degrees; the band from 250 to 290 surrounds 270, a landscape
                // position. E.g. a reading of 265 launches ARActivity once, then mActivated being
                // false blocks repeats until a reading below 20 or above 340, near portrait,
                // re-arms it; -1, reported when the orientation is unknown, also falls below 20
                // and re-arms it.
                if (mActivated && (orientation < 290) && (orientation > 250)) {
                    // Disabling stops further callbacks while ARActivity starts; onResume enables
                    // the listener again when the fragment comes back.
                    myOrientationEventListener.disable();
                    mActivated = false;
                    
                    Intent intent = new Intent(getActivity(), ARActivity.class);
                    intent.putExtra(EXTRA_ENS_ID, mENSID);
                    intent.putExtra(EXTRA_ENS_NAME, mENSName);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else if (!mActivated && (orientation < 20 || orientation > 340)) {
                    mActivated = true;
                }
            }  
        };
    
        // Header, footer and quick actions are set up only after the arguments and the favorite
        // flag are read, since they use them.
        initHeader();
        initFooter();
        initQuickActions();
        
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Without orientation detection the page cannot work, so a dialog that cannot be cancelled
        // offers only OK, which pops this fragment off the back stack.
        if(myOrientationEventListener.canDetectOrientation()){
            myOrientationEventListener.enable();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.ar_error)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ARFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Stops sensor callbacks while the fragment is paused, so no launch can start from the
        // background.
        myOrientationEventListener.disable();
    }
    
    @Override
    public ArrayList<WheelItem> getWheelItems() {
        // This page provides no wheel items.
        return null;
    }

    /*
     *  Callbacks for push
     */
    @Override
    public void onPushRegistered() {
        // Relies on the push action existing at index 4, which holds only when it was added on API
        // level 8 and above.
        grid.getQuickAction(4).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_unregister);
        UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_ok);
    }

    @Override
    public void onPushRegistrationError() {
        UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_error);
    }

    @Override
    public void onPushUnregistered() {
        grid.getQuickAction(4).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_register);
        UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_ok);
    }

    @Override
    public void onPushUnregistrationError() {
        UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_error);
    }

}
