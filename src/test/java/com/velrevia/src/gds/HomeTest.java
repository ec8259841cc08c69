package com.velrevia.src.gds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	private StandIn standIn;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn(temp.newFolder());
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void startShowsNoUser() {
		VelreViaNewHomeActivity home = Robolectric.buildActivity(VelreViaNewHomeActivity.class).setup().get();
		StandIn.waitFor(() -> true);
		assertEquals("Nessun utente collegato", ((TextView) home.findViewById(R.id.txtSubscription)).getText().toString());
	}
}
