/*
 * Fetches one edition for a given day and type from a remote service, caches it as two XML files
 * in a VelreVia subfolder on external storage and parses it into an Edition. getEdition checks the
 * cache, downloads the missing files, then hands both paths to EditionParser; a null parse result
 * deletes the folder so the next call downloads again. Two static methods fetch page images and
 * thumbnails into the same folder, taking the client and credentials as arguments instead of using
 * the instance fields.
 */
package com.velrevia.src.gds.persistence;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.velrevia.src.gds.data.Edition;
import com.velrevia.src.gds.parser.EditionParser;
import com.cyrilia.utils.FileUtils;
import com.cyrilia.utils.ImageUtils;
import com.cyrilia.utils.NetworkUtils;
import com.cyrilia.utils.PageResponse;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class EditionManager {
	private static final String TAG = "EditionManager";

	/**
	 * Every request posts to this single endpoint and picks the operation through the azione
	 * parameter.
	 */
	private static final String SERVICE_EDITION_URL = "https://www.quotidiano.example/getpdf4.aspx";

	/**
	 * Sent as user and pwd only by downloadEdition; the static downloads use the credentials
	 * passed by their caller.
	 */
	public String username = "demo";
	public String password = "demo";
	
	private Date date;
	private Edition.Type type;
	/**
	 * Set only by getEdition and then read by downloadEdition, so the download must run through
	 * getEdition.
	 */
	private DefaultHttpClient httpClient;
	
	public EditionManager(Date date, Edition.Type type) {
		this.date = date;
		this.type = type;
	}
	
	/**
	 * Returns the parsed Edition, or null after removing the edition folder when parsing gives
	 * nothing.
	 */
	public Edition getEdition(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
		
		// Se l'Edition non esiste provo a scaricarla
		if(!editionExists()) {
			Log.d(TAG, "Edition do not exists");
			// The folder is created before downloading so the XML files have a parent directory to
			// be written into.
			createEditionPath();
			Log.d(TAG, "Creating path");
			downloadEdition();
			Log.d(TAG, "Downloading edition");
		}
		
		Edition ret = loadEdition();
		Log.d(TAG, "Loading edition");

		// Se sono presenti degli errori conviene cancellare tutto
		if(ret == null) {
			Log.d(TAG, "Cannot load Edition, clearing mess");
			deleteEditionPath();
			return ret;
		}
			
		return ret;
	}
	
	/*************************************************************************
	 *	Downloads an Edition content from the server
	 *************************************************************************/
	private void downloadEdition() {
		String phoneModel = Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;		
		// The text request uses azione 103 with pagina 1; the summary request built below uses
		// azione 102 and sends no page.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("user", username));
		parameters.add(new BasicNameValuePair("pwd", password));
		parameters.add(new BasicNameValuePair("azione", "103"));
		parameters.add(new BasicNameValuePair("dataed", new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(date)));
		parameters.add(new BasicNameValuePair("siglaed",  type.getCode()));
		parameters.add(new BasicNameValuePair("pagina", "1"));
		
		Log.d(TAG, "Edition: " + new SimpleDateFormat("yyyyMMdd").format(date) + " " + type.getCode());
		Log.d(TAG, "Phone: " + phoneModel + " v" + androidVersion);
		Log.d(TAG, "Indirizzo: " + SERVICE_EDITION_URL);

		PageResponse editionTextResponse = NetworkUtils.postUrl(httpClient, SERVICE_EDITION_URL, parameters);		

		// The summary is requested only after the text was saved; any non-200 status is just
		// logged, leaving one or both XML files absent, which editionExists reports on later
		// calls.
		if(editionTextResponse.getStatusCode() == 200) {
			FileUtils.saveTextToFile(getEditionTextPath(), editionTextResponse.getHtml());

			List<NameValuePair> summaryParameters = new ArrayList<NameValuePair>();
			summaryParameters.add(new BasicNameValuePair("user", username));
			summaryParameters.add(new BasicNameValuePair("pwd", password));
			summaryParameters.add(new BasicNameValuePair("azione", "102"));
			summaryParameters.add(new BasicNameValuePair("dataed", new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(date)));
			summaryParameters.add(new BasicNameValuePair("siglaed", type.getCode()));
		
			PageResponse editionSummaryResponse = NetworkUtils.postUrl(httpClient, SERVICE_EDITION_URL, summaryParameters);

			if (editionSummaryResponse.getStatusCode() == 200) {
				Log.d(TAG, "Edition Loaded (Summary): " + editionSummaryResponse.getHtml());
				FileUtils.saveTextToFile(getEditionSummaryPath(), editionSummaryResponse.getHtml());
			}
			else {
				Log.d(TAG, "Cannot load Edition (Summary)");
			}
		}
		else {
			Log.d(TAG, "Cannot load Edition (Text): " + editionTextResponse.getStatusCode());
		}
	}
	
	/**
	 * Requests one page image with azione 101 and risoluz 1 and stores it as cacheFilename in the
	 * edition folder; returns true only for status 200 and a successful write.
	 */
	public static boolean downloadPage(DefaultHttpClient httpClient,
			String edizione, Date data, int pagina,	
			String cacheFilename,
			String username,
			String password) {	

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("azione", "101"));
		parameters.add(new BasicNameValuePair("dataed", new SimpleDateFormat(
				"yyyyMMdd", Locale.ITALY).format(data)));
		parameters.add(new BasicNameValuePair("siglaed", edizione));
		parameters.add(new BasicNameValuePair("pagina", Integer
				.toString(pagina)));
		parameters.add(new BasicNameValuePair("risoluz", "1"));
		parameters.add(new BasicNameValuePair("user", username));
		parameters.add(new BasicNameValuePair("pwd", password));

		Log.d(TAG, "OK_azione: " + "101");
		Log.d(TAG, "OK_user: " + username.toLowerCase());
		Log.d(TAG, "OK_password: " + "****");
		Log.d(TAG, "OK_dataed: "
				+ new SimpleDateFormat("yyyyMMdd").format(data));
		Log.d(TAG, "OK_siglaed: " + edizione);
		Log.d(TAG, "OK_pagina: " + Integer.toString(pagina));
		Log.d(TAG, "OK_risoluzione: " + "1");
		Log.d(TAG, "--------------> Page Loading (Page " + pagina + ")");

		PageResponse pageResponse = NetworkUtils.postUrl(httpClient,
				SERVICE_EDITION_URL, parameters, true);

		Log.d(TAG, "valore_ritorno: " + pageResponse.getHtml());

		int statusCode = pageResponse.getStatusCode();
		if (statusCode == 200) {
			// Built the same way as getEditionCode, e.g. the yyyyMMdd day followed by a type code
			// such as PAA, so the image lands in the folder that the instance methods and
			// ArchiveManager use.
			String editionCode = new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(data) + edizione;
			
			if (!ImageUtils
					.downloadBitmapToSD(
							pageResponse,
							cacheFilename,
							"/data/VelreVia/" 
							+ editionCode + "/",
							true)) {
				Log.e(TAG, "Cannot load Page (Page " + pagina + ")");
				return false;
			} else
				return true;
		}
		return false;
	}
	
	
	/**
	 * Same request as downloadPage except risoluz 2, with logging of the status code on failure.
	 */
	public static boolean downloadThumbnail(DefaultHttpClient httpClient,
			String edizione, Date data, int pagina,	
			String cacheFilename,
			String username,
			String password) {	

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("azione", "101"));
		parameters.add(new BasicNameValuePair("dataed", new SimpleDateFormat(
				"yyyyMMdd", Locale.ITALY).format(data)));
		parameters.add(new BasicNameValuePair("siglaed", edizione));
		parameters.add(new BasicNameValuePair("pagina", ""+(pagina)));
		
		parameters.add(new BasicNameValuePair("risoluz", "2"));
		parameters.add(new BasicNameValuePair("user", username));
		parameters.add(new BasicNameValuePair("pwd", password));

		Log.d(TAG, "--------------> Page Loading (Thumbnail " + pagina + ")");

		PageResponse thumbnailResponse = NetworkUtils.postUrl(httpClient, SERVICE_EDITION_URL, parameters, true);

		int statusCode = thumbnailResponse.getStatusCode();
		if (statusCode == 200) {
			String editionCode = new SimpleDateFormat("yyyyMMdd", Locale.ITALY)
					.format(data) + edizione;
			
			if (!ImageUtils.downloadBitmapToSD(thumbnailResponse, cacheFilename, "/data/VelreVia/" + editionCode + "/", true)) {
				Log.e(TAG, "Cannot load Page (Thumbnail " + pagina + ")");					
				return false;
			} else {
				// Only logged; ArchiveManager treats an edition as archived when its page-1
				// thumbnail, named thumbnail plus the padded page number plus .png, exists in this
				// folder, so cacheFilename decides that.
				String cacheThumbnailPath = Environment.getExternalStorageDirectory() + "/data/VelreVia/" + editionCode + "/" + cacheFilename;
				Log.d(TAG, "Thumbnail: " + cacheThumbnailPath);
				return true;
			}
		}
		else {
			Log.d(TAG, "Cannot load Page (Thumbnail " + pagina + ") Code: " + thumbnailResponse.getStatusCode());
			return false;
		}
	}

	
	/**
	 * Parses both cached files; a null result is what getEdition treats as failure.
	 */
	private Edition loadEdition() {
		Log.d(TAG, "Parsing XML");
		Log.d(TAG, "EditionTextPath: " + getEditionTextPath());
		Log.d(TAG, "EditionSummaryPath: " + getEditionSummaryPath());		
		Edition edition = EditionParser.parseXml(getEditionTextPath(), getEditionSummaryPath());
		Log.d(TAG, "Parsing XML done: " + edition);
		return edition;
	}
	
	
	/*************************************************************************
	 *	Return true if both text and summary xml's files exist
	 *************************************************************************/
	private boolean editionExists() {
		// Checks the folder, then the text file, then the summary file; the first missing one is
		// logged and gives false.
		File editionPath = new File(getEditionPath());
		if (!editionPath.exists()) {
			String path = editionPath.getAbsolutePath();
			Log.w(TAG, "Edition Path do not exists: [" + path + "]");
			return false;
		}
		
		File editionTextPath = new File(getEditionTextPath());
		if (!editionTextPath.exists()) {
			String path = editionTextPath.getAbsolutePath();
			Log.w(TAG,  "Edition Text Path do not exists: " + path);
			return false;
		}
			
		File editionSummaryPath = new File(getEditionSummaryPath());
		if (!editionSummaryPath.exists()) {
			String path = editionSummaryPath.getAbsolutePath();
			Log.w(TAG,  "Edition Summary Path do not exists: " + path);
			return false;
		}		
		
		return true;
	}
	
	
	/*************************************************************************
	 *	Create the Edition folder (data/VelreVia/<code>) and the .nomedia file
	 *************************************************************************/
	private void createEditionPath() {
		File path = new File(getEditionPath());
		
		// The result of mkdirs is ignored, so a folder that already exists is fine.
		path.mkdirs();
		
		// A .nomedia file makes the Android media scanner skip the folder, so page images stay out
		// of gallery apps; createNewFile returns false if it exists, and an IOException is only
		// printed.
		File output = new File(path, ".nomedia");
		try {
			output.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/*************************************************************************
	 *	Delete the edition folder (data/VelreVia/<code>)
	 *************************************************************************/
	private void deleteEditionPath() {
		File path = new File(getEditionPath());
		// Removes the whole folder, including page images fetched by the static downloads.
		FileUtils.DeleteRecursive(path);
	}

	
	/*************************************************************************
	 *	Returns the path where the edition files reside
	 *************************************************************************/		
	private String getEditionPath() {
		// Ends with a slash so the text and summary file names can be appended directly.
		return Environment.getExternalStorageDirectory() + "/data/VelreVia/" + getEditionCode() + "/";
	}
	
	/*************************************************************************
	 *	Returns the path where the edition text xml reside
	 *************************************************************************/	
	private String getEditionTextPath() {
		// The file name uses the type's long code, while the folder name uses the short code.
		return getEditionPath() + type.getLongCode() + ".xml"; 
	}

	/*************************************************************************
	 *	Returns the path where the edition summary xml reside
	 *************************************************************************/		
	private String getEditionSummaryPath() {
		return getEditionPath() + type.getLongCode() + "-pages.xml";
	}
	
	/*************************************************************************
	 *	Returns the edition code
	 *************************************************************************/		
	private String getEditionCode() {
		// Matches ArchivedEdition.getEditionCode, but exceptions here propagate instead of
		// yielding an empty string.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(date);
		String nome_quotidiano = type.getCode();
		return day + nome_quotidiano;
	}	
	
}
