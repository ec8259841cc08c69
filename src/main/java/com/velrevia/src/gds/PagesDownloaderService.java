/*
 * Downloads edition page images and thumbnails into a cache directory on external storage, driven
 * by start intents, and reports progress through broadcasts. onStartCommand reads the stored
 * credentials. For an open-edition request it stops any running page and thumbnail workers and
 * starts new ones over the given file lists. For a timeline request it starts a worker that
 * fetches the first-page thumbnail for a run of days counting back from a date. Each worker owns
 * its own HTTP client, skips files already on disk with nonzero length, stops once its volatile
 * flag is cleared and shuts its client down on exit. A receiver registered in onCreate clears the
 * page and thumbnail flags on an interrupt broadcast, and onDestroy clears all three.
 */
package com.velrevia.src.gds;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.velrevia.src.gds.persistence.EditionManager;
import com.velrevia.src.gds.persistence.PreferencesManager;
import com.cyrilia.utils.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;

public class PagesDownloaderService extends Service {

	private static final String TAG = "PagesDownloaderService";
	/**
	 * The current workers. A new request replaces the reference, and the previous worker is only
	 * signalled through stopLoading, never waited on.
	 */
	private PageDownloaderThread pageDownloaderThread;
	private ThumbnailDownloaderThread thumbnailDownloaderThread;
	private TimelineDownloaderThread timelineDownloaderThread;
	
    private ClientsBroadcastReceiver clientsBroadcastReceiver;
    /**
     * Broadcast actions: clients send the interrupt action, and the workers below send the other
     * four.
     */
    public final static String MSG_INTERRUPT_PAGE_LOADING = "com.cyrilia.gds.MSG_INTERRUPT_PAGE_LOADING";
    public final static String MSG_PAGE_LOADED = "com.cyrilia.gds.MSG_PAGE_LOADED";
    public final static String MSG_THUMBNAIL_LOADED = "com.cyrilia.gds.MSG_THUMBNAIL_LOADED";
    public final static String MSG_PAGE_NOT_LOADED = "com.cyrilia.gds.MSG_PAGE_NOT_LOADED";
    public final static String MSG_PAGE_ALREADY_LOADED = "com.cyrilia.gds.MSG_PAGE_ALREADY_LOADED";
    
    /**
     * Refilled from preferences on every non-null start command and passed to the workers. An
     * empty value makes a worker keep its own default.
     */
    public String username = "";
    public String password = "";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Nothing is started for a null intent, and the credential fields keep their previous
		// values.
		if (intent!=null){
	        PreferencesManager prefs = new PreferencesManager(this);    			
	        //Utente per lo scarico e la verifica della cache
	        username = prefs.getUsername(this);
			password = prefs.getPassword(this);
			if(intent.getAction().equals("OPEN_EDITION")){
				// The URL arrays arrive as Object arrays, and the workers cast each element to a
				// String file name. cachePath is appended to the external storage root.
				Object[] pageUrls = (Object[]) intent.getExtras().get("pageUrls");
				Object[] thumbnailUrls = (Object[]) intent.getExtras().get("thumbnailUrls");
				String cachePath = (String) intent.getExtras().get("cachePath");
				String edizione = (String) intent.getExtras().get("edition");
				Date edDate = (Date) intent.getExtras().get("date");
				
				
				
		        Log.d(TAG,"----> "+username);
		        // Stopping the old workers before replacing the references lets the superseded
		        // edition's downloads end after their current file instead of running on
		        // untracked.
		        if (this.pageDownloaderThread != null) this.pageDownloaderThread.stopLoading();
		        if (this.thumbnailDownloaderThread != null) this.thumbnailDownloaderThread.stopLoading();
	
	        	this.pageDownloaderThread = new PageDownloaderThread(edizione, edDate, pageUrls, cachePath, username, password);
	        	this.pageDownloaderThread.start();
	            
	        	this.thumbnailDownloaderThread = new ThumbnailDownloaderThread(edizione, edDate, thumbnailUrls, cachePath, username, password);
	        	this.thumbnailDownloaderThread.start();
			} else if(intent.getAction().equals("DOWNLOAD_TIMELINE")){
				Log.d(TAG,">>>>>>>> Action: "+intent.getAction());
				String edizione = (String) intent.getExtras().get("edition");
				// getInt returns 0 when howMany is absent, and then the timeline loop runs zero
				// times.
				int howMany = intent.getExtras().getInt("howMany");
				
		        Log.d(TAG,"2----> "+username);
		        Date date = new Date();
		        // Here the date arrives as epoch milliseconds in a long, unlike the Date object
		        // read in the OPEN_EDITION branch. Without it the timeline starts from the current
		        // time.
		        if(intent.getExtras().containsKey("date")){
		        	Log.d(TAG,">>>>>>>> Received: "+intent.getExtras().getLong("date"));
		        	date = new Date(intent.getExtras().getLong("date"));
		        }
		        Log.d(TAG,">>>>>>>> Date: "+date);
	
		        // Any earlier timeline worker is not stopped here. Only onDestroy signals it.
		        this.timelineDownloaderThread = new TimelineDownloaderThread(edizione, howMany, date, username, password);
		        this.timelineDownloaderThread.start();
			} else {
				Log.e(TAG,">>>>>>>> Action not valid: "+intent.getAction());
			}
		}else{
			Log.w(TAG,"Start Command Intent is null");
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is how a
		// null intent can reach the check above.
		return START_STICKY;
	}

