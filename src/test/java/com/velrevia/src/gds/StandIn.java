/*
 * Lets tests run the app against a local PublisherServerStandIn. The constructor starts the server
 * over a data folder and sets the JVM-wide http.proxyHost and http.proxyPort, so each instance
 * needs a matching stop(). addEdition and setUnavailable write fixtures into that folder in the
 * layout the server resolves requests against. The static helpers build dates and PNG bytes, run
 * PagesDownloaderService, collect broadcasts, and pump the main looper until a condition holds.
 */
package com.velrevia.src.gds;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.velrevia.src.gds.data.Edition;
import com.velrevia.stubs.PublisherServerStandIn;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * Test helper: the server stand-in over a data folder of editions, reached through the proxy
 * setting, and the fixtures it serves.
 */
public class StandIn {

	/**
	 * Pages written by addEdition. Only the last of them contains "Mondello", so a search for it
	 * hits just one page.
	 */
	public static final int PAGES = 4;
	/**
	 * Thumbnails are 12 pixels wide and full pages 60, so a test can tell which resolution was
	 * served by checking the width.
	 */
	public static final int THUMBNAIL_WIDTH = 12;

	public final File data;
	private final PublisherServerStandIn server;

	public StandIn(File data) throws IOException {
		this.data = data;
		server = new PublisherServerStandIn(data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// start() binds a free port and returns it. Because system properties are global to the
		// JVM, every HTTP connection goes through this proxy until stop() runs.
		System.setProperty("http.proxyPort", "" + server.start());
	}

	public void stop() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public static Date daysAgo(int days) {
		GregorianCalendar day = new GregorianCalendar();
		// Steps back from the current moment and keeps the time of day, so daysAgo(0) is now.
		day.add(Calendar.DAY_OF_YEAR, -days);
		return day.getTime();
	}

	public File folder(Date day, Edition.Type type) {
		// Gives data/yyyyMMdd/code, the same folder the server builds from the request's dataed
		// and siglaed parameters.
		return new File(new File(data, new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(day)), type.getCode());
	}

	/** A 4-page edition: one article a page, in the upper left; only page 4 says "Mondello". */
	public void addEdition(Date day, Edition.Type type) throws IOException {
		File folder = folder(day, type);
		folder.mkdirs();
		// The edition attribute takes the long code, the form the parser maps back to a Type, as
		// "Trapani" maps to TRAPANI.
		StringBuilder text = new StringBuilder("<gds><quotidiano edizione=\"" + type.getLongCode() + "\" data=\""
				+ new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).format(day) + "\">");
		StringBuilder index = new StringBuilder("<gdspagine>");
		for (int page = 1; page <= PAGES; page++) {
			text.append("<pagina numPage=\"" + page + "\"><articolo id=\"a" + page + "\"><titolo>Titolo " + page
					+ "</titolo><testo>" + (page == PAGES ? "Festa a Mondello" : "Cronaca cittadina") + " pagina " + page
					+ "</testo><mainrectangle x=\"0.1\" y=\"0.1\" width=\"0.5\" height=\"0.3\"/></articolo></pagina>");
			// The index numbers pages from 0 while the text numbers them from 1, so page 1 is
			// listed as "0".
			index.append("<pagina numPagina=\"" + (page - 1) + "\" filename=\"p" + page + ".pdf\"/>");
			// Names such as page0001.png match the server's "%s%04d.png" lookup for a page number.
			// Pages are 60 by 80 and white, thumbnails 12 by 16 and grey.
			Files.write(new File(folder, String.format("page%04d.png", page)).toPath(), png(60, 80, Color.WHITE));
			Files.write(new File(folder, String.format("thumbnail%04d.png", page)).toPath(), png(THUMBNAIL_WIDTH, 16, Color.GRAY));
		}
		// Because a page's label is read from the key one lower, the section under key 0 labels
		// page 1 and the one under key 3 labels page 4.
		index.append("<sezione numPagina=\"0\" nome=\"fattinotizie\"/><sezione numPagina=\"3\" nome=\"cultura\"/></gdspagine>");
		Files.write(new File(folder, "edition.xml").toPath(), (text + "</quotidiano></gds>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "pages.xml").toPath(), index.toString().getBytes(StandardCharsets.UTF_8));
	}

	public void setUnavailable(Date day, String message) throws IOException {
		Files.write(new File(data, "unavailability.txt").toPath(),
				(new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(day) + "|" + message + ";\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Fills the whole image with one colour and encodes it as PNG in memory using desktop AWT and
	 * ImageIO, which need no Android graphics.
	 */
	public static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics graphics = image.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** Runs the service with that intent as Android would. */
	public static void runService(Intent intent) {
		// Creates the service and calls onStartCommand once with flags 0 and start id 1,
		// synchronously on the test thread.
		Robolectric.buildService(PagesDownloaderService.class, intent).create().startCommand(0, 1);
	}

	/** The broadcasts with one of those actions that reach the main thread from now on. */
	public static List<Intent> receive(Context context, String... actions) {
		// The list fills as broadcasts are delivered on the main looper, so callers must idle it,
		// for example through waitFor, before reading it.
		final List<Intent> received = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions)
			filter.addAction(action);
		// Adding the default category lets intents that carry it match as well as intents with no
		// category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, filter);
		return received;
	}

	/** Idles the main looper, where background work posts its results, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// The 15-second deadline is counted from the call. Running past it fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything posted to the main looper so far, including broadcasts and results
			// from background threads.
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked only after idling, so even a condition that is already true
			// gets one idle first.
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// Gives background threads time to post more work before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
