package fr.cg64.nature64.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.adapters.POICursorAdapter;
import fr.cg64.nature64.ui.views.QuickActionGrid;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.IconProvider;
import fr.cg64.nature64.utils.UtilsNature64;

import java.util.ArrayList;

/**
 * Lists the POIs of one type inside one ENS. Needs the ENS_ID and POI_TYPE arguments, and the host
 * activity must be an ENSActivity because of the casts below.
 */
public class POIListFragment extends PageListFragment {

	private TextView mTitleTV;
	private ImageView mLogo;

	private int mENSID;
	private String mTitle;
	private boolean mIsFavorite = false;
	private Cursor mCursor;
	private POICursorAdapter mAdapter;
	private String mPoiType;
	
	/* Vue de la liste */
	private ListView mListView;
	/* Grille des QuickActions */
	private QuickActionWidget grid;
	
	/* Les arguments */
	public static final String ENS_ID = "ens_id";
	/**
	 * Keys read from getArguments() in onCreateView.
	 */
	public static final String POI_TYPE = "poi_type";

	/**
	 * Gestion du header
	 */
	public void initHeader() {

		/* Actions sur bouton header gauche */
		View.OnClickListener headerLeftClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				getActivity().finish();
				
			}
		};

		/* Actions sur bouton header droit */
		View.OnClickListener headerRightClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ENSActivity) getActivity()).getHeader().getQuickActionGrid().show(v);

			}

		};

		// The right icon shows the current favorite state; this runs again after each toggle to
		// swap it.
		if (mIsFavorite)
			mListener.onPageChangedHeader(mTitle, R.drawable.bt_back_ens_list, headerLeftClickListener, true, R.drawable.bt_actions_favorite, headerRightClickListener, true);
		else
			mListener.onPageChangedHeader(mTitle, R.drawable.bt_back_ens_list, headerLeftClickListener, true, R.drawable.bt_actions_not_favorite, headerRightClickListener, true);

	}

	/**
	 * Initialisation du Footer Pas de footer pour cette activité
	 */
	public void initFooter() {
		// Rien à faire ici
	}

	/**
	 * Initialisation des QuickActions
	 */
	public void initQuickActions() {
		// Listener sur les éléments du menu contextuel
		QuickActionWidget.OnQuickActionClickListener quickActionListener = new QuickActionWidget.OnQuickActionClickListener() {

			@Override
			public void onQuickActionClicked(QuickActionWidget widget, int position) {
				// Positions follow the addQuickAction order in initQuickActions; keep both in step
				// when adding or moving an action.
				switch (position) {
				case 0:

					/* Update Datayase favoris */
					QueryManager.getInstance().changeENSFavoriteStatus(mENSID, mTitle, !mIsFavorite);
					// Flipped after the database write, which already received the new value.
					mIsFavorite = mIsFavorite ? false : true;

					/* QuickGrid image : Enleverr ou ajouter des favoris */
					widget.getQuickAction(0).mDrawable = getActivity().getResources().getDrawable(
							mIsFavorite ? R.drawable.picto_quick_favorite_remove : R.drawable.picto_quick_favorite_add);

					/* Update Header */
					POIListFragment.this.initHeader();
					break;

				case 1:
					((ENSActivity) getActivity()).shareENS(mENSID);
					break;

				case 2:
					((ENSActivity) getActivity()).displayTutorial(true);
					break;

				case 3:
					((ENSActivity) getActivity()).displayCredits(true);
					break;

				case 4:
					((ENSActivity) getActivity()).displayNewsletterPopup();
					break;
					
				case 5:
					// The push icon is swapped later, in onPushRegistered or onPushUnregistered.
					onPushClick();
					break;
				}
			}
		};

		// A new grid on every call; onResume rebuilds it, so the favorite and push icons start
		// from the stored state.
		grid = new QuickActionGrid(getActivity());

		/* Ajouter ou enlever des favoris */
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), mIsFavorite ? R.drawable.picto_quick_favorite_remove : R.drawable.picto_quick_favorite_add,
				R.string.qa_favorite));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_share, R.string.qa_share));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_credits, R.string.qa_credits));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_newsletter, R.string.qa_newsletter));
		
		///Gestion C2DM
		if (PzAndroidSystem.getAndroidVersion()>=8){
			// Reached only from API 8; below it the grid has five items and index 5 does not
			// exist.
			if (!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext())){
				PzLog.d("C2DM: Device not registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_register, R.string.qa_push_config));
			}else{
				PzLog.d("C2DM: Device already registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_unregister, R.string.qa_push_config));
			}
		}

		// Envoyer la grille au header
		mListener.onPageChangedQuickActions(grid, quickActionListener);
	}

	/**
	 * Vue principale Vue effectuée avec layout : poi_list_fragment.xml
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/* Récupérer l'ID de l'ENS courant */
		Bundle args = getArguments();
		// getArguments() must not be null; a missing ENS_ID reads as 0 and a missing POI_TYPE as
		// null.
		mENSID = args.getInt(ENS_ID);
		mPoiType = args.getString(POI_TYPE);

		// Not attached here; the fragment manager adds the returned view.
		View v = inflater.inflate(R.layout.poi_list_fragment, container, false);
		
		//Récupérer la vue de la ListView
		mListView = (ListView) v.findViewById(android.R.id.list);
		mTitleTV = (TextView) v.findViewById(R.id.title);
		
		//Animation de la liste
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		animation = new TranslateAnimation(
		    Animation.RELATIVE_TO_SELF, 0.0f,  Animation.RELATIVE_TO_SELF, 0.0f,
		    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(200);
		set.addAnimation(animation);
		// Rows fade in over 100 ms while sliding down one row height over 200 ms; the 0.5 delay is
		// half the 200 ms set duration, so each row starts 100 ms after the previous one.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		mListView.setLayoutAnimation(controller);
		
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_list_spacer, null);
		// The header is not selectable and shifts every list position by one, which
		// displayPOIDetail undoes. Header and footer are added before updateList sets the adapter.
		mListView.addHeaderView(header, null, false);
		
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_list_spacer, null);
		mListView.addFooterView(footer, null, false);
		
		//Création de la liste
		updateList();
	
		
		//Récupérer l'icone
		mLogo = (ImageView) v.findViewById(R.id.poi_logo);
		mLogo.setImageResource(IconProvider.getCenterButtonIcon(mPoiType));
		
		
	
		return v;
	}

	@Override
	public void onResume() {

		super.onResume();

		// Un ENS est-il en favoris ?
		mIsFavorite = QueryManager.getInstance().isFavoriteENS(mENSID);

		// Rebuilt on every resume because the favorite state is re-read just above.
		this.initHeader();
		this.initQuickActions();

	}

	
	/***
	 * Mis à jour des items de la ListView
	 */
	private void updateList(){
		
		//Récupération du nom de l'ENS
		Cursor c = QueryManager.getInstance().getENSDetail(mENSID);
		// A null or empty cursor leaves mTitle unchanged, which is null on the first load.
		if (c != null && c.moveToFirst()){
			mTitle = c.getString(c.getColumnIndex("name"));
		}
		c.close();
		
		//Positionner le type de POI dans le titre
		mTitleTV.setText(QueryManager.getInstance().getPOITypeName(mPoiType));
		
		//Mis à jour de la liste
		if (mCursor != null)
			mCursor.close();
		mCursor = QueryManager.getInstance().getPOIList(mENSID, mPoiType);
		// Each call closes the previous cursor and queries a fresh one; updateList runs from both
		// onCreateView and onActivityCreated.
		mAdapter = new POICursorAdapter(getActivity(), R.layout.poi_list_item, mCursor);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		updateList();

		// ListFragment finds the list through android.R.id.list, the id the inflated layout uses.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Nous cliquons sur certaines lignes pour afficher le detail du
				// POI
				displayPOIDetail(position);

			}
		});

	}

	/**
	 * Fragment d'afficahge du détail selon la position
	 * @param position
	 */
	private void displayPOIDetail(int position){
		//Mettre le curseur à la bonne position (-1 à cause du Header présent sur la liste)
		if(mCursor != null && mCursor.moveToPosition(position-1)){
			int poiID = mCursor.getInt(mCursor.getColumnIndex("_id"));
			((ENSActivity)getActivity()).displayPOIDetail(poiID, mTitle, mENSID, true);
		}
	}
	
	
	/**
	 * Closed after super.onDestroy, once the list no longer shows it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mCursor != null && !mCursor.isClosed())
			mCursor.close();
	}

	@Override
	public ArrayList<WheelItem> getWheelItems() {
		// No wheel on this page.
		return null;
	}

	
	/**
	 * Index 5 is the push item, present only when initQuickActions added it, from API 8 on.
	 */
	@Override
	public void onPushRegistered() {
		// Mettre à jour le menu avec le deregister
		grid.getQuickAction(5).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_unregister);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_ok);
	}

	@Override
	public void onPushRegistrationError() {
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_error);
		
	}

	@Override
	public void onPushUnregistered() {
		grid.getQuickAction(5).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_register);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_ok);
		
	}

	@Override
	public void onPushUnregistrationError() {
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_error);
		
	}
}