    //Riceve Intents dai Client tramite messaggi Broadcast che segnalano di interrompere il download
    public class ClientsBroadcastReceiver extends BroadcastReceiver{

        /**
         * Only the page and thumbnail workers are signalled. A running timeline worker carries on.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(PagesDownloaderService.this.pageDownloaderThread!=null)PagesDownloaderService.this.pageDownloaderThread.stopLoading();
        	if(PagesDownloaderService.this.thumbnailDownloaderThread!=null)PagesDownloaderService.this.thumbnailDownloaderThread.stopLoading();
        }    	
    	
    }
    
    @Override
    public void onCreate(){
    	super.onCreate();
        // Adding the default category lets interrupt intents that carry CATEGORY_DEFAULT match
        // this filter.
        IntentFilter f = new IntentFilter(MSG_INTERRUPT_PAGE_LOADING);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        this.clientsBroadcastReceiver = new ClientsBroadcastReceiver();
        Log.d(TAG,"Registering Broadcast Receiver: "+this.clientsBroadcastReceiver+" "+f);
        // The registration lasts for the service's lifetime and is removed in onDestroy.
        registerReceiver(this.clientsBroadcastReceiver, f);    	
    }
    
    @Override
    public void onDestroy(){
        // The receiver is removed first so no interrupt arrives mid-teardown. Each worker then
        // finishes its current download before it sees the cleared flag.
        unregisterReceiver(this.clientsBroadcastReceiver);
        if (this.pageDownloaderThread != null) this.pageDownloaderThread.stopLoading();
        if (this.thumbnailDownloaderThread != null) this.thumbnailDownloaderThread.stopLoading();
        if (this.timelineDownloaderThread != null) this.timelineDownloaderThread.stopLoading();
    	super.onDestroy();
    }
    
	/**
	 * Walks back one day per iteration from date, names a cache folder from the yyyyMMdd date plus
	 * the edition, and downloads the first page's thumbnail when it is missing. For example, a
	 * date of 10 March with howMany 3 checks 10, 9 and 8 March.
	 */
	class TimelineDownloaderThread extends Thread{
		private final DefaultHttpClient httpClient = NetworkUtils.createHttpClient();
		String edition;
		String username = "demo";
		String password = "demo";
		int howMany;
		Date date;
        /**
         * Cleared from other threads and read by the run loop. Being volatile makes the cleared
         * value visible to that loop.
         */
        volatile boolean active   = true;
		public TimelineDownloaderThread(String edition, int howMany, Date date, String username, String password){
			this.edition = edition;
			this.howMany = howMany;
			this.date    = date;
			if (username!=null && !username.equals(""))this.username = username;
			if (password!=null && !password.equals(""))this.password = password;
		}
		public void stopLoading() {
            this.active = false;
        }
		@Override
		public void run(){
			Log.e(TAG,"TimelineDownloaderThread Started: " + edition + " " + howMany);
			// active is tested before each day, so stopLoading takes effect between downloads, not
			// during one.
			for (int i=0;i<howMany&&this.active;i++){
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(date);
				// Adding a negative day count rolls over months and years, so 1 March minus one
				// day gives the last day of February.
				gc.add(Calendar.DAY_OF_YEAR, (i*-1));
				String pageFilename = "thumbnail0001.png";
				// A fixed locale keeps the folder name from depending on device settings.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ITALY);
				String todayEdition = df.format(gc.getTime())+this.edition;
				String cachePath = "/data/VelreVia/"+todayEdition+"/";
				File pageImageFile =  new File(Environment.getExternalStorageDirectory() + cachePath, pageFilename);
				Log.d(TAG, String.format("Page %s exists: %b or length %d", pageImageFile.getAbsolutePath(), pageImageFile.exists(), pageImageFile.length()));
				// A missing or zero-length file counts as not cached, so an empty leftover from a
				// failed write is fetched again.
				if (!pageImageFile.exists() || pageImageFile.length()==0){
					// Requests page 1 for that day. A broadcast is sent only on success, and
					// failures are only logged, so the loop moves on to the previous day.
					if (EditionManager.downloadThumbnail(this.httpClient, this.edition, gc.getTime(), 1, pageFilename, this.username, this.password)){
						Log.d(TAG, "Thumbnail downloaded, sending broadcast");
	                    Intent intent = new Intent(MSG_THUMBNAIL_LOADED);
	                    intent.addCategory(Intent.CATEGORY_DEFAULT);
	                    sendBroadcast(intent);
					}else{
						Log.d(TAG, "Thumbnail not downloaded");
					}
				}
			}
			// Runs whether the loop ran to the end or was stopped, releasing the connections this
			// worker's client holds.
			httpClient.getConnectionManager().shutdown();
			Log.e(TAG,"TimelineDownloaderThread Stopped");
		}
	}    
    
