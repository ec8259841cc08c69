/*
 * A market entry fixed at construction: a sku code, a title, a description and a price already
 * formatted for display, as in the home activity's MARKET_ITEMS.
 */
package com.velrevia.src.gds.data;

public class MarketItem {

	private String sku;
	private String title;
	private String description;
	private String price;

	public MarketItem(String sku, String title, String description, String price) {
		this.sku = sku;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}
