/*
 * Checks the main screen's selection wheel. It covers which items each page's wheel shows and how
 * a selection filters the map pins or the list and toggles off. It also covers how the arc turns
 * with a sixth tag, how a slice draws its checked state after a plain wheel was built first, and
 * the header's favourites filter. shown keeps the items whose angle lies inside the visible arc.
 * pins reads the map's overlays. select taps the middle of a slice after two frames lay the wheel
 * out.
 */
package fr.cg64.nature64.ui;

import static fr.cg64.nature64.ui.MainScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.ralrilix.framework.view.PzMultiSlidingPanel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.Nature64Application;
import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.map.ENSOverlay;
import fr.cg64.nature64.ui.views.SelectionWheel;
import fr.cg64.nature64.ui.views.SelectionWheelButton;
import fr.cg64.nature64.ui.views.SelectionWheelToggleButton;
import fr.cg64.nature64.ui.views.WheelItem;

@RunWith(HostRunner.class)
public class WheelTest {

	@Test
	public void eachPageFillsTheWheelAndASelectionFiltersThePage() {
		MainActivity main = MainScreen.openQuietly();
		PzMultiSlidingPanel panel = (PzMultiSlidingPanel) main.findViewById(R.id.footer_sliding_panel);
		click(main.findViewById(R.id.footer_center_button));
		assertTrue(panel.isOpen());
		assertEquals("[Montagne, Littoral, Zones humides, Forêts]", shown(main).toString()); // Coteaux next, turning
		// Selecting "Littoral" toasts the filter and leaves only Corniche basque's pin on the map.
		select(main, "Littoral");
		assertEquals("Filtre activé : Littoral", ShadowToast.getTextOfLatestToast());
		assertEquals("[Corniche basque]", pins(main).toString());

		// Switching to the list closes the panel, so the wheel must be opened again.
		click(main.findViewById(R.id.footer_right_button));
		assertFalse(panel.isOpen());
		click(main.findViewById(R.id.footer_center_button));
		select(main, "Forêts");
		// The list, filtered by forests, starts with the forest site and its town.
		assertTrue(Host.texts(main).startsWith("\nForêt du Bager\nOloron-Sainte-Marie\nEspaces naturels"));
		// Selecting the same item again turns the filter off, so the list shows every site again.
		select(main, "Forêts");
		assertEquals("Filtre désactivé : Forêts", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.texts(main).contains("Barthes de l'Adour"));

		// The footer's left button shows the agenda page, whose wheel holds event types instead of
		// tags.
		click(main.findViewById(R.id.footer_left_button));
		click(main.findViewById(R.id.footer_center_button));
		assertEquals("[Rencontre, Exposition, Animation, Sortie nature]", shown(main).toString());
		select(main, "Animation");
		String agenda = Host.texts(main);
		assertTrue(agenda, agenda.contains("Atelier nichoirs en famille"));
		assertFalse(agenda.contains("Sortie ornithologique"));

		// a sixth tag: the list's wheel shows four and turns round the six
		Nature64Application.db.getBDD().execSQL("insert into TAG (_id, name) values ('MAR', 'Marais')");
		click(main.findViewById(R.id.footer_right_button));
		click(main.findViewById(R.id.footer_center_button));
		assertEquals("[Montagne, Littoral, Zones humides, Forêts]", shown(main).toString());
		SelectionWheel wheel = (SelectionWheel) main.findViewById(R.id.selectionWheel);
		wheel.scroll(45 / 1.4f);
		// After two scrolls the arc starts two items later, which brings Coteaux and the new
		// Marais into view.
		wheel.scroll(45 / 1.4f); // two items to the left
		assertEquals("[Zones humides, Forêts, Coteaux, Marais]", shown(main).toString());
	}