	/**
	 * Downloads each thumbnail in the list for one edition date. The page number comes from the
	 * array position, so pageFilenames[0] is page 1.
	 */
	class ThumbnailDownloaderThread extends Thread{
		private final DefaultHttpClient httpClient = NetworkUtils.createHttpClient();
		String edition;
		String username = "demo";
		String password = "demo";
		Object[] pageFilenames;
        String cachePath;
        Date date;
        volatile boolean active   = true;
		public ThumbnailDownloaderThread(String edition, Date date, Object[] pageFilenames, String cachePath, String username, String password){
			this.edition = edition;
			this.date    = date;
	        this.pageFilenames = pageFilenames;
	        this.cachePath = cachePath;
			if (username!=null && !username.equals(""))this.username = username;
			if (password!=null && !password.equals(""))this.password = password;
		}
		public void stopLoading() {
            this.active = false;
        }
		
		@Override
		public void run(){
		
	        for (int i = 0; i < pageFilenames.length&&this.active; i++) {
	            String pageFilename = (String) pageFilenames[i];
	            
	            // Per ciascuna pagina verifico se e' stata gia' scaricata 
	            File pageImageFile =  new File(Environment.getExternalStorageDirectory() + cachePath, pageFilename);
	            Log.d(TAG, String.format("Page %s exists: %b or length %d", pageImageFile.getAbsolutePath(), pageImageFile.exists(), pageImageFile.length()));
	
	            
	    		// I thumbnail vanno scaricati sempre con username demo e password demo
	            String tumbsUsername = "demo";
	            String tumbsPassword = "demo";
	            if (!pageImageFile.exists() || pageImageFile.length()==0) {
		            // A failed thumbnail is only logged and the loop continues, unlike the page
		            // worker, which stops at its first failure.
		            if (EditionManager.downloadThumbnail(this.httpClient, this.edition, this.date, i + 1, pageFilename, tumbsUsername, tumbsPassword)) {
		                Intent intent = new Intent(MSG_THUMBNAIL_LOADED);
		                intent.addCategory(Intent.CATEGORY_DEFAULT);
		                sendBroadcast(intent);
		            } else {
	            		Log.d(TAG, "Thumbnail not downloaded");
		            }
	            }      
	        }
			httpClient.getConnectionManager().shutdown();
			Log.e(TAG,"ThumbnailDownloaderThread Stopped");
		}
	}
	
