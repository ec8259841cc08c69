/*
 * Shows one newspaper edition as a page-flipping view, loading its data in the background and
 * receiving its page images from PagesDownloaderService one broadcast at a time. onCreate reads
 * the date, type, demo and hd extras, registers the receiver and starts ParseEdizioneTask. That
 * task fetches the Edition, starts the service with the page and thumbnail lists, and then stores
 * the Edition in the static edizione field. Search, the cover-flow page browser and tap-to-article
 * all read that field. The static demo flag caps every path at three pages, and onDestroy tells
 * the service to stop before unregistering the receiver.
 */
package com.velrevia.src.gds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.src.gds.data.Article;
import com.velrevia.src.gds.data.Edition;
import com.velrevia.src.gds.data.SearchResult;
import com.velrevia.src.gds.persistence.EditionManager;
import com.cyrilia.geom.Vector2D;
import com.cyrilia.ui.OnPageChangeListener;
import com.cyrilia.ui.coverflow.CoverFlowGallery;
import com.cyrilia.ui.coverflow.CoverFlowImageAdapter;
import com.cyrilia.ui.coverflow.CoverFlowItem;
import com.cyrilia.ui.flipzoom.FlipZoomView;
import com.cyrilia.utils.NetworkUtils;
import com.cyrilia.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * edizione, demo and hd are static, so they are shared by every instance, and each launch or
 * successful parse overwrites the values the previous instance left behind.
 */
