package com.ixlazo.alfred.activity;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.suggestions.SuggestionsTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ideas: the channels with the server's counts near the phone, each opening its
 * recommendations, and back home where the quick picks were left.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeasActivityTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void ideasCountPlacesNearbyOpenTheirRecommendationsAndHandBackTheQuickPick() {
		phone.home().tap("dashboard_ideas_btn");
		phone.top(IdeasActivity.class);
		AdapterView<?> ideas = phone.list("ideas_list");
		Map<String, String> counts = new HashMap<String, String>();
		for (int i = 0; i < ideas.getCount(); i++) {
			View row = ideas.getAdapter().getView(i, null, ideas);
			counts.put(((TextView) row.findViewById(R.id.list_item_name)).getText().toString().trim(),
					((TextView) row.findViewById(R.id.list_item_number)).getText().toString().trim());
		}
		// the stand-in's places within 3 miles of the phone, and those of two intents
		assertEquals(9, counts.size());
		assertEquals("27", counts.get("Quick Picks"));
		assertEquals("14", counts.get("Dinner"));
		assertEquals("4", counts.get("Coffee & Tea"));

		// a swipe to the next quick pick
		AdapterView<?> quickPicks = phone.list("calloutgallery");
		int quickPick = quickPicks.getSelectedItemPosition() + 1;
		phone.fling("calloutgallery", true);
		assertEquals(quickPick, quickPicks.getSelectedItemPosition());

		phone.idea("quick picks");
		phone.top(SuggestionsTabActivity.class);
		assertEquals("Quick Picks", ((TextView) phone.view("action_bar_intent_text")).getText().toString().trim());

		phone.back();
		phone.top(IdeasActivity.class);
		phone.back();
		phone.top(DashboardActivity.class);
		assertEquals(quickPick, phone.list("calloutgallery").getSelectedItemPosition());
	}
}
