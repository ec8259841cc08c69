/*
 * Builds the home screen in onCreate, then fills it from two background sources. StartTask loads
 * the unavailable-days map and the saved user's subscription. A request to PagesDownloaderService
 * fetches the timeline covers, and each thumbnail broadcast makes the adapter redraw. The
 * subscription and unaivalabilityList fields are the state shared across callbacks:
 * showSubscription renders the first, and readEdition and the timeline consult the second. The
 * date, archive and market screens are started for a result and answered in onActivityResult.
 * Opening an edition asks the server through triggerEdition first, then starts the browser in demo
 * mode unless the answer is an active subscription.
 */
package com.velrevia.src.gds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.src.gds.data.Edition;
import com.velrevia.src.gds.data.MarketItem;
import com.velrevia.src.gds.data.Subscription;
import com.velrevia.src.gds.persistence.ArchiveManager;
import com.velrevia.src.gds.persistence.ArchiveManager.ArchivedEdition;
import com.velrevia.src.gds.persistence.PreferencesManager;
import com.velrevia.src.gds.persistence.SubscriptionManager;
import com.velrevia.stubs.BillingStandIn;
import com.cyrilia.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * La home page: edizione, data, timeline delle ultime copie, archivio, accesso e market.
 */
public class VelreViaNewHomeActivity extends Activity {

	private static final String TAG = "VelreViaNewHomeActivity";

	/**
	 * Static, so other classes can reach it without a reference to this activity; each onCreate
	 * replaces it with a fresh instance.
	 */
	public static PreferencesManager preferencesManager;

	/**
	 * The subscriptions offered for purchase; the price is display text, not a number.
	 */
	public static final MarketItem[] MARKET_ITEMS = {
		new MarketItem("abbonamento_mensile", "Abbonamento mensile", "Tutte le edizioni per 30 giorni", "9,99 €"),
		new MarketItem("abbonamento_annuale", "Abbonamento annuale", "Tutte le edizioni per 365 giorni", "89,99 €")
	};

	/**
	 * Request codes that tell the three result-returning screens apart in onActivityResult.
	 */
	private static final int REQUEST_DATE = 1;
	private static final int REQUEST_ARCHIVE = 2;
	private static final int REQUEST_MARKET = 3;
	/**
	 * Number of gallery positions, today included; the same count goes to the download service as
	 * howMany.
	 */
	private static final int TIMELINE_DAYS = 7;

	private SubscriptionManager subscriptionManager;
	private Subscription subscription;
	/**
	 * Maps a day formatted as yyyyMMdd to the message explaining why that day cannot be read. It
	 * stays empty until StartTask installs the map it loaded.
	 */
	private HashMap<String, String> unaivalabilityList = new HashMap<String, String>();
	/**
	 * Starts at PALERMO and changes only in chooseEdition. The timeline, the download request,
	 * purchases and every reading except archive results use it.
	 */
	private Edition.Type editionType = Edition.Type.PALERMO;