public class VelreViaBrowserActivity
        extends Activity
{

    private static final String TAG = "VelreViaBrowserActivity";
    private FlipZoomView flipZoomView;
    private ProgressBar prbProgress;
    private TextView txtEdition;
    private TextView txtArticolo;
    CoverFlowImageAdapter coverFlowImageAdapter;
    CoverFlowGallery cvrBrowserGallery;
    /**
     * Built once per activity and used only by ParseEdizioneTask when it asks EditionManager for
     * the edition.
     */
    private final DefaultHttpClient httpClient = NetworkUtils.createHttpClient();
    private Dialog pageBrowserDialog;
    private SearchAdapter searchAdapter;
    /**
     * Backing list for SearchAdapter. It is empty until the first search, and each search replaces
     * it with a new list instead of editing it.
     */
    private List<SearchResult> articlesFound = new ArrayList<SearchResult>();
    private Dialog articleViewerDialog;
    private ListView lvwSearchResults;
    /**
     * Last accepted query, already trimmed; it is written back into the search field each time the
     * search dialog is rebuilt.
     */
    private String searchString = "";
    private Dialog advertisingDialog;
    /**
     * Null until ParseEdizioneTask succeeds; the search button, the page browser and the page
     * click handler all dereference it.
     */
    private static Edition edizione;
    private PagesDownloaderServiceReceiver pagesDownloaderReceiver;
    /**
     * When true, only pages 1 to 3 are requested from the service and reachable through search or
     * the page browser, and going past the last page can open the advertising dialog.
     */
    private static boolean demo;
    private static boolean hd;
    /**
     * Created once in onCreate and released in onDestroy; the page-change listener restarts it on
     * each in-bounds flip.
     */
    private MediaPlayer flipSound;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /**
         * Il seguente codice crea una istanza globale per la gestione corretta
         * dei cookie.
         */
        CookieSyncManager.createInstance(this);

        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        setContentView(R.layout.browser);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prbProgress = (ProgressBar) findViewById(R.id.prbProgress);

        searchAdapter = new SearchAdapter();

        Log.d(TAG, "Registering Broadcast Receiver");

        // The single receiver is registered three times, once per filter; onReceive tells the
        // three messages apart by their action.
        IntentFilter pageDownloaded = new IntentFilter(
                PagesDownloaderService.MSG_PAGE_LOADED);
        pageDownloaded.addCategory(Intent.CATEGORY_DEFAULT);

        IntentFilter pageDownloadedError = new IntentFilter(
                PagesDownloaderService.MSG_PAGE_NOT_LOADED);
        pageDownloadedError.addCategory(Intent.CATEGORY_DEFAULT);

        IntentFilter pageAlreadyDownloaded = new IntentFilter(
                PagesDownloaderService.MSG_PAGE_ALREADY_LOADED);
        pageAlreadyDownloaded.addCategory(Intent.CATEGORY_DEFAULT);

        pagesDownloaderReceiver = new PagesDownloaderServiceReceiver();
        this.registerReceiver(pagesDownloaderReceiver, pageDownloaded);
        this.registerReceiver(pagesDownloaderReceiver, pageDownloadedError);
        this.registerReceiver(pagesDownloaderReceiver,
                pageAlreadyDownloaded);

        // getExtras() is dereferenced directly, so all four extras are required; a missing demo or
        // hd extra unboxes null and throws a NullPointerException.
        Date editionDate = (Date) getIntent().getExtras().get(
                "editionDate");
        Edition.Type editionType = (Edition.Type) getIntent().getExtras().get(
                "editionType");
        VelreViaBrowserActivity.demo = (Boolean) getIntent().getExtras()
                .get("demo");
        VelreViaBrowserActivity.hd = (Boolean) getIntent().getExtras()
                .get("hd");
        Log.d(TAG, "Demo mode: " + demo);

        /**
         * Parsing dell'edizione in Task Asincrono
         */
        txtEdition = (TextView) findViewById(R.id.txtEdition);
        txtEdition.setText("Caricamento...");
        Button btnExit = (Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                finish();
            }
        });
        // The task starts before flipZoomView is looked up below. This works because onPostExecute
        // runs later on the UI thread, after onCreate has returned.
        new ParseEdizioneTask().execute(editionDate, editionType, demo);

        FlipZoomView.setHd(hd);
        flipZoomView = (FlipZoomView) findViewById(R.id.flipZoomView);
        flipSound = MediaPlayer.create(this, R.raw.flip);
        // The sound preference is read on every flip, so a change made from the menu applies to
        // the next flip. A flip past the bounds with direction 1 opens the advertising dialog only
        // in demo mode.
        flipZoomView.setOnPageChangeListener(new OnPageChangeListener()
        {

            public void onPageChange(int direction, boolean outsideBounds)
            {
                boolean audioEnabled;

                if (!outsideBounds) {
                    audioEnabled = VelreViaNewHomeActivity.preferencesManager
                            .getPlaySound(VelreViaBrowserActivity.this);
                    if (audioEnabled) {
                        flipSound.start();
                    }
                } else {
                    if (demo && direction == 1) {
                        showAdvertising();
                    }
                }

            }
        });

    }

    @Override
    protected void onDestroy()
    {
        Log.e(TAG, "DESTROY (Sending last broadcast)");

        /**
         * Distruggo il contenuto del FlipZoomView
         */
        if (flipZoomView != null) {
            flipZoomView.destroyDrawingCache();
            flipZoomView.recycleMemory();
            flipZoomView = null;
        }
        if (flipSound != null) {
            flipSound.release();
        }

        /**
         * Comunico al PagesDownloaderService che l'utente ha terminato
         * l'utilizzo dell'edizione corrente.
         */
        Intent intent = new Intent(PagesDownloaderService.MSG_INTERRUPT_PAGE_LOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);

        // A single unregisterReceiver call removes the receiver together with all three filters
        // registered in onCreate.
        unregisterReceiver(pagesDownloaderReceiver);

        System.gc();

        super.onDestroy();
    }

    /**
     * Dialog ids for showDialog. Activity builds each managed dialog once through onCreateDialog
     * and reuses it on later calls, except SEARCH_DIALOG, which returns null and is rebuilt each
     * time.
     */
    private static final int LOADING_DIALOG = 0;

    private static final int ERROR_DIALOG = 1;

    private static final int SEARCH_DIALOG = 2;

    private static final int DEMO_DIALOG = 3;

    private static final int SEARCH_ERROR_DIALOG = 4;

    private static final int NO_CONNECTION_DIALOG = 5;

    /**
     * Builds the managed dialog for an id. Each alert is not cancelable, so the back key cannot
     * close it and only its button does.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {

        Dialog dialog = null;

        switch (id) {
        case LOADING_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            dialog = progressDialog;
            break;

        case ERROR_DIALOG:
            // Its button closes the whole activity, because nothing can be shown without an
            // edition or its pages. Both a failed parse and the service's NOT_DOWNLOADED error
            // lead here.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle("Attenzione!")
            .setMessage(
                    "Impossibile scaricare l'edizione richiesta. Riprovare pi" +
                    "\ufffd tardi.")
                    .setCancelable(false)
                    .setNeutralButton("Chiudi",
                            new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog,
                                int id)
                        {
                            dialog.dismiss();
                            VelreViaBrowserActivity.this.finish();
                        }
                    }
                    ).create();
            dialog = alertDialog;
            break;

        // Built, wired and shown right here, then returned as null. Activity therefore caches
        // nothing, and every menu tap builds a fresh dialog around the same searchAdapter.
        case SEARCH_DIALOG:
            final Dialog searchDialog = new Dialog(this);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(R.layout.search);
            searchDialog.setTitle("Ricerca testuale");
            searchDialog.setCancelable(false);

            lvwSearchResults = (ListView) searchDialog
                    .findViewById(R.id.lvwSearchResults);
            lvwSearchResults
                    .setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    // The tag holds the 1-based page number set in SearchAdapter.getView. A hit on
                    // page 5 gives setViews(4, 5), the same call the page browser makes for
                    // position 4, labelled "Pagina 5".
                    int pageNo = (Integer) view.getTag();
                    // The limit matches the three pages requested in demo mode: pages 1 to 3 open
                    // and page 4 or later shows DEMO_DIALOG.
                    if (demo && pageNo > 3) {
                        showDialog(DEMO_DIALOG);
                    } else {
                        flipZoomView.setViews(pageNo - 1, pageNo);
                        searchDialog.dismiss();
                    }
                }
            });

            final TextView txtNoResults = (TextView) searchDialog
                    .findViewById(R.id.txtNoResults);

            Log.d(TAG, "Search Dialog: " + searchAdapter.getCount());
            // Results from an earlier search are still in articlesFound, so a rebuilt dialog
            // starts by showing them instead of the empty-results text.
            if (searchAdapter.getCount() > 0) {
                lvwSearchResults.setVisibility(View.VISIBLE);
                txtNoResults.setVisibility(View.GONE);
            } else {
                lvwSearchResults.setVisibility(View.GONE);
                txtNoResults.setVisibility(View.VISIBLE);
            }

            lvwSearchResults.setAdapter(searchAdapter);

            final TextView txtSearch = (TextView) searchDialog
                    .findViewById(R.id.txtSearch);
            txtSearch.setText(searchString);

            Button btnExit = (Button) searchDialog.findViewById(R.id.btnExit);
            btnExit.setOnClickListener(new OnClickListener()
            {

                public void onClick(View v)
                {
                    searchDialog.dismiss();
                }
            });

            Button btnSearch = (Button) searchDialog
                    .findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(new OnClickListener()
            {

                public void onClick(View v)
                {
                    // A query is accepted only when its trimmed length is at least 4 and it
                    // contains no space. For example, "abcd" passes, "abc" fails on length, and
                    // "ab cd" fails on the space even though its length is 5.
                    VelreViaBrowserActivity.this.searchString = txtSearch
                            .getText().toString().trim();
                    if (VelreViaBrowserActivity.this.searchString.length() >= 4
                            &&
                            !VelreViaBrowserActivity.this.searchString
                            .contains(" ")) {
                        // Depends on ParseEdizioneTask having already set edizione. The returned
                        // list becomes the adapter's data through articlesFound.
                        articlesFound = edizione
                                .searchEngine(VelreViaBrowserActivity.this.searchString);
                        if (articlesFound.size() > 0) {
                            lvwSearchResults.setVisibility(View.VISIBLE);
                            txtNoResults.setVisibility(View.GONE);
                        } else {
                            lvwSearchResults.setVisibility(View.GONE);
                            txtNoResults.setVisibility(View.VISIBLE);
                        }
                        // The soft keyboard is hidden so the result list is not covered.
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(),
                                0);
                        // Makes the ListView ask the adapter again for getCount and getView, which
                        // now read the new articlesFound list.
                        VelreViaBrowserActivity.this.searchAdapter
                                .notifyDataSetInvalidated();
                    } else {
                        showDialog(SEARCH_ERROR_DIALOG);
                    }
                }
            });

            searchDialog.show();
            // Returning null after show() means showDialog finds no dialog to manage, which is why
            // this case gets rebuilt on every request.
            dialog = null;

            break;

        case DEMO_DIALOG:
            AlertDialog alertDemoDialog = new AlertDialog.Builder(this)
            .setTitle("Attenzione!")
            .setMessage(
                    "La versione anteprima non permette la visualizzazione di pi\ufffd di 3 pagine.")
                    .setCancelable(false)
                    .setNeutralButton("Chiudi",
                            new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog,
                                int id)
                        {
                            dialog.dismiss();
                        }
                    }
                    ).create();
            dialog = alertDemoDialog;
            break;

        // Shown when a query fails the four-character, single-word check.
        case SEARCH_ERROR_DIALOG:
            AlertDialog alertSearchErrorDialog = new AlertDialog.Builder(this)
            .setTitle("Attenzione!")
            .setMessage(
                    "La ricerca deve essere effettuata tramite una singola parola "
                            +
                            "chiave e con una lunghezza superiore alle 3 lettere.")
                            .setCancelable(false)
                            .setNeutralButton("Chiudi",
                                    new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog,
                                int id)
                        {
                            dialog.dismiss();
                        }
                    }
                    ).create();
            dialog = alertSearchErrorDialog;
            break;

        // Unlike ERROR_DIALOG, dismissing this one keeps the activity open with the pages already
        // received.
        case NO_CONNECTION_DIALOG:
            AlertDialog alertNoConnectionDialog = new AlertDialog.Builder(this)
            .setTitle("Attenzione!")
            .setMessage(
                    "Connessione non disponibile.\n"
                            +
                            "Il caricamento dell'edizione non \ufffd stato completato.\n\n"
                            +
                            "Attivare la connessione e riprovare a visualizzare " +
                            "l'edizione per completare il download.")
                    .setCancelable(false)
                    .setNeutralButton("Capito",
                            new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog,
                                int id)
                        {
                            dialog.dismiss();
                        }
                    }
                    ).create();
            dialog = alertNoConnectionDialog;
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * super is not called, so neither this activity nor its views save any state here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    /**
     * The audio item's title is set from the stored preference when the menu is first built; later
     * toggles in onOptionsItemSelected update the title directly.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.browser_menu, menu);

        MenuItem mnuAudio = menu.findItem(R.id.mnuAudio);
        boolean audioEnabled = VelreViaNewHomeActivity.preferencesManager
                .getPlaySound(this);
        if (audioEnabled) {
            mnuAudio.setTitle("Disabilita Suono");
        } else {
            mnuAudio.setTitle("Abilita Suono");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retval = true;

        switch (item.getItemId()) {

        case R.id.mnuSearch:
            showDialog(SEARCH_DIALOG);
            break;

        case R.id.mnuPages:
            showPageBrowser();
            break;

        // The old value decides the message. If sound was on, false is stored, the toast says it
        // is disabled, and the item now offers to enable it.
        case R.id.mnuAudio:
            boolean audioEnabled = VelreViaNewHomeActivity.preferencesManager
                    .getPlaySound(this);
            VelreViaNewHomeActivity.preferencesManager.setPlaySound(this,
                    !audioEnabled);
            if (audioEnabled) {
                Toast.makeText(VelreViaBrowserActivity.this,
                        "Suono disabilitato", Toast.LENGTH_LONG).show();
                item.setTitle("Abilita Suono");
            } else {
                Toast.makeText(VelreViaBrowserActivity.this, "Suono abilitato",
                        Toast.LENGTH_LONG).show();
                item.setTitle("Disabilita Suono");
            }
            break;

        default:
            retval = super.onOptionsItemSelected(item);
            break;
        }

        return retval;
    }

    /**
     * Builds a new cover-flow dialog of page thumbnails every time it is called. The onDismiss
     * listener releases the adapter and the dialog, so nothing is reused between calls.
     */
    private void showPageBrowser()
    {
        // The flip view is asked to recycle its memory before the gallery starts loading thumbnail
        // images.
        flipZoomView.recycleMemory();

        pageBrowserDialog =
                new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        pageBrowserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pageBrowserDialog.setContentView(R.layout.fast_browser);

        Display display =
                getWindowManager().getDefaultDisplay();
        // The dialog is 20 pixels narrower than the display and as tall as its content needs.
        pageBrowserDialog.getWindow().setLayout(display.getWidth() - 20,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        cvrBrowserGallery = (CoverFlowGallery)
                pageBrowserDialog.findViewById(R.id.cvrBrowserGallery);
        Log.d(TAG, "Browser Gallery is: " + cvrBrowserGallery);

        // There is one item per page of the edition, even in demo mode, where only three
        // thumbnails are requested. Index i stands for page i + 1: its file name is "thumbnail"
        // plus that number passed to LPadZero with width 4, and its caption is "Pagina" plus the
        // same number.
        CoverFlowItem[] items = new CoverFlowItem[edizione.getTotalPages()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new CoverFlowItem(
                    Environment.getExternalStorageDirectory()
                            + edizione.getCachePath() + "thumbnail"
                            + StringUtils.LPadZero((i + 1), 4) + ".png",
                    ("Pagina " + (i + 1)),
                    edizione.getSezioneLabel(i + 1));
        }

        coverFlowImageAdapter = new CoverFlowImageAdapter(this,
                items, R.drawable.thumbnail_default);
        // A negative spacing makes neighbouring covers overlap.
        cvrBrowserGallery.setSpacing(-30);
        cvrBrowserGallery.setAnimationDuration(1000);

        cvrBrowserGallery
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id)
            {
                // The position is 0-based. In demo mode, positions 0 to 2 (pages 1 to 3) open, and
                // anything later shows DEMO_DIALOG with the browser left open.
                int pageNo = position;
                Log.d(TAG, "Clicked: " + pageNo);
                if (demo) {
                    if (pageNo < 3) {
                        flipZoomView.setViews(pageNo, pageNo + 1);
                        pageBrowserDialog.dismiss();
                    } else {
                        showDialog(DEMO_DIALOG);
                    }
                } else {
                    flipZoomView.setViews(pageNo, pageNo + 1);
                    pageBrowserDialog.dismiss();
                }
            }
        });

        // This runs for every way of closing the dialog: the exit button, a chosen page, or the
        // back key. It drops the adapter and the dialog reference so their thumbnails can be
        // collected.
        pageBrowserDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            public void onDismiss(DialogInterface dialogInterface)
            {
                coverFlowImageAdapter = null;
                cvrBrowserGallery.setAdapter(null);
                cvrBrowserGallery.destroyDrawingCache();
                pageBrowserDialog = null;
                System.gc();
            }
        });

        Button btnExit = (Button) pageBrowserDialog.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                pageBrowserDialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp =
                pageBrowserDialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        pageBrowserDialog.getWindow().setAttributes(lp);
        pageBrowserDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        pageBrowserDialog.show();

        // The adapter is attached only after show(), so the gallery starts loading items once the
        // dialog is on screen.
        cvrBrowserGallery.setAdapter(coverFlowImageAdapter);
    }

    /**
     * Each call builds and shows a new dialog and overwrites the field. It is triggered from the
     * page-change listener when a demo reader flips forward past the last page.
     */
    private void showAdvertising()
    {
        advertisingDialog =
                new Dialog(this, android.R.style.Theme_Dialog);
        advertisingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        advertisingDialog.setContentView(R.layout.advertising);

        Button btnExit = (Button) advertisingDialog.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                advertisingDialog.dismiss();
                advertisingDialog = null;
            }
        });

        WindowManager.LayoutParams lp =
                advertisingDialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        advertisingDialog.getWindow().setAttributes(lp);
        advertisingDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        advertisingDialog.show();
    }

    /**
     * Builds the viewer only when none is open, so a tap while an article is showing is ignored.
     * The article is read once, when the dialog is built.
     */
    private void showArticle(Article articolo)
    {

        if (articleViewerDialog == null) {
            articleViewerDialog =
                    new Dialog(this, android.R.style.Theme_Dialog);
            articleViewerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            articleViewerDialog.setContentView(R.layout.focus);

            Display display =
                    getWindowManager().getDefaultDisplay();
            articleViewerDialog.getWindow().setLayout(display.getWidth() - 20,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            txtArticolo = (TextView)
                    articleViewerDialog.findViewById(R.id.txtArticolo);
            // The HTML is assembled from the non-null parts in a fixed order: occhiello in bold,
            // titolo as h1, catenaccio, didascalia in small italics, then testo. An article with
            // only titolo "X" and testo "Y" becomes the h1 X followed by a paragraph Y.
            txtArticolo.setText(Html.fromHtml(new StringBuilder()
            .append("<html><head></head><body style='text-align:justify;'>")
            .append((articolo.getOcchiello() != null) ? ("<p><b>"
                    + articolo.getOcchiello() + "</b><p>") : "")
                    .append((articolo.getTitolo() != null) ? ("<h1>"
                            + articolo.getTitolo() + "</h1>") : "")
                            .append((articolo.getCatenaccio() != null) ? ("<p>"
                                    + articolo.getCatenaccio() + "</p>") : "")
                                    .append((articolo.getDidascalia() != null) ?
                                            ("<small><i>"
                                                    +
                                                    articolo.getDidascalia() +
                                                    "</i></small>") : "")
                                                    .append(
                                                            (articolo.getTesto() !=
                                                            null) ? ("<p>" +
                                                            articolo.
                                                            getTesto() +
                                                            "</p>") : "")
                                                            .append("</body>")
                                                            .append("</html>")
                                                            .toString()));

            // Nulling the field on dismissal, including with the back key, lets the next page tap
            // build a new viewer.
            articleViewerDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialogInterface)
                {
                    articleViewerDialog = null;
                }
            });

            Button btnExit = (Button)
                    articleViewerDialog.findViewById(R.id.btnExit);
            btnExit.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View v)
                {
                    articleViewerDialog.dismiss();
                    articleViewerDialog = null;
                }
            });

            Button btnEnlargeText = (Button)
                    articleViewerDialog.findViewById(R.id.btnEnlargeText);
            btnEnlargeText.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Log.d(TAG, "Enlarge Text: " + txtArticolo.getTextSize());
                    // getTextSize returns pixels, so the unit has to be COMPLEX_UNIT_PX. The
                    // one-argument setTextSize would treat the value as scaled pixels and jump on
                    // dense screens. Each tap adds 2 px, and the shrink button below removes 2 px.
                    txtArticolo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            txtArticolo.getTextSize() + 2);
                }
            });

            Button btnShrinkText = (Button)
                    articleViewerDialog.findViewById(R.id.btnShrinkText);
            btnShrinkText.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Log.d(TAG, "Shrink Text: " + txtArticolo.getTextSize());
                    txtArticolo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            txtArticolo.getTextSize() - 2);
                }
            });

            WindowManager.LayoutParams lp =
                    articleViewerDialog.getWindow().getAttributes();
            lp.dimAmount = 0.6f;
            articleViewerDialog.getWindow().setAttributes(lp);
            articleViewerDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            articleViewerDialog.show();
        }
    }

    /**
     * Restituisce l'orientamento dello schermo.
     * 1 = Portrait
     * 2 = Landscape
     * 3 = Squared
     */
    public int getScreenOrientation()
    {
        int orientation;
        Display display = getWindowManager().getDefaultDisplay();
        // Equal sides are tested first, so an 800x800 display is square, 480x800 is portrait and
        // 800x480 is landscape. The returned value is the matching Configuration constant.
        if (display.getWidth() == display.getHeight())
            orientation = Configuration.ORIENTATION_SQUARE;
        else if (display.getWidth() < display.getHeight())
            orientation = Configuration.ORIENTATION_PORTRAIT;
        else
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        return orientation;
    }

    /**
     * SearchAdapter per la visualizzazione dei risultati della ricerca
     * all'interno del testo di edizione.
     *
     */
    public class SearchAdapter
            extends BaseAdapter
    {

        /**
         * Reads the current articlesFound on each call, so a search that replaces the list plus
         * notifyDataSetInvalidated is all the adapter needs.
         */
        @Override
        public int getCount()
        {
            return articlesFound.size();
        }

        /**
         * Neither getItem nor getItemId carries data; the click handler takes the page number from
         * the row view's tag instead.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated for every position, and convertView is never reused.
            View retval = LayoutInflater.from(
                    VelreViaBrowserActivity.this).inflate(R.layout.search_item,
                            null);
            TextView title = (TextView) retval.findViewById(
                    R.id.txtSearchResultTitle);
            title.setText(articlesFound.get(position).getTitle());

            TextView excerpt = (TextView) retval.findViewById(
                    R.id.txtSearchResultExcerpt);
            excerpt.setText(articlesFound.get(position).getExcerpt());

            TextView pageNo = (TextView) retval.findViewById(
                    R.id.txtSearchResultPage);
            pageNo.setText("Pagina " + articlesFound.get(position).getPage());

            // The click handler casts this tag to Integer and treats it as a 1-based page number.
            retval.setTag(articlesFound.get(position).getPage());

            return retval;
        }
    }

    /**
     * ParseEdizioneTask - Task Asincrono utilizzato per caricare
     * l'edizione selezionata in un thread separato.
     *
     */
    private class ParseEdizioneTask
            extends AsyncTask<Object, Void, Edition>
    {

        /**
         * Shown in onPreExecute and dismissed in both branches of onPostExecute.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            progressDialog = ProgressDialog.show(
                    VelreViaBrowserActivity.this,
                    "Caricamento Edizione",
                    "Elaborazione in corso...");
        }

        @Override
        protected Edition doInBackground(Object... args)
        {
            // The argument order has to match the execute call in onCreate: date, type, demo.
            Date date = (Date) args[0];
            Edition.Type type = (Edition.Type) args[1];
            boolean demo = (Boolean) args[2];
            EditionManager editionManager = new EditionManager(date, type);
            // A null result skips the service and leads to ERROR_DIALOG in onPostExecute.
            Edition edition = editionManager.getEdition(httpClient);

            if (edition != null) {
                List<String> pageUrls = new ArrayList<String>();
                // Page numbers are 1-based. In demo mode only pages 1 to 3 are requested;
                // otherwise pages 1 to getTotalPages(), so a 24-page edition asks for 24 pages and
                // 24 thumbnails.
                int maxPages = (demo) ? 3 : edition.getTotalPages();
                for (int i = 1; i <= maxPages; i++) {
                    pageUrls.add(edition.getPageFilename(i));
                }

                List<String> thumbnailUrls = new ArrayList<String>();
                for (int i = 1; i <= maxPages; i++) {
                    thumbnailUrls.add(edition.getThumbnailFilename(i));
                }

                Intent intent = new Intent(VelreViaBrowserActivity.this,
                        PagesDownloaderService.class);
                intent.setAction("OPEN_EDITION");
                // toArray() returns Object[], not String[], so Java picks the Serializable
                // overload of putExtra for both lists.
                intent.putExtra("pageUrls", pageUrls.toArray());
                intent.putExtra("thumbnailUrls", thumbnailUrls.toArray());
                intent.putExtra("cachePath", edition.getCachePath());
                intent.putExtra("edition", edition.getEdizione().getCode());
                intent.putExtra("date", edition.getData());
                // The service is started from the background thread, before onPostExecute runs.
                // Its first page broadcasts can therefore arrive before the progress bar's maximum
                // has been set.
                VelreViaBrowserActivity.this.startService(intent);
            }
            return edition;
        }

        @Override
        protected void onPostExecute(Edition edizione)
        {
            // The page click handler is installed only once an edition exists, because it looks
            // articles up in edizione.
            if (edizione != null) {
                VelreViaBrowserActivity.edizione = edizione;
                flipZoomView.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        Vector2D point = ((FlipZoomView) view)
                                .getLastClickedPoint();
                        // getCurrentPage appears to be 0-based here, since 1 is added to turn it
                        // into the page number passed to getArticoloByCoords. A missing click
                        // point or no article at that point does nothing.
                        int pageNo = ((FlipZoomView) view).getCurrentPage() + 1;
                        if (point != null) {
                            Article articoloCorrente = VelreViaBrowserActivity.edizione
                                    .getArticoloByCoords(pageNo, point);

                            if (articoloCorrente != null) {
                                showArticle(articoloCorrente);
                            }
                        }
                    }
                });

                // Formats the day, the full Italian month name and the four-digit year for the
                // header.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "dd MMMM yyyy", Locale.ITALY);

                txtEdition.setText("Edizione di "
                        + edizione.getEdizione().getDescription() + "\ndel "
                        + sdf.format(edizione.getData()));
                // The maximum is the edition's page count, so the receiver hides the bar when the
                // broadcast for the last page arrives.
                prbProgress.setMax(edizione.getTotalPages());

                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                showDialog(ERROR_DIALOG);
            }
        }
    }

    /**
     * PagesDownloaderServiceReceiver - Broadcast Receiver utilizzato per
     * ricevere i messaggi emessi dal PagesDownloaderService.
     *
     */
    public class PagesDownloaderServiceReceiver
            extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            // The action names are compared with equals, so any action not matched below is only
            // logged.
            if (intent.getAction().equals(
                    PagesDownloaderService.MSG_PAGE_LOADED)) {
                int pageNo = (Integer) intent.getExtras().get("pageNo");
                Log.d(TAG, "Broadcast Received: Page Loaded is " + pageNo);
                // The progress bar moves to the page just received unless that page ends the
                // download. For a 24-page full edition, page 10 sets progress 10 and page 24 hides
                // the bar; in demo mode, page 3 hides it. The bar is hidden when the last-numbered
                // page arrives, whatever order the earlier pages came in.
                if (prbProgress.getMax() != pageNo
                        && (demo == false || pageNo != 3)) {
                    prbProgress.setProgress(pageNo);
                    prbProgress.invalidate();
                } else {
                    prbProgress.setVisibility(View.GONE);
                }
                String pageFile = (String) intent.getExtras().get("pageFile");
                // Each received file is handed to the flip view in the order the broadcasts
                // arrive.
                flipZoomView.addPage(pageFile);
            } else if (intent.getAction().equals(
                    PagesDownloaderService.MSG_PAGE_ALREADY_LOADED)) {
                // Pages found already cached are handled like fresh downloads: they are added to
                // the view and counted toward the progress bar.
                int pageNo = (Integer) intent.getExtras().get("pageNo");
                Log.d(TAG, "Broadcast Received: Page Already Loaded is " +
                        pageNo);
                String pageFile = (String) intent.getExtras().get("pageFile");
                flipZoomView.addPage(pageFile);
                if (prbProgress.getMax() != pageNo
                        && (demo == false || pageNo != 3)) {
                    prbProgress.setProgress(pageNo);
                    prbProgress.invalidate();
                } else {
                    prbProgress.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals(
                    PagesDownloaderService.MSG_PAGE_NOT_LOADED)) {
                String error = (String) intent.getExtras().get("error");
                String errorCode = (String) intent.getExtras().get("errorCode");
                Log.d(TAG, "Broadcast Received: Error " + error);
                // Only the NO_CONNECTION and NOT_DOWNLOADED codes open a dialog; any other code is
                // only logged.
                if (errorCode.equals("NO_CONNECTION")) {
                    showDialog(NO_CONNECTION_DIALOG);
                } else if (errorCode.equals("NOT_DOWNLOADED")) {
                    showDialog(ERROR_DIALOG);
                }
            } else {
                Log.d(TAG, "Broadcast Received: Unknown " + intent.getAction());
            }
        }

    }

}
