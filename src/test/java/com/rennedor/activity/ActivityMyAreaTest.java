package com.rennedor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rennedor.AppTest;
import com.rennedor.R;

import org.junit.Test;

public class ActivityMyAreaTest extends AppTest {

	private static TableLayout list(Intent intent) {
		ActivityMyHs myHs = open(ActivityMyHs.class, intent);
		TableLayout table = myHs.findViewById(R.id.TableLayout);
		waitFor(() -> table.getChildCount() > 0);
		return table;
	}

	@Test
	public void countsListsAndLinks() {
		signIn();
		DataActivity.addFav("h1");
		DataActivity.addFav("g1");
		ActivityMyArea area = open(ActivityMyArea.class, null);
		waitFor(() -> ((TextView) area.findViewById(R.id.Favourites)).getText().length() > 0);
		assertEquals("1", "" + ((TextView) area.findViewById(R.id.Inserted)).getText());
		assertEquals("2", "" + ((TextView) area.findViewById(R.id.Favourites)).getText());

		area.findViewById(R.id.InsertedText).performClick();
		TableLayout inserted = list(next(area));
		assertEquals("Cafe\nTorino, Italy\nFree\n\n", texts(inserted));
		inserted.getChildAt(0).performClick();
		Intent hs = next((android.app.Activity) inserted.getContext());
		assertEquals(ActivityHs.class.getName(), hs.getComponent().getClassName());
		assertEquals("c1", hs.getStringExtra("hash"));

		area.findViewById(R.id.Favourites).performClick();
		assertEquals("Hotel\nTorino, Italy\nCustomers\n\nGare\nLyon, France\nFree\n\n", texts(list(next(area))));

		area.findViewById(R.id.Delete).performClick();
		assertEquals(ActivityDelete.class.getName(), next(area).getComponent().getClassName());
		area.findViewById(R.id.Edit).performClick();
		assertEquals("http://www.app-site.example/MyData.php", "" + next(area).getData());
		area.findViewById(R.id.Problem).performClick();
		assertEquals("http://www.app-site.example/Problem.php", "" + next(area).getData());
	}

	@Test
	public void anUnloggedReplyLogsInAgain() throws Exception {
		signIn();
		serve(DATA);
		assertEquals(1, DataActivity.GetMyTotal()[0]);
	}
}
