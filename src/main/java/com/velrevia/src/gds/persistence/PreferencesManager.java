/*
 * Reads and writes settings in one private SharedPreferences file, fetched again from the Context
 * passed to each call, so the instance holds no state of its own. Each setter commits
 * synchronously, so the value is stored when the call returns. Each getter falls back to a
 * default: empty strings for the credentials, true for playSound, and false for autoDelete and for
 * the archive flags.
 */
package com.velrevia.src.gds.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrilia.utils.StringUtils;

/**
 * Le impostazioni dell'applicazione, nel file di preferenze StringUtils.PREFERENZE.
 */
public class PreferencesManager {

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String PLAY_SOUND = "playSound";
	private static final String AUTO_DELETE = "autoDelete";
	/**
	 * The prefix joined to an edition code forms one boolean key per edition, so the flags need no
	 * separate list.
	 */
	private static final String ARCHIVE_EDITION = "archive_";

	public PreferencesManager(Context context) {
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(StringUtils.PREFERENZE, Context.MODE_PRIVATE);
	}

	public String getUsername(Context context) {
		// An empty string means no saved user; the home activity tests for exactly that.
		return getPreferences(context).getString(USERNAME, "");
	}

	public void setUsername(Context context, String username) {
		getPreferences(context).edit().putString(USERNAME, username).commit();
	}

	public String getPassword(Context context) {
		return getPreferences(context).getString(PASSWORD, "");
	}

	public void setPassword(Context context, String password) {
		getPreferences(context).edit().putString(PASSWORD, password).commit();
	}

	public boolean getPlaySound(Context context) {
		// Defaults to true, so sound plays until the user turns it off.
		return getPreferences(context).getBoolean(PLAY_SOUND, true);
	}

	public void setPlaySound(Context context, boolean playSound) {
		getPreferences(context).edit().putBoolean(PLAY_SOUND, playSound).commit();
	}

	public boolean getAutoDelete(Context context) {
		return getPreferences(context).getBoolean(AUTO_DELETE, false);
	}

	public void setAutoDelete(Context context, boolean autoDelete) {
		getPreferences(context).edit().putBoolean(AUTO_DELETE, autoDelete).commit();
	}

	/**
	 * True when the edition with that code (yyyyMMdd and the edition's code) is kept for offline
	 * reading.
	 */
	public boolean getArchiveEdition(Context context, String editionCode) {
		return getPreferences(context).getBoolean(ARCHIVE_EDITION + editionCode, false);
	}

	public void setArchiveEdition(Context context, String editionCode, boolean archive) {
		getPreferences(context).edit().putBoolean(ARCHIVE_EDITION + editionCode, archive).commit();
	}
}
