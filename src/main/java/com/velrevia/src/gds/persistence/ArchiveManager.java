/*
 * Scans the VelreVia folder on external storage, where each subfolder holds one downloaded edition
 * and is named by an eight-digit yyyyMMdd day followed by a three-letter edition type code.
 * getArchivedEditions turns those folders into ArchivedEdition values, keeping only editions whose
 * page-1 thumbnail exists and that the preferences mark for archiving, and returns them oldest
 * first. deleteArchivedEditions walks the same folders when auto-delete is on and removes unmarked
 * editions older than seven days. ArchivedEdition rebuilds the folder name and thumbnail paths
 * from its date and type.
 */
package com.velrevia.src.gds.persistence;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velrevia.src.gds.data.Edition;
import com.cyrilia.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ArchiveManager {

	private static final String TAG = "ArchiveManager";
	
	/**
	 * Each subdirectory name must have at least 11 characters with numeric first eight, otherwise
	 * substring or parseInt throws out of this method instead of skipping that folder.
	 */
	public static final List<ArchivedEdition> getArchivedEditions(Context context, PreferencesManager preferences) {
		System.out.println("Searching for archived Editions...");
		List<ArchivedEdition> archivedEditions = new ArrayList<ArchivedEdition>();
		String archivePath = Environment.getExternalStorageDirectory() + "/data/VelreVia/";
		File[] files = new File(archivePath).listFiles();
		System.out.println("Searching for archived Editions in " + archivePath);
		// listFiles returns null when the folder is missing or unreadable, and the method then
		// returns an empty list.
		if (files != null)
		for (File file : files) {
			if (file.isDirectory() == true) {
				String name = file.getName();
				String yearString = name.substring(0,4);
				String monthString = name.substring(4,6);
				String dayString = name.substring(6,8);
				// Characters 8 to 10 are the type code; only this method remaps the four older
				// codes, while deleteArchivedEditions looks codes up as they stand.
				String editionString = name.substring(8,11);
				
				// Correzione dei nomi delle cartelle vecchi con quelli nuovi
				if (editionString.equals("XPA")) {
					editionString = editionString.replace("XPA", "PAA");
				}
				else
				if (editionString.equals("RGA")) {
					editionString = editionString.replace("RGA", "SRA");
				}
				else
				if (editionString.equals("ENA")) {
					editionString = editionString.replace("ENA", "CLA");
				}
				else
				if (editionString.equals("CTA")) {
					editionString = editionString.replace("CTA", "MEA");
				}
				
				// GregorianCalendar months are zero-based, hence the -1; digits 0307 in positions
				// 4 to 7 give month index 2, day 7, at midnight.
				GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(yearString), Integer.parseInt(monthString)-1, Integer.parseInt(dayString));
				ArchivedEdition archivedEdition = new ArchivedEdition(gc.getTime(), Edition.Type.byCode(editionString));
				
				// The page-1 thumbnail is the test for a usable edition, and its path is rebuilt
				// from the possibly remapped code, so it points at the folder named with the
				// current code.
				if (new File(archivedEdition.getHomePagePath()).exists()) {
					// Verifico se è stata marcata come edizione da salvare
					if (preferences.getArchiveEdition(context, archivedEdition.getEditionCode())) {
						archivedEditions.add(archivedEdition);
						System.out.println("Archived Edition found: " + archivedEdition);
					}
					else {
						System.out.println("Archived Edition not found: " + archivedEdition);						
					}
				}					
			}
		}
		// Orders by compareTo, so by date ascending; Collections.sort is stable, so editions of
		// the same day keep their listing order.
		Collections.sort(archivedEditions);
		return archivedEditions;
	}
	
	public static final void deleteArchivedEditions(Context context, PreferencesManager preferences) {
		if (preferences.getAutoDelete(context)) {
			GregorianCalendar gc7Days = new GregorianCalendar();
			// The cutoff keeps the current time of day: at 15:00 on day 10 it is 15:00 on day 3,
			// so a folder for day 3 (midnight) is before it and is deleted, while day 4 is kept.
			gc7Days.add(Calendar.DATE, -7);
			
			Log.w(TAG, "Deleting archived Editions before: " + gc7Days.getTime());
			String archivePath = Environment.getExternalStorageDirectory() + "/data/VelreVia/";
			File[] files = new File(archivePath).listFiles();
			Log.w(TAG, "Searching for archived Editions in " + archivePath);
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory() == true) {
						String name = file.getName();
						String yearString = name.substring(0,4);
						String monthString = name.substring(4,6);
						String dayString = name.substring(6,8);
						String editionString = name.substring(8,11);
						
						GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(yearString), Integer.parseInt(monthString)-1, Integer.parseInt(dayString));
						ArchivedEdition archivedEdition = new ArchivedEdition(gc.getTime(), Edition.Type.byCode(editionString));
						
						if (new File(archivedEdition.getHomePagePath()).exists()) {
							// Verifico se è stata marcata come edizione da salvare
							if (!preferences.getArchiveEdition(context, archivedEdition.getEditionCode())) {
								if (gc.before(gc7Days)) {
									// Only the folder's direct children are deleted before the
									// folder itself, and the results of delete are not checked.
									String[] children = file.list();
									for (int i = 0; i < children.length; i++) {
										File toDelete = new File(file, children[i]);
										Log.w(TAG, "Deleting: " + toDelete.getAbsolutePath());
										toDelete.delete();
									}
									Log.w(TAG, "Deleting: " + file.getAbsolutePath());
									file.delete();
								}
							}					
						}					
					}
				}
			}
		}
	}
	
	/**
	 * One archived folder, identified by date and type; selected is only set and read through its
	 * accessors, and ordering uses the date alone.
	 */
	public static class ArchivedEdition implements Comparable<ArchivedEdition> {

		private Date date;
		private Edition.Type type;
		private boolean selected = false;
		
		public ArchivedEdition(Date date, Edition.Type type) {
			this.date = date;
			this.type = type;
		}
		
		public Date getDate() {
			return date;
		}
		
		public Edition.Type getType() {
			return type;
		}
		
		public String getHomePagePath() {
			return getThumbnailPath(1);
		}
		
		
		// Returns the thumbnail path of a specific page
		public String getThumbnailPath(int pageNo) {
			// Points into the same folder layout that EditionManager downloads into, with the page
			// number formatted by StringUtils.LPadZero to width 4.
			return Environment.getExternalStorageDirectory() + "/data/VelreVia/" + getEditionCode() + "/thumbnail" + StringUtils.LPadZero(pageNo, 4) + ".png";
		}
		
		public boolean isSelected() {
			return selected;
		}
		
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
		public String getEditionCode() {
			// Falls back to an empty string if formatting the date or reading the type code
			// throws.
			String s = "";
			try {
				String day = new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(date);
				String nome_quotidiano = type.getCode();
				s = day + nome_quotidiano;
			}
			catch (Exception e) {
			}
			return s;	
		}
		
		public String toString() {
			return (new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(date) + " " + type.getDescription() +  " - Thumbnail: " + getHomePagePath());
		}

		public int compareTo(ArchivedEdition ae) {
			return getDate().compareTo(ae.getDate());
		}		
	}	
}