	/**
	 * For each page file it broadcasts MSG_PAGE_ALREADY_LOADED when the file is cached, or
	 * MSG_PAGE_LOADED with pageNo and pageFile after a successful download. At the first failure
	 * it broadcasts MSG_PAGE_NOT_LOADED and ends the run.
	 */
	class PageDownloaderThread extends Thread{
		private final DefaultHttpClient httpClient = NetworkUtils.createHttpClient();
		String edition;
		String username = "demo";
		String password = "demo";
		Object[] pageFilenames;
        String cachePath;
        Date date;
        volatile boolean active   = true;
		public PageDownloaderThread(String edition, Date date, Object[] pageFilenames, String cachePath, String username, String password){
			this.edition = edition;
			this.date    = date;
	        this.pageFilenames = pageFilenames;
	        this.cachePath = cachePath;
			Log.d(TAG,"3----> "+username);
			if (username!=null && !username.equals(""))this.username = username;
			if (password!=null && !password.equals(""))this.password = password;
		}
		public void stopLoading() {
            this.active = false;
        }
		@Override
		public void run(){
	        for (int i = 0; i < pageFilenames.length&&this.active; i++) {
	            String pageFilename = (String) pageFilenames[i];
	            
	            // Per ciascuna pagina verifico se e' stata gia' scaricata 
	            File pageImageFile =  new File(Environment.getExternalStorageDirectory() + cachePath, pageFilename);
	            Log.d(TAG, String.format("Downloading Image %s: ",pageFilename));
	            Log.d(TAG, String.format("Page %s exists: %b or length %d", pageImageFile.getAbsolutePath(), pageImageFile.exists(), pageImageFile.length()));
	            
	            if (!pageImageFile.exists() || pageImageFile.length()==0) {
		            // Connectivity is tested first, so when offline the short-circuit skips
		            // downloadPage and no request is made.
		            if (!NetworkUtils.isNetworkConnected(VelreViaApplication.getAppContext()) || !EditionManager.downloadPage(this.httpClient, this.edition, this.date, i + 1, pageFilename, this.username, this.password)) {
	            		Log.d(TAG, "Image not downloaded: " + (i + 1) + " -> " + pageImageFile.getAbsolutePath());
	                    Intent intent = new Intent(MSG_PAGE_NOT_LOADED);
	                    // Connectivity is tested again to choose the errorCode: NO_CONNECTION when
	                    // offline now, otherwise NOT_DOWNLOADED.
	                    if (!NetworkUtils.isNetworkConnected(VelreViaApplication.getAppContext())){
	                    	intent.putExtra("errorCode", "NO_CONNECTION");
	                    }else{
	                    	intent.putExtra("errorCode", "NOT_DOWNLOADED");
	                    }
	                    intent.putExtra("error", "Impossibile scaricare la pagina");
	                    intent.addCategory(Intent.CATEGORY_DEFAULT);
	                    sendBroadcast(intent);
	                    try{
	                    	// Pauses five seconds and then leaves the loop, so pages after the
	                    	// failing one are not attempted in this run. An interrupt only ends
	                    	// the pause early.
	                    	Thread.sleep(5000);
	                    }catch(InterruptedException e){
	                        e.printStackTrace();	                    	
	                    }
	                    break;
		            } else { 
	            		Log.d(TAG, "Image downloaded: " + (i + 1));
	                    Intent intent = new Intent(MSG_PAGE_LOADED);
	                    // pageNo is one-based, matching the page number passed to downloadPage.
	                    intent.putExtra("pageNo", (i + 1));
	                    intent.putExtra("pageFile", pageImageFile.getAbsolutePath());
	                    intent.addCategory(Intent.CATEGORY_DEFAULT);
	                    sendBroadcast(intent);
		            }
	            } else {
	           		Log.d(TAG, "---> Image already downloaded message: "+pageImageFile.getAbsolutePath());
                    Intent intent = new Intent(MSG_PAGE_ALREADY_LOADED);
                    intent.putExtra("pageNo", (i + 1));
                    intent.putExtra("pageFile", pageImageFile.getAbsolutePath());
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(intent);	            	
	            }      
	        }
			httpClient.getConnectionManager().shutdown();
			Log.e(TAG,"PageDownloaderThread Stopped");
		}
	}
	
    
	/**
	 * Returning null means clients cannot bind. The service is driven only by start intents and
	 * broadcasts.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


}
