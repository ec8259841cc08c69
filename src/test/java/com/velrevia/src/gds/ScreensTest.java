/*
 * Opens the archive, date picker and market screens with the intent the home screen starts when
 * one of its buttons is clicked. The tests then check what each screen shows and the result it
 * sets, reading that result from Robolectric shadows. Before each test a StandIn sends the app's
 * HTTP traffic to a local server over a temporary folder, and it is stopped afterwards. An
 * archived edition exists only as a cover file at the path ArchivedEdition derives, and the
 * archive lists it only when preferencesManager also has it marked.
 */
package com.velrevia.src.gds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velrevia.src.gds.data.Edition;
import com.velrevia.src.gds.persistence.ArchiveManager.ArchivedEdition;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The archive, date picker and market screens, each started as the home starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * The instance is created new for each test so that its proxy settings and server live no
	 * longer than the test.
	 */
	private StandIn standIn;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn(temp.newFolder());
	}

	@After
	public void tearDown() {
		// Without this the proxy system properties would stay set and point at a server that is no
		// longer running.
		standIn.stop();
	}

	/**
	 * setup() takes the home screen through create, start and resume. The test then clicks the
	 * button and takes the intent the home screen started for a result. The target screen is built
	 * from that intent, with the "subscribed" extra added only when the test asks for it.
	 */
	private <T extends Activity> T startFromHome(int button, Class<T> screen, boolean subscribed) {
		VelreViaNewHomeActivity home = Robolectric.buildActivity(VelreViaNewHomeActivity.class).setup().get();
		home.findViewById(button).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		if (subscribed)
			intent.putExtra("subscribed", true);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Creates an empty cover file, and its parent folders, at the path the edition derives from
	 * its date and type. The archive test later expects that parent folder to be deleted.
	 */
	private static ArchivedEdition archived(int daysAgo, Edition.Type type) throws Exception {
		ArchivedEdition edition = new ArchivedEdition(StandIn.daysAgo(daysAgo), type);
		File cover = new File(edition.getHomePagePath());
		cover.getParentFile().mkdirs();
		cover.createNewFile();
		return edition;
	}

	@Test
	public void archiveListsKeptEditionsDeletesOneAfterConfirmingAndReturnsThePickedOne() throws Exception {
		VelreViaArchiveActivity empty = startFromHome(R.id.btnArchive, VelreViaArchiveActivity.class, false);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.txtArchiveEmpty).getVisibility());

		ArchivedEdition palermo = archived(1, Edition.Type.PALERMO);
		ArchivedEdition trapani = archived(2, Edition.Type.TRAPANI);
		// This edition is on disk but never marked in the preferences, so the grid below holds two
		// cells, not three.
		archived(3, Edition.Type.MESSINA);
		VelreViaNewHomeActivity.preferencesManager.setArchiveEdition(empty, palermo.getEditionCode(), true);
		VelreViaNewHomeActivity.preferencesManager.setArchiveEdition(empty, trapani.getEditionCode(), true);
		VelreViaArchiveActivity archive = startFromHome(R.id.btnArchive, VelreViaArchiveActivity.class, false);
		AdapterView<?> grid = (AdapterView<?>) archive.findViewById(R.id.grdArchive);
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		// Cell 0 is the Trapani edition from two days ago, ahead of Palermo's from one day ago.
		assertEquals("Trapani", ((TextView) first.findViewById(R.id.txtEditionTitle)).getText().toString());
		assertEquals(new SimpleDateFormat("E dd MMMM yyyy", Locale.ITALY).format(trapani.getDate()),
				((TextView) first.findViewById(R.id.txtEditionDate)).getText().toString());

		first.findViewById(R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().endsWith("edizione di Trapani?"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The condition is already true, so this idles the main looper exactly once. That runs
		// whatever the delete posted back before the checks below.
		StandIn.waitFor(() -> true);
		assertFalse(new File(trapani.getHomePagePath()).getParentFile().exists());
		assertEquals(1, grid.getAdapter().getCount());

		View remaining = grid.getAdapter().getView(0, null, grid);
		// Palermo's cell is now the only one left, and clicking it picks that edition.
		remaining.findViewById(0).performClick();
		Intent result = shadowOf(archive).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(archive).getResultCode());
		assertEquals("PAA", result.getStringExtra("editionCode"));
		// Only the calendar day is compared, because the time of day in the result need not match
		// the fixture's.
		assertEquals(day(palermo.getDate().getTime()), day(result.getLongExtra("editionDate", 0)));
	}

	/**
	 * Cuts a millisecond time down to its yyyyMMdd day in the default time zone, so that two times
	 * on the same day give equal strings.
	 */
	private static String day(long time) {
		return new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(new Date(time));
	}

	@Test
	public void datePickerReturnsTheDayShownAndGoesNoLowerThan2012() {
		VelreViaDatepickerActivity picker = startFromHome(R.id.btnDate, VelreViaDatepickerActivity.class, false);
		picker.findViewById(R.id.dateSliderOkButton).performClick();
		// Pressing OK without moving the slider returns today.
		assertEquals(day(new Date().getTime()), day(shadowOf(picker).getResultIntent().getLongExtra("editionDate", 0)));

		picker = startFromHome(R.id.btnDate, VelreViaDatepickerActivity.class, false);
		// The month argument counts from zero. A day in 2011 is earlier than the picker allows,
		// and the assertion expects it to come back as the first day of 2012.
		picker.setTime(new GregorianCalendar(2011, 5, 1));
		picker.findViewById(R.id.dateSliderOkButton).performClick();
		assertEquals("20120101", day(shadowOf(picker).getResultIntent().getLongExtra("editionDate", 0)));
	}

	@Test
	public void marketListsTheOffersReturnsThePickedSkuOrRestoreWhichSubscribersDoNotSee() {
		VelreViaMarketActivity market = startFromHome(R.id.btnBuy, VelreViaMarketActivity.class, false);
		AdapterView<?> list = (AdapterView<?>) market.findViewById(R.id.lstMarketItems);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(VelreViaNewHomeActivity.MARKET_ITEMS[1].getTitle(), ((TextView) row.findViewById(R.id.txtMarketTitle)).getText().toString());
		assertEquals(VelreViaNewHomeActivity.MARKET_ITEMS[1].getDescription(), ((TextView) row.findViewById(R.id.txtMarketDescription)).getText().toString());
		assertEquals(VelreViaNewHomeActivity.MARKET_ITEMS[1].getPrice(), ((TextView) row.findViewById(R.id.txtMarketPrice)).getText().toString());
		// Clicking the row at position 1 returns the SKU of the item that the row displays.
		list.performItemClick(row, 1, 1);
		assertEquals(VelreViaNewHomeActivity.MARKET_ITEMS[1].getSku(), shadowOf(market).getResultIntent().getStringExtra("itemCode"));

		market = startFromHome(R.id.btnBuy, VelreViaMarketActivity.class, false);
		assertEquals(View.VISIBLE, market.findViewById(R.id.layRestore).getVisibility());
		// A user who is not subscribed sees the restore panel, and its button returns "restore"
		// set to true instead of a SKU.
		market.findViewById(R.id.btnRestore).performClick();
		assertTrue(shadowOf(market).getResultIntent().getBooleanExtra("restore", false));

		market = startFromHome(R.id.btnBuy, VelreViaMarketActivity.class, true);
		// With the "subscribed" extra set, the restore panel is removed from the layout entirely
		// (GONE), not just hidden.
		assertEquals(View.GONE, market.findViewById(R.id.layRestore).getVisibility());
	}
}