	private TextView txtSubscription;
	private TextView txtExpiration;
	private Button btnEdition;
	private Button btnLogin;
	private Button btnLogout;
	private TimelineAdapter timelineAdapter;
	private BroadcastReceiver thumbnailReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_home);

		// These managers must exist before any listener or task below runs, since all of them call
		// into them.
		preferencesManager = new PreferencesManager(this);
		subscriptionManager = new SubscriptionManager(this, NetworkUtils.createHttpClient());
		// Runs the archive cleanup on each creation, on the main thread, passing it the
		// preferences just built.
		ArchiveManager.deleteArchivedEditions(this, preferencesManager);

		txtSubscription = (TextView)findViewById(R.id.txtSubscription);
		txtExpiration = (TextView)findViewById(R.id.txtExpiration);
		btnEdition = (Button)findViewById(R.id.btnEdition);
		btnEdition.setText(editionType.getDescription());
		btnEdition.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				chooseEdition();
			}
		});

		Gallery galTimeline = (Gallery)findViewById(R.id.galTimeline);
		timelineAdapter = new TimelineAdapter();
		galTimeline.setAdapter(timelineAdapter);
		galTimeline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is today and each later position is one day earlier, as getDay
				// computes.
				readEdition(timelineAdapter.getDay(position), editionType);
			}
		});

		findViewById(R.id.btnRead).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				readEdition(new Date(), editionType);
			}
		});
		findViewById(R.id.btnDate).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				startActivityForResult(new Intent(VelreViaNewHomeActivity.this, VelreViaDatepickerActivity.class), REQUEST_DATE);
			}
		});
		findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				startActivityForResult(new Intent(VelreViaNewHomeActivity.this, VelreViaArchiveActivity.class), REQUEST_ARCHIVE);
			}
		});
		findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(VelreViaNewHomeActivity.this, VelreViaMarketActivity.class);
				// A null subscription counts as not subscribed.
				intent.putExtra("subscribed", subscription != null && subscription.isActive());
				startActivityForResult(intent, REQUEST_MARKET);
			}
		});
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				showLogin();
			}
		});
		btnLogout = (Button)findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Empty credentials are what showSubscription and StartTask read as logged out, so
				// clearing them with the subscription field returns the screen to the no-user
				// state.
				subscriptionManager.removeSubscription();
				preferencesManager.setUsername(VelreViaNewHomeActivity.this, "");
				preferencesManager.setPassword(VelreViaNewHomeActivity.this, "");
				subscription = null;
				showSubscription();
			}
		});

		CheckBox chkDeleteOld = (CheckBox)findViewById(R.id.chkDeleteOld);
		// Shows the saved autoDelete flag; each toggle is written straight back to preferences.
		chkDeleteOld.setChecked(preferencesManager.getAutoDelete(this));
		chkDeleteOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferencesManager.setAutoDelete(VelreViaNewHomeActivity.this, isChecked);
			}
		});

		IntentFilter thumbnailLoaded = new IntentFilter(PagesDownloaderService.MSG_THUMBNAIL_LOADED);
		thumbnailLoaded.addCategory(Intent.CATEGORY_DEFAULT);
		// Any thumbnail broadcast redraws the whole timeline, and each row then looks for its
		// cover file on disk again.
		thumbnailReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				timelineAdapter.notifyDataSetChanged();
			}
		};
		// Paired with the unregister in onDestroy.
		registerReceiver(thumbnailReceiver, thumbnailLoaded);

		// At this point subscription is still null, so a saved user first shows as not active
		// until StartTask finishes and redraws.
		showSubscription();
		new StartTask().execute();
		downloadTimeline();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(thumbnailReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen, or one that returns no data, changes nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == REQUEST_DATE) {
			// A missing editionDate extra becomes 0, i.e. the epoch.
			readEdition(new Date(data.getLongExtra("editionDate", 0)), editionType);
		} else if (requestCode == REQUEST_ARCHIVE) {
			// Archive results carry their own edition code, so they can open a type other than the
			// current one.
			readEdition(new Date(data.getLongExtra("editionDate", 0)), Edition.Type.byCode(data.getStringExtra("editionCode")));
		} else if (requestCode == REQUEST_MARKET) {
			// The market returns either a restore request, which is sent with this device's id, or
			// an item code to buy.
			if (data.getBooleanExtra("restore", false)) {
				new SubscriptionTask() {
					@Override
					protected Subscription doInBackground(Void... params) {
						return subscriptionManager.restoreSubscription(getUid());
					}
				}.execute();
			} else {
				purchase(data.getStringExtra("itemCode"));
			}
		}
	}

	private void chooseEdition() {
		// The dialog lists the types in declaration order, so the clicked index maps straight back
		// into the same array.
		final Edition.Type[] types = Edition.Type.values();
		String[] descriptions = new String[types.length];
		for (int i = 0; i < types.length; i++)
			descriptions[i] = types[i].getDescription();
		new AlertDialog.Builder(this)
		.setTitle(R.string.txt_seleziona_edizione)
		.setItems(descriptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editionType = types[which];
				btnEdition.setText(editionType.getDescription());
				// Redraws at once with the covers already on disk for the new type, then requests
				// downloads for it.
				timelineAdapter.notifyDataSetChanged();
				downloadTimeline();
			}
		}).show();
	}

	private void downloadTimeline() {
		// Passes the current edition code, the day count and the current time in milliseconds; in
		// this activity the results show up only through the thumbnail broadcast.
		Intent intent = new Intent(this, PagesDownloaderService.class);
		intent.setAction("DOWNLOAD_TIMELINE");
		intent.putExtra("edition", editionType.getCode());
		intent.putExtra("howMany", TIMELINE_DAYS);
		intent.putExtra("date", new Date().getTime());
		startService(intent);
	}

	/**
	 * Apre l'edizione del giorno: intera solo con un abbonamento attivo, altrimenti in anteprima.
	 */
	private void readEdition(final Date date, final Edition.Type type) {
		// A day listed as unavailable shows its message and never reaches the server.
		String message = getUnaivalabilityMessage(date);
		if (message != null) {
			showMessage(message);
			return;
		}
		new AsyncTask<Void, Void, Subscription>() {
			@Override
			protected Subscription doInBackground(Void... params) {
				// Runs even without saved credentials, in which case empty strings are sent, and
				// the answer sets the access level.
				return subscriptionManager.triggerEdition(preferencesManager.getUsername(VelreViaNewHomeActivity.this),
						preferencesManager.getPassword(VelreViaNewHomeActivity.this), getUid(), date, type);
			}

			@Override
			protected void onPostExecute(Subscription access) {
				// The edition is flagged for archiving whatever the answer, before the browser
				// opens.
				preferencesManager.setArchiveEdition(VelreViaNewHomeActivity.this, new ArchivedEdition(date, type).getEditionCode(), true);
				Intent intent = new Intent(VelreViaNewHomeActivity.this, VelreViaBrowserActivity.class);
				intent.putExtra("editionDate", date);
				intent.putExtra("editionType", type);
				// Any null or inactive answer opens the preview.
				intent.putExtra("demo", access == null || !access.isActive());
				// Screens at least 600dp wide on their smallest side ask for the hd pages.
				intent.putExtra("hd", getResources().getConfiguration().smallestScreenWidthDp >= 600);
				startActivity(intent);
			}
		}.execute();
	}

	private String getUnaivalabilityMessage(Date day) {
		// Formats the day as yyyyMMdd with the Italian locale, the key form of the map; a day
		// missing from the map gives null, meaning readable.
		return unaivalabilityList.get(new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(day));
	}

	private void purchase(final String itemCode) {
		final String receipt = BillingStandIn.purchase(itemCode);
		// A null receipt means the purchase did not complete, so no server call is made.
		if (receipt == null) {
			showMessage("L'acquisto non è stato completato.");
			return;
		}
		new SubscriptionTask() {
			@Override
			protected Subscription doInBackground(Void... params) {
				// The server receives the receipt together with the saved credentials, the device
				// id, the current edition code and the item code.
				return subscriptionManager.buySubscription(preferencesManager.getUsername(VelreViaNewHomeActivity.this),
						preferencesManager.getPassword(VelreViaNewHomeActivity.this), getUid(), receipt, editionType.getCode(), itemCode);
			}
		}.execute();
	}

	private void showLogin() {
		final Dialog loginDialog = new Dialog(this);
		loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loginDialog.setContentView(R.layout.login);
		final TextView txtUsername = (TextView)loginDialog.findViewById(R.id.txtUsername);
		final TextView txtPassword = (TextView)loginDialog.findViewById(R.id.txtPassword);
		final TextView txtLoginError = (TextView)loginDialog.findViewById(R.id.txtLoginError);
		loginDialog.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Only the username is trimmed; the password is sent exactly as typed.
				final String username = txtUsername.getText().toString().trim();
				final String password = txtPassword.getText().toString();
				new AsyncTask<Void, Void, Subscription>() {
					@Override
					protected Subscription doInBackground(Void... params) {
						return subscriptionManager.login(username, password);
					}

					@Override
					protected void onPostExecute(Subscription result) {
						// Credentials are saved only once the server confirms an active
						// subscription, so a failed login keeps the stored ones and leaves the
						// dialog open with its error shown.
						if (result != null && result.isActive()) {
							preferencesManager.setUsername(VelreViaNewHomeActivity.this, username);
							preferencesManager.setPassword(VelreViaNewHomeActivity.this, password);
							subscription = result;
							showSubscription();
							loginDialog.dismiss();
						} else {
							txtLoginError.setText((result != null && result.getErrorMessage() != null) ? result.getErrorMessage() : "Accesso non riuscito.");
							txtLoginError.setVisibility(View.VISIBLE);
						}
					}
				}.execute();
			}
		});
		loginDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				loginDialog.dismiss();
			}
		});
		loginDialog.show();
	}

	private void showSubscription() {
		String username = preferencesManager.getUsername(this);
		// Logged in means a non-empty saved username; the password is not checked here.
		boolean logged = !username.equals("");
		btnLogin.setVisibility(logged ? View.GONE : View.VISIBLE);
		btnLogout.setVisibility(logged ? View.VISIBLE : View.GONE);
		// Cleared first so an old expiry does not linger after logout or after an inactive answer.
		txtExpiration.setText("");
		if (!logged) {
			txtSubscription.setText(R.string.no_user);
		} else if (subscription != null && subscription.isActive()) {
			txtSubscription.setText(username + " - abbonamento attivo" + (subscription.isOffline() ? " (offline)" : ""));
			if (subscription.getExpiryDate() != null)
				txtExpiration.setText("Scadenza: " + new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(subscription.getExpiryDate()));
		} else {
			txtSubscription.setText(username + " - abbonamento non attivo");
		}
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this)
		.setTitle("Attenzione!")
		.setMessage(message)
		.setNeutralButton("Chiudi", null)
		.show();
	}

	private String getUid() {
		// Used as the device id on trigger, purchase and restore calls.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Carica in background l'elenco dei giorni non disponibili e l'abbonamento dell'utente salvato.
	 */
	private class StartTask extends AsyncTask<Void, Void, Subscription> {
		/**
		 * Written on the background thread and moved into unaivalabilityList only in
		 * onPostExecute, on the main thread, where every other read of that field happens.
		 */
		private HashMap<String, String> list;

		@Override
		protected Subscription doInBackground(Void... params) {
			subscriptionManager.retrieveUnaivalabilityList();
			list = subscriptionManager.getUnaivalabilityList();
			String username = preferencesManager.getUsername(VelreViaNewHomeActivity.this);
			String password = preferencesManager.getPassword(VelreViaNewHomeActivity.this);
			// Without both credentials no subscription request is made; the null result shows as
			// not active.
			if (username.equals("") || password.equals(""))
				return null;
			return subscriptionManager.getSubscription(username, password);
		}

		@Override
		protected void onPostExecute(Subscription result) {
			// The timeline is redrawn because its day messages come from the map just installed.
			unaivalabilityList = list;
			subscription = result;
			showSubscription();
			timelineAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Acquisto o ripristino: un abbonamento attivo aggiorna lo stato, altrimenti si mostra il
	 * messaggio del server.
	 */
	private abstract class SubscriptionTask extends AsyncTask<Void, Void, Subscription> {
		@Override
		protected void onPostExecute(Subscription result) {
			// Only an active result replaces the current subscription; a failure keeps the
			// previous one and shows a message.
			if (result != null && result.isActive()) {
				subscription = result;
				showSubscription();
			} else {
				showMessage((result != null && result.getErrorMessage() != null) ? result.getErrorMessage() : "Operazione non completata.");
			}
		}
	}

	/**
	 * Le copertine degli ultimi giorni dell'edizione scelta, a partire da oggi.
	 */
	public class TimelineAdapter extends BaseAdapter {

		public int getCount() {
			return TIMELINE_DAYS;
		}

		public Object getItem(int position) {
			return getDay(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public Date getDay(int position) {
			// Counts back from the current moment on every call, so position 0 is today and
			// position 6 is six days ago.
			GregorianCalendar day = new GregorianCalendar();
			day.add(Calendar.DAY_OF_YEAR, -position);
			return day.getTime();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row the Gallery hands back and inflates only when there is none.
			if (convertView == null)
				convertView = LayoutInflater.from(VelreViaNewHomeActivity.this).inflate(R.layout.timeline_item, parent, false);
			Date day = getDay(position);
			ImageView imgTimelineItem = (ImageView)convertView.findViewById(R.id.imgTimelineItem);
			// The cover shows only when that day's home page file for the current edition already
			// exists; otherwise the placeholder is shown.
			String coverPath = new ArchivedEdition(day, editionType).getHomePagePath();
			if (new java.io.File(coverPath).exists())
				imgTimelineItem.setImageBitmap(BitmapFactory.decodeFile(coverPath));
			else
				imgTimelineItem.setImageResource(R.drawable.new_dummy_cover);
			((TextView)convertView.findViewById(R.id.txtDate)).setText(new SimpleDateFormat("E dd MMMM yyyy", Locale.ITALY).format(day));
			// An empty text is set for readable days, so a recycled row does not keep an earlier
			// day's message.
			String message = getUnaivalabilityMessage(day);
			((TextView)convertView.findViewById(R.id.txtMessage)).setText(message != null ? message : "");
			return convertView;
		}
	}
}