	@Test
	public void aSliceShowsTheStateOfItsItemAfterAPlainWheelCameFirst() {
		// a new process: the ENS page's plain wheel is drawn first, then a slice of the main screen's wheel
		ReflectionHelpers.setStaticField(SelectionWheelButton.class, "selectedBitmap", null);
		ReflectionHelpers.setStaticField(SelectionWheelToggleButton.class, "checkedBitmap", null);
		Context app = RuntimeEnvironment.getApplication();
		Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.icon);
		new SelectionWheelButton(0, app, 0, new WheelItem("AR", icon, "Réalité augmentée"), null);
		WheelItem forests = new WheelItem("FOR", icon, "Forêts");
		forests.isSelected = true;
		SelectionWheelToggleButton slice = new SelectionWheelToggleButton(0, app, 0, forests, null);
		// A selected item makes its toggle start checked.
		assertTrue(slice.isChecked());
		// Laying the slice out at 320 × 160 and drawing it onto a bitmap must complete without
		// throwing.
		slice.layout(0, 0, 320, 160);
		slice.draw(new Canvas(Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void theFavouritesButtonKeepsOnlyTheFavouriteENS() {
		MainActivity main = MainScreen.openQuietly();
		// Site 2 is made a favourite directly, so the header's left button has one site to keep.
		QueryManager.getInstance().changeENSFavoriteStatus(2, "Corniche basque", true);
		click(main.findViewById(R.id.header_left_button));
		assertEquals("[Corniche basque]", pins(main).toString());
		click(main.findViewById(R.id.footer_right_button));
		// On the list the same button keeps only the favourite; a second press shows every site
		// again.
		click(main.findViewById(R.id.header_left_button));
		assertTrue(Host.texts(main).startsWith("\nCorniche basque\nHendaye\nEspaces naturels"));
		click(main.findViewById(R.id.header_left_button));
		assertTrue(Host.texts(main).contains("Barthes de l'Adour"));
	}

	private static List<String> pins(MainActivity main) {
		List<String> names = new ArrayList<String>();
		// The map keeps its pins in the private field "mPOIs"; each gives its site's name.
		for (ENSOverlay pin : ReflectionHelpers.<List<ENSOverlay>>getField(main.findViewById(R.id.main_map), "mPOIs")) {
			names.add(pin.getENSData().name);
		}
		return names;
	}

	/** The items the wheel's arc shows, left to right */
	private static List<String> shown(MainActivity main) {
		SelectionWheel wheel = (SelectionWheel) main.findViewById(R.id.selectionWheel);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < wheel.getChildCount(); i++) {
			SelectionWheelToggleButton button = (SelectionWheelToggleButton) wheel.getChildAt(i);
			float angle = ReflectionHelpers.<Float>getField(button, "offset");
			// Only angles strictly between -90 and 90 count as on the arc; a slice at 100 is not
			// shown.
			if (angle > -90 && angle < 90) {
				names.add(button.getItem().name);
			}
		}
		return names;
	}

	/** A tap in the middle of the item's slice */
	private static void select(MainActivity main, String name) {
		MainScreen.frame(main);
		MainScreen.frame(main); // the slices' touch zones follow the first frame
		SelectionWheel wheel = (SelectionWheel) main.findViewById(R.id.selectionWheel);
		for (int i = 0; i < wheel.getChildCount(); i++) {
			SelectionWheelToggleButton button = (SelectionWheelToggleButton) wheel.getChildAt(i);
			if (button.getItem().name.equals(name)) {
				// The tap point is the average of the slice's three rotated corners; (0,0), (60,0)
				// and (30,90) give (30,30).
				PointF a = ReflectionHelpers.getField(button, "p1Rotated");
				PointF b = ReflectionHelpers.getField(button, "p2Rotated");
				PointF c = ReflectionHelpers.getField(button, "p3Rotated");
				MainScreen.tap(button, (a.x + b.x + c.x) / 3, (a.y + b.y + c.y) / 3);
				return;
			}
		}
		// No slice carries this name, so the test fails and names it.
		throw new AssertionError("no slice " + name);
	}
}
