/*
 * Shows PzSimpleListFragment and PzDoubleListFragment subclasses in a FragmentActivity over an
 * in-memory table of forty sites. It checks the rows drawn, the jumps made by the index bar,
 * headers and footers, the second tab and the empty views. Screen's inflater returns list layouts
 * built in code for two made-up ids and passes every other id to the real inflater. The fragments
 * read their database and queries from static fields that each test sets before creating the
 * fragment. show() waits for the loaders' background queries before letting the main looper
 * deliver the results.
 */
package com.ralrilix.framework.platform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralrilix.framework.R;
import com.ralrilix.framework.platform.adapters.PzOneLineCursorAdapter;
import com.ralrilix.framework.platform.adapters.PzOneLineImageCursorAdapter;
import com.ralrilix.framework.platform.adapters.PzTwoLinesCursorAdapter;
import com.ralrilix.framework.platform.adapters.PzTwoLinesImageCursorAdapter;
import com.ralrilix.framework.view.indexablelist.IndexableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import fr.cg64.nature64.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PzListFragmentTest {

	static final String SITES = "SELECT _id, name, city, image FROM site ";
	/**
	 * Each test sets these before making a fragment, and the fragment's configure() copies them.
	 */
	static SQLiteDatabase sDb;
	static String sQuery1;
	static String sQuery2;
	static boolean sImages;

	// The caller's layouts, built in code by Screen: only their ids count
	static final int LIST_LAYOUT = 1, TABS_LAYOUT = 2, LIST1 = 11, LIST2 = 12, EMPTY1 = 13, EMPTY2 = 14,
			SWITCHER = 15, LEFT = 16, RIGHT = 17;

	/** The activity holding the fragment, whose inflater builds the caller's list layouts */
	public static class Screen extends FragmentActivity {
		@Override
		public LayoutInflater getLayoutInflater() {
			final LayoutInflater real = super.getLayoutInflater();
			// cloneInContext is abstract in LayoutInflater, so the wrapper must supply it; here it
			// returns a clone of the real inflater.
			return new LayoutInflater(real, this) {
				@Override
				public LayoutInflater cloneInContext(Context context) {
					return real.cloneInContext(context);
				}

				@Override
				public View inflate(int layout, ViewGroup root, boolean attach) {
					// The two made-up layout ids get views built in code; every other id, such as
					// the header and footer spacers, goes to the real inflater.
					return layout == LIST_LAYOUT ? list(android.R.id.list, android.R.id.empty)
							: layout == TABS_LAYOUT ? tabs() : real.inflate(layout, root, attach);
				}
			};
		}

		private View list(int listId, int emptyId) {
			// Uses an IndexableListView so that the fragment's index bar can be touched. The empty
			// view's text is what the tests look for when a query returns nothing.
			FrameLayout frame = new FrameLayout(this);
			IndexableListView list = new IndexableListView(this, null);
			list.setId(listId);
			frame.addView(list);
			TextView empty = new TextView(this);
			empty.setId(emptyId);
			empty.setText("Aucun site");
			frame.addView(empty);
			return frame;
		}

		private View tabs() {
			LinearLayout tabs = new LinearLayout(this);
			tabs.setOrientation(LinearLayout.VERTICAL);
			for (int id : new int[] { LEFT, RIGHT }) {
				Button button = new Button(this);
				button.setId(id);
				tabs.addView(button);
			}
			// The switcher holds the two tabs' lists in order, and clicking RIGHT brings the
			// second list into view.
			ViewSwitcher switcher = new ViewSwitcher(this);
			switcher.setId(SWITCHER);
			switcher.addView(list(LIST1, EMPTY1));
			switcher.addView(list(LIST2, EMPTY2));
			tabs.addView(switcher);
			return tabs;
		}
	}

	// The four adapters as a caller writes them, on the columns of SITES

	static class OneLine extends PzOneLineCursorAdapter {
		OneLine(Context context) {
			super(context, null, 0, R.layout.agenda_list_item);
		}

		/**
		 * Column numbers follow SITES: 0 is _id, 1 is name, 2 is city and 3 is image.
		 */
		protected void getColumns(Cursor c) {
			colNumID = 0;
			colNumTitle = 1;
		}

		protected void getResources() {
			titleRes = R.id.agenda_item_name;
		}

		protected String getImageURL(Cursor c) {
			return null;
		}

		/**
		 * Column 1, the name, gives the index bar its sections.
		 */
		protected int getIndexColumn(Cursor c) {
			return 1;
		}
	}

	static class OneLineImage extends PzOneLineImageCursorAdapter {
		OneLineImage(Context context) {
			super(context, null, 0, R.layout.poi_list_item);
		}

		protected void getColumns(Cursor c) {
			colNumID = 0;
			colNumTitle = 1;
			colNumImage = 3;
		}

		protected void getResources() {
			pictureRes = R.id.poi_item_picture;
			titleRes = R.id.poi_item_name;
		}

		/**
		 * sites() never fills the image column, so this returns null for every row.
		 */
		protected String getImageURL(Cursor c) {
			return c.getString(colNumImage);
		}

		protected int getIndexColumn(Cursor c) {
			return 1;
		}
	}

	static class TwoLines extends PzTwoLinesCursorAdapter {
		TwoLines(Context context) {
			super(context, null, 0, R.layout.agenda_list_item);
		}

		protected void getColumns(Cursor c) {
			colNumID = 0;
			colNumTitle = 1;
			colNumSubtitle = 2;
		}

		protected void getResources() {
			titleRes = R.id.agenda_item_name;
			subtitleRes = R.id.agenda_item_theme;
		}

		protected String getImageURL(Cursor c) {
			return null;
		}

		protected int getIndexColumn(Cursor c) {
			return 1;
		}
	}

	static class TwoLinesImage extends PzTwoLinesImageCursorAdapter {
		TwoLinesImage(Context context) {
			super(context, null, 0, R.layout.ens_list_item);
		}

		protected void getColumns(Cursor c) {
			colNumID = 0;
			colNumTitle = 1;
			colNumSubtitle = 2;
			colNumImage = 3;
		}

		protected void getResources() {
			pictureRes = R.id.ens_item_picture;
			titleRes = R.id.ens_item_name;
			subtitleRes = R.id.ens_item_city;
		}

		protected String getImageURL(Cursor c) {
			return c.getString(colNumImage);
		}

		protected int getIndexColumn(Cursor c) {
			return 1;
		}
	}

	/** One list, indexed, with a header and a footer */
	public static class SiteList extends PzSimpleListFragment {
		@Override
		protected void configureLayoutResIDs() {
			layoutRes = LIST_LAYOUT;
			headerRes = R.layout.header_list_spacer;
			footerRes = R.layout.footer_list_spacer;
		}

		@Override
		protected void configure() {
			// Loader ids must match the ids passed to show(), so that it can find each loader's
			// task.
			LOADER_ID = 1;
			db = sDb;
			query = sQuery1;
			adapter = sImages ? new OneLineImage(getActivity()) : new OneLine(getActivity());
			isListIndexable = true;
		}
	}

	/** Two tabs: all sites, indexed, with a header; the sites of Pau, with a footer */
	public static class SiteTabs extends PzDoubleListFragment {
		@Override
		protected void configureLayoutResIDs() {
			layoutRes = TABS_LAYOUT;
			listRes1 = LIST1;
			listRes2 = LIST2;
			noDataRes1 = EMPTY1;
			noDataRes2 = EMPTY2;
			switcherRes = SWITCHER;
			buttonLeftRes = LEFT;
			buttonRightRes = RIGHT;
			headerRes1 = R.layout.header_list_spacer;
			// -1 stands for no header or no footer here; list 1 gets only a header and list 2 only
			// a footer.
			footerRes1 = -1;
			headerRes2 = -1;
			footerRes2 = R.layout.footer_list_spacer;
		}

		@Override
		protected void configure() {
			LOADER_ID1 = 2;
			LOADER_ID2 = 3;
			db = sDb;
			query1 = sQuery1;
			query2 = sQuery2;
			adapter1 = new TwoLines(getActivity());
			adapter2 = new TwoLinesImage(getActivity());
			isList1Indexable = true;
		}
	}

	/** Sites A1, A2, B1 ... T2: forty, in Pau and Bayonne by turns */
	@Before
	public void sites() {
		sImages = false;
		sDb = SQLiteDatabase.create(null);
		sDb.execSQL("CREATE TABLE site (_id INTEGER PRIMARY KEY, name TEXT, city TEXT, image TEXT)");
		for (int i = 0; i < 40; i++) {
			// i / 2 gives the letter and i % 2 + 1 the number, so i = 24 gives M1 and i = 25 gives
			// M2. Even rows are in Pau and odd rows in Bayonne.
			sDb.execSQL("INSERT INTO site (name, city) VALUES (?, ?)",
					new Object[] { (char) ('A' + i / 2) + "" + (i % 2 + 1), i % 2 == 0 ? "Pau" : "Bayonne" });
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Screen show(Fragment fragment, int... loaders) {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		idle();
		// The loaders' queries run on the support library's own pool: wait for them, then deliver
		for (int id : loaders) {
			// mTask is the loader's pending background task. get() blocks until its query ends,
			// and the second idle then delivers the result on the main thread.
			Object task = ReflectionHelpers.getField(screen.getSupportLoaderManager().getLoader(id), "mTask");
			// A null task means there is no pending load to wait for.
			if (task != null) {
				ReflectionHelpers.callInstanceMethod(task, "get");
			}
		}
		idle();
		return screen;
	}

	/** Touches the list's index bar at a section of " ABC...Z" */
	private static void touchIndex(IndexableListView list, char section) {
		// The bar is treated as 27 equal sections, a blank and then A to Z, and y is the centre of
		// the chosen section. For example, M is index 13, so y is 13.5 / 27 of the height.
		float y = (" ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(section) + 0.5f) * list.getHeight() / 27;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// x two pixels from the right edge lands on the index bar, and the down and up events
			// make one tap.
			list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, list.getWidth() - 2, y, 0));
		}
		idle();
	}

	@Test
	public void aSimpleListShowsTheRowsItsIndexOrTheEmptyView() {
		sQuery1 = SITES + "ORDER BY name";
		SiteList list = new SiteList();
		Screen screen = show(list, 1);
		assertTrue(Host.texts(screen).startsWith("\nA1\nA2\nB1"));
		assertTrue(list.headerView.isShown());
		touchIndex(list.listView, 'M');
		// The header takes position 0 and M1 is the 25th name (index 24), so the first visible
		// position becomes 25.
		assertEquals(1 + 24, list.listView.getFirstVisiblePosition());
		assertTrue(Host.texts(screen).startsWith("\nM1\nM2"));
		touchIndex(list.listView, 'T');
		// Jumping to T, the last letter in use, scrolls to the end of the list, where the footer
		// shows.
		assertTrue(list.footerView.isShown());

		sImages = true;
		sQuery1 = SITES + "WHERE city = 'Pau' ORDER BY name";
		// With the image adapter and only Pau's sites, every second name remains: A1, B1, C1.
		assertTrue(Host.texts(show(new SiteList(), 1)).startsWith("\nA1\nB1\nC1"));
		sQuery1 = SITES + "WHERE city = 'Biarritz'";
		// No site is in Biarritz, so the empty view's text is shown.
		assertTrue(Host.texts(show(new SiteList(), 1)).startsWith("\nAucun site"));
	}

	@Test
	public void aDoubleListShowsTheRowsOfEachTabItsIndexOrTheEmptyViews() {
		sQuery1 = SITES + "ORDER BY name";
		sQuery2 = SITES + "WHERE city = 'Pau' ORDER BY name";
		SiteTabs tabs = new SiteTabs();
		Screen screen = show(tabs, 2, 3);
		// The two-line adapter shows each name with its city, so the texts alternate between name
		// and city.
		assertTrue(Host.texts(screen).startsWith("\nA1\nPau\nA2\nBayonne"));
		assertTrue(tabs.headerView1.isShown());
		touchIndex(tabs.listView1, 'M');
		assertTrue(Host.texts(screen).startsWith("\nM1\nPau\nM2\nBayonne"));
		tabs.buttonRight.performClick();
		idle();
		// The right tab's query keeps only Pau, so its rows run A1, B1 with Pau after each.
		assertTrue(Host.texts(screen).startsWith("\nA1\nPau\nB1\nPau"));
		assertEquals(1, tabs.listView2.getFooterViewsCount());

		sQuery1 = sQuery2 = SITES + "WHERE city = 'Biarritz'";
		tabs = new SiteTabs();
		screen = show(tabs, 2, 3);
		// Both queries match nothing, so each tab shows its own empty view.
		assertTrue(Host.texts(screen).startsWith("\nAucun site"));
		tabs.buttonRight.performClick();
		idle();
		assertTrue(Host.texts(screen).startsWith("\nAucun site"));
	}
}
