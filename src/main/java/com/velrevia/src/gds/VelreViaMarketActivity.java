/*
 * Lists purchasable market items and reports the user's choice back to the calling activity. Rows
 * come from the static MARKET_ITEMS array in VelreViaNewHomeActivity, and the click handler
 * indexes that same array. A row position therefore maps straight to the item whose SKU is
 * returned under itemCode with RESULT_OK. The restore button also returns RESULT_OK, but with
 * restore set to true and no item code, and exit returns RESULT_CANCELED. The restore section is
 * hidden when the launching intent marks the user as subscribed.
 */
package com.velrevia.src.gds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevia.src.gds.data.MarketItem;

/**
 * L'activity utilizzata per la selezione degli articoli del market.
 */
public class VelreViaMarketActivity extends Activity{

	private static final String TAG = "VelreViaMarketActivity"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market);
		final ListView lstMarketItems = (ListView) findViewById(R.id.lstMarketItems);
		lstMarketItems.setAdapter(new MarketItemAdapter(this, VelreViaNewHomeActivity.MARKET_ITEMS));
		
		lstMarketItems.setOnItemClickListener(new OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent returnIntent = new Intent();
				// Valid because the adapter was built over this same array, so list positions and
				// array indices match.
				returnIntent.putExtra("itemCode", VelreViaNewHomeActivity.MARKET_ITEMS[position].getSku());
				setResult(RESULT_OK, returnIntent);
				VelreViaMarketActivity.this.finish();
		    }
		});
		
		Button btnExit = (Button)findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new View.OnClickListener(){    
			public void onClick(View paramView){
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});

		Button btnRestore = (Button)findViewById(R.id.btnRestore);
		btnRestore.setOnClickListener(new View.OnClickListener(){    
			public void onClick(View paramView){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("restore", true);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		// The launching intent must carry extras with a Boolean under subscribed; a missing bundle
		// or value throws when it is read or unboxed in the check below.
		Boolean subscribed = (Boolean) getIntent().getExtras().get("subscribed");
		LinearLayout layRestore = (LinearLayout)findViewById(R.id.layRestore);
		if (subscribed)
			layRestore.setVisibility(View.GONE);
	}

	/**
	 * Adapter per la visualizzazione dell'elenco degli articoli del market
	 * con titolo, descrizione e prezzo.
	 */
	public class MarketItemAdapter extends ArrayAdapter<MarketItem> {
		private final Context context;
		/**
		 * The same array handed to ArrayAdapter, kept so getView can read the title, description
		 * and price by position.
		 */
		private final MarketItem[] values;

		public MarketItemAdapter(Context context,  MarketItem[] values) {
			super(context, R.layout.market_item, values);
			this.context = context;
			this.values = values;
		}

		/**
		 * Inflates a fresh market_item row on every call instead of reusing convertView, then
		 * fills the title, description and price from the item at this position. Passing parent
		 * with false gives the row the list's layout params without attaching it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.market_item, parent, false);
			TextView txtMarketTitle = (TextView) rowView.findViewById(R.id.txtMarketTitle);
			txtMarketTitle.setText(values[position].getTitle());
			TextView txtMarketDescription = (TextView) rowView.findViewById(R.id.txtMarketDescription);
			txtMarketDescription.setText(values[position].getDescription());
			TextView txtMarketPrice = (TextView) rowView.findViewById(R.id.txtMarketPrice);
			txtMarketPrice.setText(values[position].getPrice());
			return rowView;
		}
	}
}
