/*
 * Supplies address suggestions to an auto-complete list. The Filter from getFilter treats the
 * typed text either as a free-form address, looked up through GeocoderAsyncTaskByAddress, or as a
 * zip code, looked up through ViaCepApiAsyncTask, depending on the search mode. Each lookup runs
 * inside performFiltering, which the platform calls off the main thread, and waits there for its
 * task's result. The result is gathered in filteringList and handed to publishResults, which swaps
 * it into addressList; getCount and getItem read only addressList. City, state and country set
 * beforehand are appended to address queries.
 */
package com.cyvavik.umovandroid.component.address;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class SuggestedAddressAdapter extends ArrayAdapter<UMovAddress> implements Filterable {

	/**
	 * Values accepted by setSearchMode; any other value makes the filter return an empty list.
	 */
	public static final int ADDRESS_SEARCH_MODE = 0;
	public static final int ZIPCODE_SEARCH_MODE = 1;

	/**
	 * Suggestions currently shown; getCount and getItem read this list instead of the
	 * ArrayAdapter's own storage, and publishResults replaces it whole.
	 */
	private List<UMovAddress> addressList = new ArrayList<UMovAddress>();
	/**
	 * Recreated on every filter pass and filled by the lookup helpers: a geocoder result replaces
	 * it, while a zip code result is appended to it.
	 */
	private List<UMovAddress> filteringList = new ArrayList<UMovAddress>();
	private Context context;
	private int searchMode;

	private String cityContext, stateContext, countryContext;

	public SuggestedAddressAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);

		this.context = context;
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public UMovAddress getItem(int position) {
		return addressList.get(position);
	}

	public void setSearchMode(int mode) {
		this.searchMode = mode;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				// Starting from a new empty list means an empty constraint, an unknown mode or a
				// failed lookup each ends in zero results.
				filteringList = new ArrayList<UMovAddress>();

				if (!TextUtils.isEmpty(constraint)) {
					switch (searchMode) {
					case ADDRESS_SEARCH_MODE:
						adduMovAddressFromGeocoder((String) constraint);
						break;
					case ZIPCODE_SEARCH_MODE:
						adduMovAddressFromZipcode((String) constraint);
						break;

					default:
						break;
					}

				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = filteringList;
				filterResults.count = filteringList.size();
				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(final CharSequence constraint, final FilterResults results) {
				// clear() only empties the ArrayAdapter's internal list; the shown data changes
				// through addressList, which is replaced only when results carry values.
				clear();
				if (results != null && results.values != null) {
					addressList = (List<UMovAddress>) results.values;
				}
				// With zero results the adapter is invalidated rather than just refreshed.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	private void adduMovAddressFromGeocoder(String constraint) {
		try {

			String geocoderAddress = "";
			// Adds the most complete context available. For constraint "Rua A" with city X, state
			// Y and country Z the query is "Rua A,X,Y,Z"; with only state and country it is "Rua
			// A,Y,Z"; a city without state and country is not used.
			if (!TextUtils.isEmpty(cityContext) && !TextUtils.isEmpty(stateContext) && !TextUtils.isEmpty(countryContext)) {
				geocoderAddress = "," + cityContext + "," + stateContext + "," + countryContext;
			} else if (!TextUtils.isEmpty(stateContext) && !TextUtils.isEmpty(countryContext)) {
				geocoderAddress = "," + stateContext + "," + countryContext;
			} else if (!TextUtils.isEmpty(countryContext)) {
				geocoderAddress = "," + countryContext;
			}
			geocoderAddress = constraint + geocoderAddress;

			// execute(...).get() makes this filtering thread wait for the geocoder task; any
			// error, interruption included, is swallowed and leaves the list empty.
			List<UMovAddress> addresses = new GeocoderAsyncTaskByAddress(context).execute(geocoderAddress).get();
			if (addresses != null) {
				this.filteringList = addresses;
			}
		} catch (Throwable th) {
			return;
		}
	}

	private void adduMovAddressFromZipcode(String constraint) {
		try {

			// Waits for the zip code task in the same way; a null result or any error adds
			// nothing.
			UMovAddress address = new ViaCepApiAsyncTask().execute(constraint).get();
			if (address != null) {
				this.filteringList.add(address);
			}
		} catch (Throwable th) {
			return;
		}

	}

	/**
	 * The context setters affect only filter passes that start after they are called.
	 */
	public void setCityContext(String contextCity) {
		this.cityContext = contextCity;
	}

	public void setStateContext(String contextState) {
		this.stateContext = contextState;

	}

	public void setCountryContext(String contextCountry) {
		this.countryContext = contextCountry;
	}

}
