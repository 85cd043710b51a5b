/*
 * Shows a dialog for editing one energy price entry, singlePrice, against its price list. c reads
 * both from the arguments, and loadPrices collects the list's other entries into prices. n builds
 * the dialog around createDialogView, which fills the price text and sets up the from and to
 * calendars. The date rows open a DatePickerDialog, and the price row opens a NumberInputDialog.
 * On save the inputs are checked, the inclusive end date becomes the start of the following day,
 * and the entry is handed to priceListener. The static getters expose fields to the helper
 * listener classes.
 */
package app.energy.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.ActionHandler;
import app.device.UsageRecord;
import app.picker.NumberInputDialog;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Dialog for editing a single energy price.
 *
 */
public class EnergyPriceDialog extends android.support.v4.app.DialogFragment implements
		View.OnClickListener {

	public View dialogView;
	public Dialog dialog;

	/**
	 * Set in createDialogView. While shown, toCalendar holds the last included day; on save it is
	 * moved one day later.
	 */
	public Calendar fromCalendar;
	public Calendar toCalendar;

	@Override
	public void U() {
		super.U();
	}

	/**
	 * Prepare and show datePicker window for date.
	 * @param isFrom From date / To date
	 */
	public final void showDatePicker(final boolean isFrom) {

		// The picker opens on the date held by the matching calendar, and DatePickListener
		// receives which of the two is being edited.
		DatePickerDialog picker = new DatePickerDialog(h(), new DatePickListener(this, isFrom),
				(isFrom ? fromCalendar : toCalendar).get(Calendar.YEAR),
				(isFrom ? fromCalendar : toCalendar).get(Calendar.MONTH),
				(isFrom ? fromCalendar : toCalendar).get(Calendar.DAY_OF_MONTH));
		picker.show();
	}

	/**
	 * Validate inputs on save press.
	 * @return true if OK
	 */
	public final boolean validateInputs() {
		// Only checks that each text is non-empty, in the order from, to, price; the first empty
		// one shows its toast and returns false.
		if (TextUtils.isEmpty(fromDateText.getText())) {
			Toast.makeText(h(), R.string.incorrectTimeAdded, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(toDateText.getText())) {
			Toast.makeText(h(), R.string.incorrectTimeAdded, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(priceText.getText())) {
			Toast.makeText(h(), R.string.inputCorrectPrice, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public Dialog n(Bundle savedInstanceState) {
		// whiteTheme must already hold the preference read in c, because it chooses the dialog
		// style here.
		dialog = new BackPressDialog(this, h(),
				whiteTheme ? R.style.WhiteDialogTheme : R.style.DialogTheme);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setOnDismissListener(this);
		dialog.setContentView(createDialogView());

		return dialog;
	}

	/**
	 * Dates are shown as day.month.year with a two-digit day and month.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy",
			Locale.getDefault());
	public DecimalFormat priceFormat = new DecimalFormat("##.##");

	public boolean whiteTheme = false;

	public TextView fromDateText;
	public TextView toDateText;

	public UsageRecord.UsageEntry singlePrice;
	public UsageRecord energyPriceList;
	public List<UsageRecord.UsageEntry> prices = new ArrayList<>();

	public TextView priceText;

	public ActionHandler priceListener;
	/**
	 * Load another prices.
	 */
	public void loadPrices() {

		prices = new ArrayList<>();
		// jsonData is a flat array of triples: start, end, amount. A length of 6 yields entries at
		// 0 and 3. A trailing partial triple throws at a missing index, and the catch only prints
		// it.
		for (int i = 0; i < energyPriceList.jsonData.length(); i+=3) {

			UsageRecord.UsageEntry price = new UsageRecord.UsageEntry();
			price.utilityType = energyPriceList.utilityType;

			try {
				price.start = energyPriceList.jsonData.getLong(i);
				price.end = energyPriceList.jsonData.getLong(i + 1);
				price.amount = energyPriceList.jsonData.getDouble(i + 2);
				// An entry is kept only when its start, end and amount all differ from
				// singlePrice, so an entry sharing any one value is dropped as well.
				if (price.start != singlePrice.start
						&& price.end != singlePrice.end
						&& price.amount != singlePrice.amount) {
					prices.add(price);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates and prepares the price edit dialog view.
	 * @return dialog view
	 */
	public final View createDialogView() {

		dialogView = LayoutInflater.from(h()).inflate(
				whiteTheme ? R.layout.white_energy_price_edit_dialog : R.layout.energy_price_edit_dialog, null, false);

		fromDateText = (TextView) dialogView.findViewById(R.id.fromDateTimeText);
		toDateText = (TextView) dialogView.findViewById(R.id.toDateTimeText);
		priceText = (TextView) dialogView.findViewById(R.id.setPrice);
		priceText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		// Only the single-price row is shown; the four tariff rows T1 to T4 stay hidden.
		dialogView.findViewById(R.id.setPriceLayout).setVisibility(View.VISIBLE);
		dialogView.findViewById(R.id.setPriceT1Layout).setVisibility(View.GONE);
		dialogView.findViewById(R.id.setPriceT2Layout).setVisibility(View.GONE);
		dialogView.findViewById(R.id.setPriceT3Layout).setVisibility(View.GONE);
		dialogView.findViewById(R.id.setPriceT4Layout).setVisibility(View.GONE);

		if (singlePrice.amount > 0) {
			// Locale.US keeps a dot separator, so 4.5 with currency "CZK" shows "4.50 CZK". An
			// amount of 0 or less leaves the text empty, which validateInputs then rejects.
			priceText.setText(String.format(Locale.US,"%.2f %s", singlePrice.amount, Preferences.INSTANCE.readString("currency")));
		}

		// A start or end of 0 or less counts as unset and leaves that calendar null.
		if (singlePrice.start > 0) {
			fromCalendar = Calendar.getInstance(Locale.getDefault());
			fromCalendar.clear();
			fromCalendar.setTimeInMillis(singlePrice.start);
		}
		if (singlePrice.end > 0) {
			toCalendar = Calendar.getInstance(Locale.getDefault());
			toCalendar.clear();
			toCalendar.setTimeInMillis(singlePrice.end);
		}

		// An unset date defaults to today at midnight, because clear() zeroes the time fields. Its
		// text stays empty, so saving is refused until a date is picked.
		if (fromCalendar == null) {
			fromCalendar = Calendar.getInstance(Locale.getDefault());
			fromCalendar.clear();
			fromCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_MONTH));
			fromCalendar.set(Calendar.MONTH, Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH));
			fromCalendar.set(Calendar.YEAR, Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR));
		} else {
			fromDateText.setText(dateFormat.format(fromCalendar.getTime()));
		}

		if (toCalendar == null) {
			toCalendar = Calendar.getInstance(Locale.getDefault());
			toCalendar.clear();
			toCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_MONTH));
			toCalendar.set(Calendar.MONTH, Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH));
			toCalendar.set(Calendar.YEAR, Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR));
		} else {
			toCalendar.add(Calendar.DAY_OF_YEAR, -1); // stored end is the following day, show the last included day
			toDateText.setText(dateFormat.format(toCalendar.getTime()));
		}

		dialogView.findViewById(R.id.fromDateTime).setOnClickListener(this);
		dialogView.findViewById(R.id.toDateTime).setOnClickListener(this);

		dialogView.findViewById(R.id.save).setOnClickListener(this);

		priceText.setOnClickListener(this);

		// On tablets the main layout's width is adjusted through Application.setChildWidth.
		if (Application.isTablet()) {
			Application.setChildWidth(dialogView, R.id.mainLayout);
		}
		return dialogView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.save:

				if (validateInputs()) {
					/* Store end date as the start of the following day */
					toCalendar.add(Calendar.DAY_OF_YEAR, 1);
					// If the to-text shows day D, end is stored as D+1 at midnight, the reverse of
					// the one-day shift made when the dialog is built.
					singlePrice.start = fromCalendar.getTimeInMillis();
					singlePrice.end = toCalendar.getTimeInMillis();
					if (priceListener != null) {
						// Without a listener the edited values are kept only in singlePrice.
						priceListener.handleAction(ActionHandler.ActionKey.energyPrice, singlePrice);
					}
					ia();
				}
				break;

			case R.id.setPrice:
				// The currency suffix is removed before parsing, so "4.50 CZK" becomes "4.50".
				String price = priceText.getText().toString();
				showNumberInput(0,
						price
						.contains(Preferences.INSTANCE.readString("currency")) ?
						price.replace(Preferences.INSTANCE.readString("currency"), "").trim()
						: price, ActionHandler.ActionKey.energyPrice);
				break;

			case R.id.fromDateTime:
				showDatePicker(true);
				break;
			case R.id.toDateTime:
				showDatePicker(false);
				break;
			case R.id.controlBoxLeft:
				// With a host, a confirmation is built from the without-save text, with
				// CloseClickListener bound to the yes label and nothing to no; without one the
				// dialog is dismissed at once.
				if (h() != null) {
					android.support.v7.app.AlertDialog.Builder save = new android.support.v7.app.AlertDialog.Builder(h(), R.style.MaterialDialog);
					save.a(R.string.backButtonDialogWithoutSave);
					save.a(android.R.string.no, null);
					save.c(android.R.string.yes, new CloseClickListener(this));
					save.a().show();
				} else {
					dialog.dismiss();
				}
				break;
		}
	}

	/**
	 * Show dialog to input numeric value.
	 * @param current index passed to the result listener
	 * @param value initial value text
	 * @param actionKey action key
	 */
	public final void showNumberInput(int current, String value, final ActionHandler.ActionKey actionKey) {
		float floatValue;
		// Empty or non-numeric text falls back to 0.0f; "4.50" gives 4.5f.
		if (!TextUtils.isEmpty(value) && NumberUtils.isCreatable(value.trim())) {
			floatValue = Float.parseFloat(value.trim());
		} else {
			floatValue = 0.0f;
		}
		NumberInputDialog dialog = NumberInputDialog.newInstance(actionKey, floatValue);
		// RfpmValueListener gets this dialog and the index passed as current.
		dialog.setListener(new RfpmValueListener(this, current));
		dialog.a(n(), "numberInputDialog");
	}

	/**
	 * Fragment create factory method.
	 * @param singlePrice current price to show
	 * @param energyPrice price list to check
	 * @return new instance of Energy fragment
	 */
	public static EnergyPriceDialog newInstance(UsageRecord.UsageEntry singlePrice, UsageRecord energyPrice, boolean editMode) {
		EnergyPriceDialog fragment = new EnergyPriceDialog();
		Bundle bundle = new Bundle();
		// The keys match those read in c.
		bundle.putSerializable("energyPrice", energyPrice);
		bundle.putSerializable("energySinglePrice", singlePrice);
		bundle.putBoolean("update", editMode);
		fragment.m(bundle);

		return fragment;
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);

		whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));

		// loadPrices needs both singlePrice and energyPriceList, so it runs only after they are
		// read.
		singlePrice = (UsageRecord.UsageEntry)m().getSerializable("energySinglePrice");
		energyPriceList = (UsageRecord) m().getSerializable("energyPrice");

		loadPrices();
	}

	public void setPriceListener(ActionHandler priceListener) {
		this.priceListener = priceListener;
	}

	public static Calendar getFromCalendar(EnergyPriceDialog x) {
		return x.fromCalendar;
	}

	public static Calendar getToCalendar(EnergyPriceDialog x) {
		return x.toCalendar;
	}

	public static TextView getFromDateText(EnergyPriceDialog x) {
		return x.fromDateText;
	}

	public static TextView getToDateText(EnergyPriceDialog x) {
		return x.toDateText;
	}

	public static SimpleDateFormat getDateFormat(EnergyPriceDialog x) {
		return x.dateFormat;
	}

	public static TextView getPriceText(EnergyPriceDialog x) {
		return x.priceText;
	}

	public static UsageRecord.UsageEntry getSinglePrice(EnergyPriceDialog x) {
		return x.singlePrice;
	}
}
