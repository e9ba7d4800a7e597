/*
 * Checks that sizing a ListView from its children, with 48 passed as the second argument, sets the
 * height to 0 when the adapter holds no items.
 */
package com.ralrilix.framework.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PzUITest {

	@Test
	public void anEmptyListTakesNoHeight() {
		Application app = RuntimeEnvironment.getApplication();
		ListView list = new ListView(app);
		// The 100 px starting height and 2 px divider make the assertion meaningful: 0 can only
		// come from the method overwriting the height, and an empty list adds no divider space.
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		list.setDividerHeight(2);
		list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		PzUI.setListViewHeightBasedOnChildren(list, 48);
		assertEquals(0, list.getLayoutParams().height);
	}
}
