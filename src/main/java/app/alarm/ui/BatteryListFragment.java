package app.alarm.ui;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.database.DeviceTable;
import app.device.Device;
import app.device.DeviceParameter;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog fragment that lists the devices whose battery state is reported as valid and not flagged
 */
public class BatteryListFragment extends android.support.v4.app.DialogFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	public BatteryAdapter adapter;
	public ListView listView;
	public List<Device> batteries = new ArrayList<>();
	public boolean useWhiteTheme = false;
	
	public static BatteryListFragment newInstance() {
		return new BatteryListFragment();
	}

	@Override
	public void U() {
		super.U();
		u().a(0, null, this);
	}

	@Override
	public void T() {
		super.T();
		u().a(0);
	}
	
	@Override
	public void c(final Bundle savedInstanceState) {
		super.c(savedInstanceState);
		useWhiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
	}
	
	/**
	 * Setup dialog properties
	 */
	@Override
	public Dialog n(final Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(h(), useWhiteTheme ? R.style.WhiteDialogTheme : la());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// the black theme gets a black window background
		if(!useWhiteTheme) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		}
		
		dialog.setOnDismissListener(this);
		return dialog;
	}
	
	/*
	 * Method is called when user clicks on the icon/text in the top left
	 * corner of the fragment. On a tablet the side content is hidden,
	 * otherwise the activity is finished.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.controlBoxLeft) {
			if(Application.isTablet() && h() instanceof ActivityMainTablet) {
				((ActivityMainTablet) h()).hideSideContent();
			} else {
				h().finish();
			}
		}
	}

	/**
	 * Create and return a new loader
	 * @param id ID of the loader
	 */
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return DeviceTable.createLoader(h());
	}
	
	/**
	 * Inflate given layout (fragment_battery_list / white_fragment_battery_list)
	 * @param inflater Inflates layout from XML
	 * @param container Container for the inflated layout
	 */
	@Override
	public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(useWhiteTheme ? R.layout.white_fragment_battery_list : R.layout.fragment_battery_list, container, false);
		listView = (ListView) view.findViewById(R.id.batteryList);
		
		adapter = new BatteryAdapter(h());
		listView.setAdapter(adapter);
		setupControlBox(view, R.string.back);
		
		return view;
	}
	
	/**
	 * Method sets the top left corner of the fragment, including background image and text
	 * @param view Root view
	 * @param leftText String resource id
	 */
	public final void setupControlBox(final View view, final int leftText) {
		((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(a(leftText));
		((ImageView) view.findViewById(R.id.controlBoxLeftImage)).setImageResource(useWhiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
		
		view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
	}
	
	/**
	 * Load loaded battery info into collection
	 * @param cursor Battery info cursor
	 */
	public final void loadBatteries(final Cursor cursor) {
		batteries.clear();
		
		try {
			Device device;
			while(cursor.moveToNext()) {
				device = DeviceTable.fromCursor(cursor);
				
				// don't show heatcool devices
				if(!device.productType.equals("HeatCoolArea")) {
	
					final DeviceParameter battery = device.findStateByKey(DeviceParameter.ParamType.battery);
					
					// must be found and must have valid and false flag
					if(battery != null && battery.valid == true && battery.flag == false) {
						batteries.add(DeviceTable.fromCursor(cursor));
					}
				}
			}
		} catch(final Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Method is called when loader finished loading. Only a non-null cursor
	 * from the loader with ID 0 is used.
	 * @param loader Loader
	 * @param cursor Loaded data
	 */
	@Override
	public void a(final android.support.v4.content.Loader<Cursor> loader, final Cursor cursor) {
		if(cursor != null && loader.g() == 0) {
			loadBatteries(cursor);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Method is called when the loader is being reset
	 * @param loader Loader
	 */
	@Override
	public void a(android.support.v4.content.Loader<Cursor> loader) {
	}
	
	/**
	 * Simple BaseAdapter. Displays device battery information in rows
	 */
	private class BatteryAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public BatteryViewHolder holder;
		
		public BatteryAdapter(final Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return batteries.size();
		}

		public Object getItem(int position) {
			return batteries.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Populate one row of the list view with information depending on passed device
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = inflater.inflate(useWhiteTheme ? R.layout.white_item_battery_list : R.layout.item_battery_list, parent, false);

				holder = new BatteryViewHolder();
				holder.addressView = (TextView) convertView.findViewById(R.id.itemAddressText);
				holder.typeView = (TextView) convertView.findViewById(R.id.itemTypeText);
				holder.valueView = (TextView) convertView.findViewById(R.id.itemText);
				
				convertView.setTag(holder);
			}
			
			holder = (BatteryViewHolder) convertView.getTag();
			
			if(getItem(position) != null) {
				final Device device = (Device) getItem(position);
			
				if(device.cloud == true) {
					holder.addressView.setText("");
					holder.typeView.setText("");
					convertView.findViewById(R.id.itemLine).setVisibility(4);
					
					holder.addressView.setVisibility(View.GONE);
					holder.typeView.setVisibility(View.GONE);
				} else {
					holder.addressView.setText(Integer.toHexString(Integer.valueOf(device.address)).toUpperCase(Locale.getDefault()));
					holder.typeView.setText(device.productType);
					convertView.findViewById(R.id.itemLine).setVisibility(0);
					
					holder.addressView.setVisibility(View.VISIBLE);
					holder.typeView.setVisibility(View.VISIBLE);
				}
				
				holder.valueView.setText(device.label);
			}
			
			return convertView;
		}

		/**
		 * Simple ViewHolder
		 */
		private class BatteryViewHolder {
			public TextView addressView;
			public TextView typeView;
			public TextView valueView;
		}
	}
}
