/*
 * Exercises EditionManager, PagesDownloaderService and SubscriptionManager against the files
 * StandIn holds in a temporary folder, with today's PALERMO edition added before each test.
 * Results are checked both as parsed objects and as files cached on external storage in a folder
 * named by day and the PAA code. The service's progress is followed through broadcasts that
 * StandIn.receive collects, registered before each run. Offline cases come from clearing the
 * active network in the ConnectivityManager shadow.
 */
package com.velrevia.src.gds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.velrevia.src.gds.data.Edition;
import com.velrevia.src.gds.data.Subscription;
import com.velrevia.src.gds.persistence.EditionManager;
import com.velrevia.src.gds.persistence.SubscriptionManager;
import com.cyrilia.utils.NetworkUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloads through NetworkUtils, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	private StandIn standIn;
	private Application app;
	private final Date today = StandIn.daysAgo(0);

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn(temp.newFolder());
		standIn.addEdition(today, Edition.Type.PALERMO);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/**
	 * Rebuilds the cache folder path: the day as eight digits in yyyyMMdd form followed by PAA
	 * under the app's data folder; it must follow any change in where the app stores editions.
	 */
	private static File cache(Date day) {
		return new File(Environment.getExternalStorageDirectory(), "data/VelreVia/" + new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(day) + "PAA");
	}

	/** A client that fails every request that would carry the user's password over plain http. */
	private static DefaultHttpClient httpsOnly() {
		DefaultHttpClient client = NetworkUtils.createHttpClient();
		// Each request is checked in the interceptor; an http target makes the assertion throw out
		// of the client call, failing the test.
		client.addRequestInterceptor((request, context) -> assertEquals("https",
				((HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST)).getSchemeName()));
		return client;
	}

	private void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void getEditionParsesAndCachesADayTheServerHoldsAndLeavesNoFolderForOneItLacksOrCannotRead() throws Exception {
		// The edition comes back parsed and both its XML files are left in the day's cache folder.
		Edition edition = new EditionManager(today, Edition.Type.PALERMO).getEdition(httpsOnly());
		assertEquals(StandIn.PAGES, edition.getTotalPages());
		assertEquals("Titolo 1", edition.getPagina(1).getArticoli().get(0).getTitolo());
		assertEquals("p2.pdf", edition.getPagina(2).getFilename());
		assertEquals("Cultura", edition.getSezioneLabel(4));
		assertTrue(new File(cache(today), "Palermo.xml").exists());
		assertTrue(new File(cache(today), "Palermo-pages.xml").exists());

		Date lacking = StandIn.daysAgo(1);
		// A day StandIn lacks gives null and leaves no folder behind.
		assertNull(new EditionManager(lacking, Edition.Type.PALERMO).getEdition(NetworkUtils.createHttpClient()));
		assertFalse(cache(lacking).exists());

		standIn.addEdition(lacking, Edition.Type.PALERMO);
		// An unclosed root element makes the edition unreadable; the result is again null with no
		// cache folder.
		Files.write(new File(standIn.folder(lacking, Edition.Type.PALERMO), "edition.xml").toPath(), "<gds>".getBytes(StandardCharsets.UTF_8));
		assertNull(new EditionManager(lacking, Edition.Type.PALERMO).getEdition(NetworkUtils.createHttpClient()));
		assertFalse(cache(lacking).exists());
	}

	/**
	 * Builds the OPEN_EDITION intent as the browser sends it: page and thumbnail file names for
	 * pages 1 to StandIn.PAGES as Object arrays, the cache path, the edition code and the day as a
	 * Date.
	 */
	private Intent openEdition() {
		Edition edition = new Edition(Edition.Type.PALERMO, today);
		Object[] pages = new Object[StandIn.PAGES];
		Object[] thumbnails = new Object[StandIn.PAGES];
		for (int i = 0; i < StandIn.PAGES; i++) {
			pages[i] = edition.getPageFilename(i + 1);
			thumbnails[i] = edition.getThumbnailFilename(i + 1);
		}
		Intent intent = new Intent(app, PagesDownloaderService.class);
		intent.setAction("OPEN_EDITION");
		intent.putExtra("pageUrls", pages);
		intent.putExtra("thumbnailUrls", thumbnails);
		intent.putExtra("cachePath", edition.getCachePath());
		intent.putExtra("edition", "PAA");
		intent.putExtra("date", today);
		return intent;
	}

	@Test
	public void openEditionAnnouncesEachPageAsItLandsAndAsAlreadyLoadedOnTheNextRun() {
		// Registered before the service runs, so no broadcast is missed.
		List<Intent> loaded = StandIn.receive(app, PagesDownloaderService.MSG_PAGE_LOADED);
		StandIn.runService(openEdition());
		StandIn.waitFor(() -> loaded.size() == StandIn.PAGES);
		for (int page = 1; page <= StandIn.PAGES; page++) {
			// Page files are numbered from 1 and padded to four digits: page 3 becomes
			// page0003.png.
			File file = new File(cache(today), String.format("page%04d.png", page));
			// Broadcasts arrive in page order, each carrying the page number and the cached file's
			// absolute path.
			assertEquals(page, loaded.get(page - 1).getIntExtra("pageNo", 0));
			assertEquals(file.getAbsolutePath(), loaded.get(page - 1).getStringExtra("pageFile"));
			assertTrue(file.length() > 0);
		}

		List<Intent> already = StandIn.receive(app, PagesDownloaderService.MSG_PAGE_ALREADY_LOADED);
		// The files are now cached, so a second run reports every page as already loaded, starting
		// from page 1.
		StandIn.runService(openEdition());
		StandIn.waitFor(() -> already.size() == StandIn.PAGES);
		assertEquals(1, already.get(0).getIntExtra("pageNo", 0));
	}

	@Test
	public void aPageTheServerLacksIsNotDownloadedAndOfflineThereIsNoConnection() {
		// Removing the fourth page's file means the server lacks it; the other three still load.
		new File(standIn.folder(today, Edition.Type.PALERMO), "page0004.png").delete();
		List<Intent> failed = StandIn.receive(app, PagesDownloaderService.MSG_PAGE_NOT_LOADED);
		List<Intent> loaded = StandIn.receive(app, PagesDownloaderService.MSG_PAGE_LOADED);
		StandIn.runService(openEdition());
		StandIn.waitFor(() -> failed.size() == 1);
		assertEquals("NOT_DOWNLOADED", failed.get(0).getStringExtra("errorCode"));
		assertEquals(3, loaded.size());
		assertFalse(new File(cache(today), "page0004.png").exists());

		goOffline();
		// The cache is emptied as well, so the second run has to download and finds no network.
		com.cyrilia.utils.FileUtils.DeleteRecursive(cache(today));
		StandIn.runService(openEdition());
		StandIn.waitFor(() -> failed.size() == 2);
		// The first failure stays in the list, so the offline one is at index 1.
		assertEquals("NO_CONNECTION", failed.get(1).getStringExtra("errorCode"));
	}

	@Test
	public void timelineFetchesEachHeldDaysFirstThumbnailAndPassesOverTheDaysTheServerLacks() throws Exception {
		Date twoDaysAgo = StandIn.daysAgo(2);
		standIn.addEdition(twoDaysAgo, Edition.Type.PALERMO);
		List<Intent> thumbnails = StandIn.receive(app, PagesDownloaderService.MSG_THUMBNAIL_LOADED);
		Intent intent = new Intent(app, PagesDownloaderService.class);
		intent.setAction("DOWNLOAD_TIMELINE");
		intent.putExtra("edition", "PAA");
		// Three days back from today: today, yesterday and two days ago; only the first and last
		// exist, so exactly two thumbnails arrive.
		intent.putExtra("howMany", 3);
		// Here the date travels as milliseconds, unlike the Date that OPEN_EDITION carries.
		intent.putExtra("date", today.getTime());
		StandIn.runService(intent);
		StandIn.waitFor(() -> thumbnails.size() == 2);
		assertTrue(new File(cache(today), "thumbnail0001.png").length() > 0);
		assertTrue(new File(cache(twoDaysAgo), "thumbnail0001.png").length() > 0);
		assertFalse(cache(StandIn.daysAgo(1)).exists());
	}

	@Test
	public void subscriptionServerRefusesLoginAndOfflineGivesTheStoredSubscriptionOfTheSameUserOnly() {
		SubscriptionManager manager = new SubscriptionManager(app, httpsOnly());
		// The refusal carries the server's message and an inactive subscription.
		Subscription refused = manager.login("mario@example.it", "segreta");
		assertFalse(refused.isActive());
		assertEquals("Utente o password non validi", refused.getErrorMessage());

		goOffline();
		// Offline, the same credentials give a subscription marked offline with that email;
		// different credentials give one neither offline nor holding an email.
		Subscription stored = manager.login("mario@example.it", "segreta");
		assertTrue(stored.isOffline());
		assertEquals("mario@example.it", stored.getEmail());
		Subscription other = manager.getSubscription("anna@example.it", "x");
		assertFalse(other.isOffline());
		assertNull(other.getEmail());
	}

	@Test
	public void unavailabilityListIsFetchedStoredAndReadByDay() throws Exception {
		standIn.setUnavailable(today, "Edizione non pubblicata");
		SubscriptionManager manager = new SubscriptionManager(app, NetworkUtils.createHttpClient());
		manager.retrieveUnaivalabilityList();
		// The list is a map from the day in yyyyMMdd form to the message given for that day.
		assertEquals("Edizione non pubblicata", manager.getUnaivalabilityList().get(new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(today)));
	}
}
