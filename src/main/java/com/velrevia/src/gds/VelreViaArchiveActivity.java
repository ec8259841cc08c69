/*
 * Shows the offline copies saved on the device in a grid and lets the user open one or delete it.
 * refreshArchive loads the list from ArchiveManager using the home activity's shared
 * preferencesManager, then shows either the empty-state text or the grid. The adapter reads that
 * same archivedEditions field on every call, so reloading the field and notifying the adapter
 * keeps the grid in step. Tapping a thumbnail ends the activity with RESULT_OK and the edition
 * code and date. The exit button ends it with RESULT_CANCELED, and a confirmed delete removes the
 * edition's folder and reloads the list.
 */
package com.velrevia.src.gds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.src.gds.persistence.ArchiveManager;
import com.velrevia.src.gds.persistence.ArchiveManager.ArchivedEdition;
import com.cyrilia.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * L'activity utilizzata per la gestione delle copie da leggere offline.
 */
public class VelreViaArchiveActivity extends Activity {

	private static final String TAG = "VelreViaArchiveActivity"; 

	// Elenco delle copie scaricate
	List<ArchivedEdition> archivedEditions;
	// Il TextView visualizzato nel caso non vi siano copie scaricate
	TextView txtArchiveEmpty;
	// Il GridView nel quale vengono visualizzate le copie archiviate
	GridView grdArchive;
	// L'adapter del grid con le edizioni archiviate
	ArchiveAdapter archiveAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.archive);
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

		txtArchiveEmpty = (TextView)findViewById(R.id.txtArchiveEmpty);
		grdArchive = (GridView)findViewById(R.id.grdArchive);
		// Runs before the adapter exists, so this first call only loads the list and sets
		// visibility and skips its notify step; the adapter below is then built over the list
		// already loaded.
		refreshArchive();
		
		archiveAdapter = new ArchiveAdapter();
		grdArchive.setAdapter(archiveAdapter);

		Button btnExit = (Button)findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new View.OnClickListener(){    
			public void onClick(View paramView){
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});

	}

	/**
	 * Aggiorna l'elenco delle edizioni archiviate.
	 */
	private void refreshArchive() {
		// Recupero l'elenco delle edizioni archiviate
		archivedEditions = ArchiveManager.getArchivedEditions(VelreViaArchiveActivity.this, VelreViaNewHomeActivity.preferencesManager);
		// An empty list shows only the message; any other count shows only the grid, so exactly
		// one of the two is visible.
		if(archivedEditions.size() == 0){
			txtArchiveEmpty.setVisibility(View.VISIBLE);
			grdArchive.setVisibility(View.GONE);
		}else{
			txtArchiveEmpty.setVisibility(View.GONE);
			grdArchive.setVisibility(View.VISIBLE);
		}
		// Se esiste, notifico la modifica all'adapter
		if(archiveAdapter != null)
			archiveAdapter.notifyDataSetChanged();		
	}

	@Override
	protected void onDestroy() {
		// Drops the list and adapter references and asks for a garbage collection before the
		// platform teardown; System.gc is only a request to the runtime.
		archiveAdapter = null;
		archivedEditions = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Adapter per la visualizzazione dell'elenco di tutte le edizioni archiviate da leggere offline.
	 *
	 */
	public class ArchiveAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		
		public ArchiveAdapter(){
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reads the activity's current list on each call, so a list replaced by refreshArchive is
		 * picked up after notifyDataSetChanged.
		 */
		public int getCount() {
			return VelreViaArchiveActivity.this.archivedEditions.size(); 
		}

		/**
		 * Returns the position itself rather than the edition; every handler here looks editions
		 * up in archivedEditions by index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and its ViewHolder when convertView is given, otherwise inflates
		 * archive_item and caches its child views in a new holder stored as the tag. Because rows
		 * are recycled, each call rebinds the text, bitmap, tags and both click listeners for the
		 * new position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.archive_item, null);

				holder.txtEditionTitle = (TextView) convertView.findViewById(R.id.txtEditionTitle);
				holder.imageview = (ImageView) convertView.findViewById(R.id.imgThumbnail);
				holder.txtEditionDate = (TextView)convertView.findViewById(R.id.txtEditionDate);
				holder.btnDelete = (Button)convertView.findViewById(R.id.btnDelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtEditionTitle.setText(VelreViaArchiveActivity.this.archivedEditions.get(position).getType().getDescription());
			// Overwrites the image view's id with the position so its click handler can read the
			// index back with getId.
			holder.imageview.setId(position);
			// decodeFile returns null when the file cannot be decoded, which leaves the thumbnail
			// empty.
			holder.imageview.setImageBitmap(BitmapFactory.decodeFile(VelreViaArchiveActivity.this.archivedEditions.get(position).getThumbnailPath(1)));
			// The delete button carries its row position as a tag, which is forwarded to the
			// dialog's positive button below.
			holder.btnDelete.setTag(position);
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog errorDialog = new AlertDialog.Builder(VelreViaArchiveActivity.this)
					.setTitle("Attenzione!")
					.setMessage("Vuoi davvero eliminare la copia di " + new SimpleDateFormat("E dd MMMM yyyy", Locale.ITALY).format(VelreViaArchiveActivity.this.archivedEditions.get((Integer) v.getTag()).getDate()) + " edizione di " + VelreViaArchiveActivity.this.archivedEditions.get((Integer) v.getTag()).getType().getDescription() + "?")
					.setPositiveButton("Elimina", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Reads the row index from the positive button's tag, which is set
							// right after the dialog is shown.
							int pos = (Integer) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getTag();
							File directory = new File(VelreViaArchiveActivity.this.archivedEditions.get(pos).getHomePagePath());
							// Deletes the whole folder holding the edition, the parent of its home
							// page file, then refreshArchive reloads the list so the grid or the
							// empty message updates.
							File parent = directory.getParentFile();
							Log.d(TAG, "Delete " + pos + ": " + parent.getAbsolutePath());
							FileUtils.DeleteRecursive(parent);
							refreshArchive();
						}              
					})
					.setNeutralButton("Annulla", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}              
					})
					.create();
					errorDialog.show();
					// getButton is called only after show(), because the dialog creates its
					// buttons when first shown; tagging the button here passes the row index to
					// the delete handler.
					Button positiveButton = errorDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					positiveButton.setTag(v.getTag());
				}
			});
			holder.imageview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(VelreViaArchiveActivity.this.archivedEditions.size() > 0){
						// Returns the tapped edition's type code and its date as epoch
						// milliseconds; editionDate is the same key the date picker returns.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("editionCode", VelreViaArchiveActivity.this.archivedEditions.get(v.getId()).getType().getCode());
						returnIntent.putExtra("editionDate", VelreViaArchiveActivity.this.archivedEditions.get(v.getId()).getDate().getTime());
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				}
			});
			holder.txtEditionDate.setText(new SimpleDateFormat("E dd MMMM yyyy", Locale.ITALY).format(VelreViaArchiveActivity.this.archivedEditions.get(position).getDate()));
			holder.id = position;
            return convertView;
		}
	}
	
	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		int id;
		TextView txtEditionTitle;
		ImageView imageview;
		TextView txtEditionDate;
		Button btnDelete;
	}
}
