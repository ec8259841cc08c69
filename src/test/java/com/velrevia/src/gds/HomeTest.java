/*
 * Starts the home screen under Robolectric against an empty StandIn folder and checks login and
 * logout, choosing and opening editions, the timeline, purchases, automatic deletion of old
 * editions and HD on large screens. Tests press the home's buttons and read what it started
 * through its ShadowActivity: nextBrowser polls for the browser's intent, and activities started
 * for a result are answered with receiveResult. BillingStandIn's test receipt is cleared before
 * and after each test so purchase state does not carry over. Stored settings are read and written
 * through a PreferencesManager on the test application.
 */
package com.velrevia.src.gds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.src.gds.data.Edition;
import com.velrevia.src.gds.persistence.ArchiveManager.ArchivedEdition;
import com.velrevia.src.gds.persistence.PreferencesManager;
import com.velrevia.stubs.BillingStandIn;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start screen, started as the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	private StandIn standIn;
	private VelreViaNewHomeActivity home;
	private final PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn(temp.newFolder());
		// With no receipt set, a purchase reaches the home without one until a test sets it.
		BillingStandIn.setReceiptForTest(null);
	}

	@After
	public void tearDown() {
		standIn.stop();
		BillingStandIn.setReceiptForTest(null);
	}

	private void start() {
		home = Robolectric.buildActivity(VelreViaNewHomeActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private Intent nextBrowser() {
		Intent[] started = new Intent[1];
		// Each poll pops one started intent; those for other activities are dropped until the
		// browser's appears.
		StandIn.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(VelreViaBrowserActivity.class.getName()));
		return started[0];
	}

	private static String day(Object date) {
		// Compares by calendar day, since the times carried in the extras differ in milliseconds;
		// it takes Object because getSerializableExtra returns a Serializable.
		return new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format((Date) date);
	}

	private static void waitForAlert(String message) {
		// Unlike the browser tests, the whole message must match.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void startWithNobodyLoggedInShowsNoUser() {
		start();
		assertEquals("Nessun utente collegato", text(R.id.txtSubscription));
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnLogin).getVisibility());
	}

	@Test
	public void refusedLoginShowsTheServersMessageAndStoresNothingAndLogoutForgetsCredentials() {
		start();
		home.findViewById(R.id.btnLogin).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((TextView) login.findViewById(R.id.txtUsername)).setText("mario@example.it");
		((TextView) login.findViewById(R.id.txtPassword)).setText("segreta");
		login.findViewById(R.id.btnLogin).performClick();
		TextView error = (TextView) login.findViewById(R.id.txtLoginError);
		// The refusal arrives asynchronously, so the test waits for the error to become visible.
		StandIn.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Utente o password non validi", error.getText().toString());
		// A refused login stores no username.
		assertEquals("", preferences.getUsername(home));

		preferences.setUsername(home, "anna@example.it");
		preferences.setPassword(home, "x");
		// With credentials stored, a fresh home logs in by itself and shows the user with an
		// inactive subscription.
		start();
		StandIn.waitFor(() -> text(R.id.txtSubscription).equals("anna@example.it - abbonamento non attivo"));
		home.findViewById(R.id.btnLogout).performClick();
		// Logout clears both stored values to empty strings and puts the no-user text back.
		assertEquals("", preferences.getUsername(home));
		assertEquals("", preferences.getPassword(home));
		assertEquals("Nessun utente collegato", text(R.id.txtSubscription));
	}

	@Test
	public void readingTodayOfTheChosenEditionOpensItAsAPreviewAndKeepsItButNotAnUnavailableDay() throws Exception {
		start();
		home.findViewById(R.id.btnEdition).performClick();
		// The list items follow Edition.Type's order, so the type's ordinal picks it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Edition.Type.TRAPANI.ordinal());
		assertEquals("Trapani", text(R.id.btnEdition));
		home.findViewById(R.id.btnRead).performClick();
		Intent browser = nextBrowser();
		assertTrue(browser.getBooleanExtra("demo", false));
		// A default screen does not read in HD; compare aLargeScreenReadsInHd.
		assertFalse(browser.getBooleanExtra("hd", true));
		assertEquals(Edition.Type.TRAPANI, browser.getSerializableExtra("editionType"));
		assertEquals(day(new Date()), day(browser.getSerializableExtra("editionDate")));
		// The archive flag is keyed by the day in yyyyMMdd form followed by the edition's code.
		assertTrue(preferences.getArchiveEdition(home, day(new Date()) + "TPA"));

		standIn.setUnavailable(StandIn.daysAgo(1), "Sciopero dei giornalisti");
		start();
		AdapterView<?> timeline = (AdapterView<?>) home.findViewById(R.id.galTimeline);
		// Position 0 is today, so position 1 is yesterday, which must show its unavailability
		// reason.
		StandIn.waitFor(() -> shadowOf(timeline.getAdapter().getView(1, null, timeline)).innerText().contains("Sciopero dei giornalisti"));
		timeline.performItemClick(null, 1, 1);
		waitForAlert("Sciopero dei giornalisti");
		// An unavailable day shows its reason and starts no browser.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void theDatePickersAndTheArchivesResultsOpenThatDayAndEdition() {
		start();
		long twoDaysAgo = StandIn.daysAgo(2).getTime();
		home.findViewById(R.id.btnDate).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
		// The picker answers with the day as milliseconds; the browser receives it as a date.
		shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("editionDate", twoDaysAgo));
		assertEquals(day(new Date(twoDaysAgo)), day(nextBrowser().getSerializableExtra("editionDate")));

		home.findViewById(R.id.btnArchive).performClick();
		ShadowActivity.IntentForResult archive = shadowOf(home).getNextStartedActivityForResult();
		// The archive's result names the edition by code; the browser's intent carries it as
		// Edition.Type.TRAPANI.
		shadowOf(home).receiveResult(archive.intent, Activity.RESULT_OK, new Intent().putExtra("editionCode", "TPA").putExtra("editionDate", twoDaysAgo));
		Intent browser = nextBrowser();
		assertEquals(Edition.Type.TRAPANI, browser.getSerializableExtra("editionType"));
		assertEquals(day(new Date(twoDaysAgo)), day(browser.getSerializableExtra("editionDate")));
	}

	@Test
	public void theTimelineDownloadThatTheHomeStartsFillsTodaysCoverAndRefreshes() throws Exception {
		standIn.addEdition(StandIn.daysAgo(0), Edition.Type.PALERMO);
		standIn.setUnavailable(StandIn.daysAgo(3), "Edizione non pubblicata");
		start();
		AdapterView<?> timeline = (AdapterView<?>) home.findViewById(R.id.galTimeline);
		// The unavailable day three back shows at position 3 once the home has read the
		// unavailability list.
		StandIn.waitFor(() -> shadowOf(timeline.getAdapter().getView(3, null, timeline)).innerText().contains("Edizione non pubblicata"));
		// A one-slot array, so the anonymous observer can count changes the test reads.
		int[] refreshes = new int[1];
		timeline.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		});
		// The first service the home starts is the timeline download; it is run here by hand.
		Intent service = shadowOf(home.getApplication()).getNextStartedService();
		assertEquals("DOWNLOAD_TIMELINE", service.getAction());
		StandIn.runService(service);
		StandIn.waitFor(() -> refreshes[0] > 0);
		ImageView cover = (ImageView) timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.imgTimelineItem);
		// Today's cover now shows a bitmap as wide as the downloaded thumbnail.
		assertEquals(StandIn.THUMBNAIL_WIDTH, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
	}

	private void marketResult(Intent result) {
		home.findViewById(R.id.btnBuy).performClick();
		ShadowActivity.IntentForResult market = shadowOf(home).getNextStartedActivityForResult();
		// Nobody is logged in, so the store is told there is no subscription.
		assertFalse(market.intent.getBooleanExtra("subscribed", true));
		shadowOf(home).receiveResult(market.intent, Activity.RESULT_OK, result);
	}

	@Test
	public void anUnpaidPurchaseStopsAtTheStoreAPaidOneAndRestoreGoToTheVerifier() {
		start();
		marketResult(new Intent().putExtra("itemCode", VelreViaNewHomeActivity.MARKET_ITEMS[0].getSku()));
		// Without a receipt the purchase stops at the store.
		waitForAlert("L'acquisto non è stato completato.");

		ShadowAlertDialog.reset();
		BillingStandIn.setReceiptForTest("ricevuta-di-prova");
		marketResult(new Intent().putExtra("itemCode", VelreViaNewHomeActivity.MARKET_ITEMS[0].getSku()));
		// With a receipt the purchase goes on to the verifier, which does not confirm it here; a
		// restore request takes the same path.
		waitForAlert("Ricevuta non verificata");

		ShadowAlertDialog.reset();
		marketResult(new Intent().putExtra("restore", true));
		waitForAlert("Ricevuta non verificata");
	}

	@Test
	public void withAutoDeleteOnStartRemovesAnOldEditionThatIsNotKept() throws Exception {
		// Two cover files are created, ten and eleven days back; only the older one is marked to
		// keep.
		File old = new File(new ArchivedEdition(StandIn.daysAgo(10), Edition.Type.PALERMO).getHomePagePath());
		ArchivedEdition keptEdition = new ArchivedEdition(StandIn.daysAgo(11), Edition.Type.PALERMO);
		File kept = new File(keptEdition.getHomePagePath());
		for (File cover : new File[] { old, kept }) {
			cover.getParentFile().mkdirs();
			cover.createNewFile();
		}
		preferences.setArchiveEdition(RuntimeEnvironment.getApplication(), keptEdition.getEditionCode(), true);
		preferences.setAutoDelete(RuntimeEnvironment.getApplication(), true);
		start();
		// With auto-delete on, starting removes the unkept edition's whole folder and leaves the
		// kept one.
		assertFalse(old.getParentFile().exists());
		assertTrue(kept.exists());
		android.widget.CheckBox chkDeleteOld = (android.widget.CheckBox) home.findViewById(R.id.chkDeleteOld);
		assertTrue(chkDeleteOld.isChecked());
		chkDeleteOld.performClick();
		// The box shows the stored setting and a click turns it off.
		assertFalse(preferences.getAutoDelete(home));
	}

	@Test
	@Config(qualifiers = "sw600dp-w600dp-h960dp")
	public void aLargeScreenReadsInHd() {
		start();
		home.findViewById(R.id.btnRead).performClick();
		assertTrue(nextBrowser().getBooleanExtra("hd", false));
	}
}
