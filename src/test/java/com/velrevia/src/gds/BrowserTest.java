/*
 * Drives the reading screen under Robolectric. Each test has a PALERMO edition for today placed in
 * StandIn, opens the home and presses read, then builds the browser from the intent the home
 * started, with its day and demo extras overwritten. Page delivery is run by hand: wait for the
 * title, take the OPEN_EDITION service intent, pass it to StandIn.runService, then wait for the
 * progress bar to leave. The tests then check flips, article taps, search, the page gallery,
 * sound, rotation and teardown.
 */
package com.velrevia.src.gds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrevia.src.gds.data.Edition;
import com.velrevia.src.gds.persistence.EditionManager;
import com.cyrilia.ui.flipzoom.FlipZoomView;
import com.cyrilia.utils.NetworkUtils;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Reading an edition: the browser opened with the extras that the home gives it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/**
	 * Gives each test a fresh folder for StandIn's edition files; writing or deleting a file there
	 * changes what the downloads receive.
	 */
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	private StandIn standIn;
	/**
	 * Kept so a test can rotate, recreate or destroy the same browser that open built.
	 */
	private ActivityController<VelreViaBrowserActivity> controller;
	private VelreViaBrowserActivity browser;
	private FlipZoomView flipZoomView;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn(temp.newFolder());
		standIn.addEdition(StandIn.daysAgo(0), Edition.Type.PALERMO);
		// Every media data source reports a duration of 100 and no preparation delay, so flipSound
		// can prepare and report isPlaying after a fling.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/** Reads today from the home and opens the browser that it starts, for that day or another. */
	private void open(Date day, boolean demo) {
		VelreViaNewHomeActivity home = Robolectric.buildActivity(VelreViaNewHomeActivity.class).setup().get();
		home.findViewById(R.id.btnRead).performClick();
		// A one-slot array, because the lambda below can only capture effectively final locals but
		// must hand the intent out.
		Intent[] started = new Intent[1];
		StandIn.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
		// With nobody logged in, the home opens today as a preview.
		assertTrue(started[0].getBooleanExtra("demo", false));
		// Only the day and the demo flag are replaced, so the edition type and hd extras the home
		// chose still reach the browser.
		started[0].putExtra("editionDate", day).putExtra("demo", demo);
		controller = Robolectric.buildActivity(VelreViaBrowserActivity.class, started[0]).setup();
		browser = controller.get();
		flipZoomView = (FlipZoomView) browser.findViewById(R.id.flipZoomView);
	}

	private TextView title() {
		return (TextView) browser.findViewById(R.id.txtEdition);
	}

	/** The page downloads that the browser starts, past the home's timeline. */
	private Intent openEditionService() {
		Intent service;
		while (!"OPEN_EDITION".equals((service = shadowOf(browser.getApplication()).getNextStartedService()).getAction()));
		return service;
	}

	private void openAndDeliverPages(boolean demo) {
		open(StandIn.daysAgo(0), demo);
		// The page service is looked for only once the title shows that the edition has been read.
		StandIn.waitFor(() -> title().getText().toString().startsWith("Edizione di"));
		StandIn.runService(openEditionService());
		ProgressBar progress = (ProgressBar) browser.findViewById(R.id.prbProgress);
		// The bar going to GONE is taken as every page having been delivered.
		StandIn.waitFor(() -> progress.getVisibility() == View.GONE);
	}

	/** Draws the view as the screen would show it; a flip waits for a frame. */
	private void draw() {
		// The bitmap matches the view's current size, so the view is drawn at the scale the screen
		// would use.
		Canvas canvas = new Canvas(Bitmap.createBitmap(flipZoomView.getWidth(), flipZoomView.getHeight(), Bitmap.Config.ARGB_8888));
		flipZoomView.draw(canvas);
		flipZoomView.draw(canvas);
	}

	private void fling() {
		draw();
		// A right-to-left swipe at height 200: down at x 250, move to 150 after 10 ms, up at 50
		// after 20 ms, 200 pixels in all; the tests read it as one page forward.
		flipZoomView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 200, 0));
		flipZoomView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
		flipZoomView.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 200, 0));
		// The condition holds at once; the call is made for the queued work it lets run before the
		// second draw.
		StandIn.waitFor(() -> true);
		draw();
	}

	/**
	 * Matches on the start of the message only, so long alerts are recognised by their opening
	 * words.
	 */
	private static void waitForAlert(String start) {
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(start));
	}

	@Test
	public void previewShowsTitleAndPagesThenFlingsWithSoundAndPastTheLastPageAdvertises() throws Exception {
		openAndDeliverPages(true);
		assertEquals("Edizione di Palermo\ndel " + new java.text.SimpleDateFormat("dd MMMM yyyy", java.util.Locale.ITALY).format(new Date()), title().getText().toString());
		// One progress step per page, so the bar's maximum is the page count.
		assertEquals(StandIn.PAGES, ((ProgressBar) browser.findViewById(R.id.prbProgress)).getMax());

		fling();
		// Pages count from 0, so one fling from the first page lands on 1.
		assertEquals(1, flipZoomView.getCurrentPage());
		// flipSound is private and is read by reflection; renaming the field breaks this test.
		Field sound = VelreViaBrowserActivity.class.getDeclaredField("flipSound");
		sound.setAccessible(true);
		assertTrue(((MediaPlayer) sound.get(browser)).isPlaying());

		// The following fling then runs past the last page.
		flipZoomView.setViews(2, 3);
		fling();
		// Past the end, a dialog with btnExit shows; the next line checks it is not the article
		// dialog.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnExit) != null && ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtArticolo));
	}

	@Test
	public void anEditionTheServerLacksShowsTheErrorDialogAndOfflineThePagesShowNoConnection() {
		// Yesterday was never added to StandIn, so the edition cannot be fetched and the error
		// alert follows.
		open(StandIn.daysAgo(1), true);
		waitForAlert("Impossibile scaricare l'edizione richiesta.");

		// Fetching today first caches its edition files, so after the network is cleared the
		// browser can still show the title from that cache.
		new EditionManager(StandIn.daysAgo(0), Edition.Type.PALERMO).getEdition(NetworkUtils.createHttpClient());
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(StandIn.daysAgo(0), true);
		StandIn.waitFor(() -> title().getText().toString().startsWith("Edizione di"));
		StandIn.runService(openEditionService());
		// Offline, the page service reports that no connection is available.
		waitForAlert("Connessione non disponibile.");
	}

	@Test
	public void aTapInsideAnArticleOpensItsTextWhichGrowsAndShrinks() {
		open(StandIn.daysAgo(0), true);
		StandIn.waitFor(() -> title().getText().toString().startsWith("Edizione di"));
		// Before any page arrives the view shows the 60x80 cover at scale 1, moved by one pixel.
		flipZoomView.performClickOnImage(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 55, 70, 0));
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtArticolo));
		flipZoomView.performClickOnImage(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
		Dialog article = ShadowDialog.getLatestDialog();
		TextView text = (TextView) article.findViewById(R.id.txtArticolo);
		assertTrue(text.getText().toString().contains("Titolo 1"));
		assertTrue(text.getText().toString().contains("Cronaca cittadina pagina 1"));
		float size = text.getTextSize();
		article.findViewById(R.id.btnEnlargeText).performClick();
		// Each press of enlarge adds 2 pixels to the text size and shrink takes them back; 0.01
		// absorbs float rounding.
		assertEquals(size + 2, text.getTextSize(), 0.01);
		article.findViewById(R.id.btnShrinkText).performClick();
		assertEquals(size, text.getTextSize(), 0.01);

		article.onBackPressed();
		StandIn.waitFor(() -> !article.isShowing());
		flipZoomView.performClickOnImage(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
		// A tap after the dialog is closed builds a new dialog instead of showing the old one
		// again.
		assertNotSame(article, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPageTallerThanTheViewFitsItsHeightSoATapFindsTheArticleWhereItShows() throws Exception {
		// Replaces the first page with a white 400x4000 image, ten times taller than wide, before
		// the pages are delivered.
		Files.write(new File(standIn.folder(StandIn.daysAgo(0), Edition.Type.PALERMO), "page0001.png").toPath(),
				StandIn.png(400, 4000, Color.WHITE));
		// The full version, so no preview limit gets in the way.
		openAndDeliverPages(false);
		draw();
		// Fitted to the view's height, the middle of the page a quarter of the way down lies in the
		// article's area (0.1 to 0.6 across, 0.1 to 0.4 down).
		flipZoomView.performClickOnImage(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, flipZoomView.getWidth() / 2, flipZoomView.getHeight() / 4, 0));
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtArticolo);
		assertTrue(text.getText().toString().contains("Titolo 1"));
	}

	private ListView search(String query) {
		// The latest dialog is the search dialog that mnuSearch just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.txtSearch)).setText(query);
		dialog.findViewById(R.id.btnSearch).performClick();
		return (ListView) dialog.findViewById(R.id.lvwSearchResults);
	}

	private static void pick(AdapterView<?> list, int position) {
		// performItemClick needs a row view, so one is built from the adapter, with the position
		// also used as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void searchFindsAWordOnlyTheLastPageHoldsAndGoesThere() {
		openAndDeliverPages(false);
		shadowOf(browser).clickMenuItem(R.id.mnuSearch);
		ListView results = search("Mondello");
		// Only the last page's text holds the word, so there is exactly one result.
		assertEquals(1, results.getAdapter().getCount());
		View result = results.getAdapter().getView(0, null, results);
		assertEquals("Titolo 4", ((TextView) result.findViewById(R.id.txtSearchResultTitle)).getText().toString());
		assertEquals("Festa a Mondello pagina 4", ((TextView) result.findViewById(R.id.txtSearchResultExcerpt)).getText().toString());
		assertEquals("Pagina 4", ((TextView) result.findViewById(R.id.txtSearchResultPage)).getText().toString());
		pick(results, 0);
		// The result label counts pages from 1 ("Pagina 4"), the view from 0, so it lands on 3.
		assertEquals(3, flipZoomView.getCurrentPage());
	}

	@Test
	public void searchRefusesShortOrTwoWordQueriesAndAPreviewStopsPastPageThree() {
		openAndDeliverPages(true);
		shadowOf(browser).clickMenuItem(R.id.mnuSearch);
		// A three-letter word is refused, and so is the two-word query below.
		search("via");
		waitForAlert("La ricerca deve essere effettuata");
		// Clearing the latest alert stops the next wait from matching the alert already shown.
		ShadowAlertDialog.reset();
		shadowOf(browser).clickMenuItem(R.id.mnuSearch);
		search("Festa Mondello");
		waitForAlert("La ricerca deve essere effettuata");
		ShadowAlertDialog.reset();
		shadowOf(browser).clickMenuItem(R.id.mnuSearch);
		pick(search("Mondello"), 0);
		waitForAlert("La versione anteprima");
		// The preview refuses the jump to page 4 and stays on the first page.
		assertEquals(0, flipZoomView.getCurrentPage());
	}

	@Test
	public void pageBrowserLabelsPagesWithTheirSectionAndAPreviewStopsAtTheFourth() {
		openAndDeliverPages(true);
		shadowOf(browser).clickMenuItem(R.id.mnuPages);
		AdapterView<?> gallery = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.cvrBrowserGallery);
		assertEquals(StandIn.PAGES, gallery.getAdapter().getCount());
		View fourth = gallery.getAdapter().getView(3, null, gallery);
		assertTrue(shadowOf(fourth).innerText().contains("Pagina 4"));
		// Each cell carries its page number and its section label; page 4 is in Cultura.
		assertTrue(shadowOf(fourth).innerText().contains("Cultura"));
		pick(gallery, 3);
		waitForAlert("La versione anteprima");
		// The third page is within the preview, so the jump goes through.
		pick(gallery, 2);
		assertEquals(2, flipZoomView.getCurrentPage());
	}

	@Test
	public void soundMenuItemFlipsTheStoredSetting() {
		open(StandIn.daysAgo(0), true);
		// preferencesManager is a static field of the home; the setting is on by default and each
		// menu click flips it.
		assertTrue(VelreViaNewHomeActivity.preferencesManager.getPlaySound(browser));
		shadowOf(browser).clickMenuItem(R.id.mnuAudio);
		assertFalse(VelreViaNewHomeActivity.preferencesManager.getPlaySound(browser));
		shadowOf(browser).clickMenuItem(R.id.mnuAudio);
		assertTrue(VelreViaNewHomeActivity.preferencesManager.getPlaySound(browser));
	}

	@Test
	public void turningTheDeviceKeepsTheSameBrowserWithItsPagesAndLeavingStillWorks() {
		openAndDeliverPages(false);
		String shown = title().getText().toString();
		Configuration landscape = new Configuration(browser.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Width and height in dp are swapped, as turning the device would do.
		landscape.screenWidthDp = browser.getResources().getConfiguration().screenHeightDp;
		landscape.screenHeightDp = browser.getResources().getConfiguration().screenWidthDp;
		controller.configurationChange(landscape);
		// The same instance shows that the change went to the running browser rather than building
		// a new one.
		assertSame(browser, controller.get());
		assertEquals(shown, title().getText().toString());
		shadowOf(browser).clickMenuItem(R.id.mnuPages);
		AdapterView<?> gallery = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.cvrBrowserGallery);
		assertEquals(StandIn.PAGES, gallery.getAdapter().getCount());
		// Destroying after the rotation must not throw.
		controller.destroy();
	}

	@Test
	public void aBrowserRecreatedFromItsSavedStateReadsTheEditionAgainAndLeavesCleanly() {
		open(StandIn.daysAgo(0), true);
		StandIn.waitFor(() -> title().getText().toString().startsWith("Edizione di"));
		// recreate replaces the activity with one restored from its saved state, so the field is
		// taken again and the title must appear a second time.
		controller.recreate();
		browser = controller.get();
		StandIn.waitFor(() -> title().getText().toString().startsWith("Edizione di"));
		controller.destroy();
	}

	@Test
	public void leavingTheBrowserStopsThePageDownloads() throws Exception {
		open(StandIn.daysAgo(0), false);
		StandIn.waitFor(() -> title().getText().toString().startsWith("Edizione di"));
		Intent intent = openEditionService();
		// Built and started here instead of through StandIn.runService, so the test holds the
		// instance to inspect after the browser is gone.
		PagesDownloaderService service = Robolectric.buildService(PagesDownloaderService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		ProgressBar progress = (ProgressBar) browser.findViewById(R.id.prbProgress);
		StandIn.waitFor(() -> progress.getVisibility() == View.GONE);
		controller.destroy();
		// Lets the work that destroy queued run before the thread is read.
		StandIn.waitFor(() -> true);
		// pageDownloaderThread is private and read by reflection; its active flag must be false
		// once the browser is destroyed.
		Field thread = PagesDownloaderService.class.getDeclaredField("pageDownloaderThread");
		thread.setAccessible(true);
		assertFalse(((PagesDownloaderService.PageDownloaderThread) thread.get(service)).active);
	}
}
