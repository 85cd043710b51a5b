/*
 * Lists devices reported by a network search, shows each with an icon and status text, and lets
 * the user pick one to save. Results enter through addDiscovered, which drops repeats by MAC, and
 * clearResults empties them; both hold one lock so the map and the list adapter stay in step. Each
 * search restart runs clearResults, setSearching(true) and then startListening, which hands
 * searchReceiver and three search actions to LocalBroadcastManager. A tap on a result either asks
 * for a name or saves the device with its reported name.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.RelativeSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import app.database.ElanDao;
import app.device.Device2;
import app.device.Device2.DeviceUpdate;
import app.device.Device2.UpdateState;
import app.util.Preferences;
import app.util.ResourceMapper;
import app.util.TextFormatter;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.elan.ActivityElan;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import cz.dratemex.ihcmarf.network.SearchService;

public class ElanSearchFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Pairs a found device with its latest update; the update's state picks the row's icon, text
	 * and whether it can be clicked.
	 */
	static class SearchEntry {
		public Device2 device;
		public DeviceUpdate values;

		public SearchEntry(Device2 dev, DeviceUpdate val) {
			device = dev;
			values = val;
		}
	}

	/**
	 * Guards entries and adapter together, so a result is never in one without the other.
	 */
	public final Object lock = new Object();
	/**
	 * Keyed by device.mac; created together with the view, so methods using it before then meet
	 * null.
	 */
	public HashMap<String, SearchEntry> entries;
	public SearchAdapter adapter;
	public View searchHeader;

	public final void clearResults() {
		synchronized (lock) {
			entries.clear();
			adapter.clear();
		}
	}

	/**
	 * Both branches first hand searchReceiver alone to LocalBroadcastManager. true posts a
	 * StopSearchRunnable to run 1000 ms later on the current thread's Handler; false stops
	 * SearchService.
	 */
	public final void setSearching(boolean enable) {
		android.support.v4.content.LocalBroadcastManager.a(h()).a(searchReceiver);
		if (enable) {
			new Handler().postDelayed(new StopSearchRunnable(this), 1000);
		} else {
			h().stopService(new Intent(h(), SearchService.class));
		}
	}

	/**
	 * The filter holds the three actions elan_searched, elan_searched_end and elan_searched_start;
	 * a StartSearchRunnable is then posted to run 1000 ms later.
	 */
	public final void startListening() {
		IntentFilter intentFilter = new IntentFilter("elan_searched");
		intentFilter.addAction("elan_searched_end");
		intentFilter.addAction("elan_searched_start");
		android.support.v4.content.LocalBroadcastManager.a(h()).a(searchReceiver, intentFilter);
		new Handler().postDelayed(new StartSearchRunnable(this), 1000);
	}

	public BroadcastReceiver searchReceiver = new ElanSearchReceiver(this);

	@Override
	public View a(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{

		View view;

		// The enableWhite preference picks the light or default layout; SearchAdapter checks the
		// same flag for each row.
		if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
			// Map all views from creating view
			view = inflater.inflate(R.layout.white_frag_elan_search, container, false);
		} else {
			// Map all views from creating view
			view = inflater.inflate(R.layout.frag_elan_search, container, false);

		}
		// Rebuilt each time the view is created, so earlier results are dropped.
		entries = new HashMap<>();
		adapter = new SearchAdapter(h());
		searchHeader = view.findViewById(R.id.search_header);

		// map and set list view
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		// The empty view shows the no-results text while the adapter holds no entries.
		listView.setEmptyView(view.findViewById(R.id.cameraEmptyView));
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		// set texts from strings.xml
		((TextView) view.findViewById(R.id.searchingTitle)).setText(a(R.string.searching_rfpm_title));
		((TextView) view.findViewById(R.id.cameraEmptyView)).setText(a(R.string.no_rfpm_text));
		view.findViewById(R.id.refresh).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.controlBoxLeft:
				ActivityElan activity = (ActivityElan) h();
				activity.showHomeFragment(false);
				break;
			case R.id.refresh:
			case R.id.refreshFromGuide:
				// Same order as the lifecycle restart below: empty the list, then
				// setSearching(true), then startListening.
				clearResults();
				setSearching(true);
				startListening();
				break;
		}
	}

	@Override
	public void U() {
		super.U();
		// Start listening to search results and eventually stop it (callbacks in receiver)
		clearResults();
		setSearching(true);
		startListening();
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
	}

	@Override
	public void T() {
		super.T();
		// Results are cleared and SearchService stopped, so no old entries remain for the next
		// search.
		clearResults();
		setSearching(false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// List positions count header views, so they are subtracted; with one header, position 3
		// maps to entry 2.
		SearchEntry entry = adapter.getItem(pos - ((ListView) adapterView).getHeaderViewsCount());
		entry.device.rowId = entry.values.getId();
		// A negative id from the update means the user must name the device first; otherwise the
		// reported name becomes the label before saving.
		if (entry.device.rowId < 0) {
			promptDeviceName(entry.device);
		} else {
			entry.device.label = entry.values.getName();
			ElanDao.save(entry.device);
			((ActivityEnergySettings) h()).showEnergyList();
		}
	}

	/**
	 * Asks the user to enter the new name of the device
	 */
	public final void promptDeviceName(final Device2 device) {
		// Posted to run 50 ms later on the EditText itself.
		final EditText editText = new EditText(new ContextThemeWrapper(h(), R.style.MaterialDialog));
		editText.postDelayed(new ShowKeyboardRunnable(this, editText), 50);

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(h(), R.style.MaterialDialog);
		// android.R.string.cancel goes with a null listener; android.R.string.ok goes with an
		// ElanNameDialogListener holding the EditText and the device.
		builder.a(android.R.string.cancel, null);
		builder.c(android.R.string.ok, new ElanNameDialogListener(this, editText, device));
		builder.b(R.string.rfpm_name_dialog_title);
		builder.a(R.string.elan_msg_dialog);
		builder.b(editText);
		android.support.v7.app.AlertDialog alert = builder.a();
		alert.show();
	}

	public final void addDiscovered(Device2 device, DeviceUpdate values) {
		synchronized (lock) {
			// Only the first update for a MAC is kept; later updates for it are ignored.
			if (!entries.containsKey(device.mac)) {
				SearchEntry entry = new SearchEntry(device, values);
				entries.put(device.mac, entry);
				adapter.add(entry);
			}
		}
	}

	class SearchAdapter extends ArrayAdapter<SearchEntry> {
		public LayoutInflater inflater;

		public SearchAdapter(Context context) {
			// Resource id -1 is passed because getView inflates its own row layouts.
			super(context, -1);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder; the layout and holder are only made for a new row.
			if (convertView == null) {
				if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
					convertView = inflater.inflate(R.layout.white_item_elan_search, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.item_elan_search, parent, false);
				}
				SearchViewHolder holder = new SearchViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.elan_image);
				holder.text = (TextView) convertView.findViewById(R.id.elan_text);
				convertView.setTag(holder);
			}
			SearchEntry entry = getItem(position);
			SearchViewHolder holder = (SearchViewHolder) convertView.getTag();

			holder.icon.setImageResource(ResourceMapper.getElanIconRes(entry.values.getState()));

			String statusText = a(ResourceMapper.getElanMessageRes(entry.values.getState()));

			// Text between the ## markers is enlarged 1.5 times; a saved entry named Kitchen
			// becomes "##Kitchen##" then a newline and the status text.
			switch (entry.values.getState()) {
				case newest:
					holder.text.setText(TextFormatter.styleBetweenMarkers(
							"##" + entry.device.ip + "##\n" + statusText,
							"##", new RelativeSizeSpan(1.5F)
					));
					break;
				case updated:
					holder.text.setText(TextFormatter.styleBetweenMarkers(
							"##" + entry.values.getName() + " - " + entry.device.ip + "##\n" + statusText,
							"##", new RelativeSizeSpan(1.5F)
					));
					break;
				case saved:
					holder.text.setText(TextFormatter.styleBetweenMarkers(
							"##" + entry.values.getName() + "##\n" + statusText,
							"##", new RelativeSizeSpan(1.5F)
					));
					break;
			}
			return convertView;
		}

		/**
		 * Saved entries are disabled, so onItemClick only sees entries in other states.
		 */
		@Override
		public boolean isEnabled(int position) {
			// disable clicking on added devices
			return (getItem(position).values.getState() != UpdateState.saved);
		}
	}

	/**
	 * Caches the row's icon and text views so each bind skips findViewById.
	 */
	static class SearchViewHolder {
		public ImageView icon;
		public TextView text;

		public SearchViewHolder() {}
	}
}
