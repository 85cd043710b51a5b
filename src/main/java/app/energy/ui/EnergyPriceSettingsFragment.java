/*
 * Dialog fragment that edits the dated price periods and the default price of one utility type.
 * c() reads the theme flag and the type label, and n() builds the dialog. The dialog's view loads
 * the stored UsageRecord for that type, unpacks its flat JSON array of start, end and amount
 * triples into priceEntries, and shows them through PriceAdapter. Adding, editing and deleting go
 * through separate dialogs whose callbacks call back into mergeEntry or remove entries, and each
 * of these re-sorts the list by start. Save packs the list back into the JSON array, parses the
 * default price from the visible text and stores the record.
 */
package app.energy.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.database.EnergyPriceTable;
import app.device.UsageRecord;
import app.device.UtilityData;
import app.picker.DialogUtils;
import app.picker.NumberInputDialog;
import app.callback.ActionHandler;
import app.util.Preferences;
import org.apache.commons.lang3.math.NumberUtils;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class EnergyPriceSettingsFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public View dialogView;
    /**
     * Built in n(); getPriceDialog exposes it so DismissClickListener can close it.
     */
    public Dialog priceDialog;
    /**
     * Chooses between the white and default layouts, styles and drawables throughout the class;
     * c() sets it from Preferences.
     */
    public boolean whiteTheme = false;
    public ListView priceListView;
    public PriceAdapter priceAdapter;
    /**
     * Record being edited for settingsTarget; jsonData holds flat start, end, amount triples and
     * average holds the default price.
     */
    public UsageRecord priceSettings;
    public TextView defaultPriceView;
    public String settingsType;
    /**
     * Resolved from settingsType with UtilityType.fromLabel in c().
     */
    public UtilityData.UtilityType settingsTarget;

    public List<UsageRecord> settingsHistory = new ArrayList<>();
    /**
     * Working list of price periods kept sorted by start. loadPriceEntries replaces the list
     * object, while mergeEntry refills the same object.
     */
    public List<UsageRecord.UsageEntry> priceEntries = new ArrayList<>();
    /**
     * Formats epoch milliseconds as day.month.year for list rows and the delete prompt.
     */
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    @SuppressLint("DefaultLocale")
    public DecimalFormat priceFormat = new DecimalFormat("##.##");

    /**
     * These static accessors let the separate listener and callback classes reach the fragment's
     * live objects; they return the fields themselves, not copies.
     */
    public static Dialog getPriceDialog(EnergyPriceSettingsFragment fragment) {
        return fragment.priceDialog;
    }

    public static TextView getDefaultPriceView(EnergyPriceSettingsFragment fragment) {
        return fragment.defaultPriceView;
    }

    public static List<UsageRecord.UsageEntry> getPriceEntries(EnergyPriceSettingsFragment fragment) {
        return fragment.priceEntries;
    }

    public static PriceAdapter getPriceAdapter(EnergyPriceSettingsFragment fragment) {
        return fragment.priceAdapter;
    }

    public static boolean isWhiteTheme(EnergyPriceSettingsFragment fragment) {
        return fragment.whiteTheme;
    }

    public static SimpleDateFormat getDateFormat(EnergyPriceSettingsFragment fragment) {
        return fragment.dateFormat;
    }

    @Override
    public void P() {
        super.P();
        settingsHistory = null;
    }

    /**
     * Rebuilds priceEntries by reading each group of three JSON values as start, end and amount,
     * so a six-element array gives two entries. A group that fails to read, including a trailing
     * group of fewer than three values, throws inside the try and is skipped.
     */
    public void loadPriceEntries() {
        priceEntries = new ArrayList<>();
        for (int i = 0; i < priceSettings.jsonData.length(); i += 3) {
            UsageRecord.UsageEntry entry = new UsageRecord.UsageEntry();
            entry.utilityType = priceSettings.utilityType;
            try {
                entry.start = priceSettings.jsonData.getLong(i);
                entry.end = priceSettings.jsonData.getLong(i + 1);
                entry.amount = priceSettings.jsonData.getDouble(i + 2);
                priceEntries.add(entry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sortEntries(priceEntries);
        // On the first load from createDialogView the adapter is still null, because it is created
        // after this call.
        if (priceAdapter != null)
            priceAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a themed, title-less dialog that can be cancelled, including by a touch outside, and
     * registers this fragment as its dismiss listener. The content view, and so the load from
     * storage, is created on every call.
     */
    @Override
    public Dialog n(Bundle savedInstanceState) {
        priceDialog = new Dialog(h(), whiteTheme ? R.style.WhiteDialogTheme : R.style.DialogTheme);
        priceDialog.setCanceledOnTouchOutside(true);
        priceDialog.setCancelable(true);
        priceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        priceDialog.setOnDismissListener(this);
        priceDialog.setContentView(createDialogView());
        return priceDialog;
    }

    /**
     * Inflates the themed layout, takes the first stored record for settingsTarget or a freshly
     * reset one, fills the list, and routes the add, save, default price and back controls to
     * onClick.
     */
    public View createDialogView() {
        dialogView = LayoutInflater.from(h()).inflate(
                whiteTheme ? R.layout.white_frag_energy_price_settings_dialog : R.layout.frag_energy_price_settings_dialog, null, false
        );
        priceSettings = EnergyPriceTable.getFirstByType(settingsTarget);
        // A null result means no record is stored for this type yet; a new record reset to the
        // target type is edited instead.
        if (priceSettings == null) {
            priceSettings = new UsageRecord();
            priceSettings.reset(settingsTarget);
        }
        loadPriceEntries();
        defaultPriceView = dialogView.findViewById(R.id.defaultPrice);
        priceListView = dialogView.findViewById(R.id.priceList);
        priceListView.setEmptyView(dialogView.findViewById(R.id.listEmptyView));
        priceAdapter = new PriceAdapter(h());
        priceListView.setAdapter(priceAdapter);
        defaultPriceView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Shows average with two decimals in US format followed by the stored currency, so average
        // 1.5 with currency EUR reads 1.50 EUR. Both onClick branches strip the currency out again
        // to get the number.
        defaultPriceView.setText(String.format(Locale.US, "%.2f %s", priceSettings.average, Preferences.INSTANCE.readString("currency")));
        if (TextUtils.isEmpty(defaultPriceView.getText()))
            defaultPriceView.setText(String.format(Locale.US, "%.2f %s", 0.0f, Preferences.INSTANCE.readString("currency")));
        dialogView.findViewById(R.id.add).setOnClickListener(this);
        dialogView.findViewById(R.id.save).setOnClickListener(this);
        defaultPriceView.setOnClickListener(this);
        priceListView.setOnItemClickListener(this);
        priceListView.setOnItemLongClickListener(this);
        // Sets the back label and icon and sends controlBoxLeft clicks to the controlBoxLeft case
        // below.
        bindBackButton(dialogView, R.string.back);
        if (Application.isTablet())
            Application.setChildWidth(dialogView, R.id.mainLayout);
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A blank entry that carries the record's utility type opens the dialog in add mode
            // (false). Its result returns through EnergyPriceAddCallback.
            case R.id.add:
                UsageRecord.UsageEntry entry = new UsageRecord.UsageEntry();
                entry.utilityType = priceSettings.utilityType;
                EnergyPriceDialog dialog = EnergyPriceDialog.newInstance(entry, priceSettings, false);
                dialog.setPriceListener(new EnergyPriceAddCallback(this));
                dialog.a(n(), "addEnergyPriceDialog");
                break;
            case R.id.defaultPrice:
                // The visible text minus the currency seeds the number dialog, so 1.50 EUR gives
                // 1.5. Text that NumberUtils does not accept, such as 1,50, leaves the seed at 0.
                // PriceInputCallback receives the entered value.
                float amountA = 0f;
                String full = defaultPriceView.getText().toString().replace(Preferences.INSTANCE.readString("currency"), "").trim();
                if (!TextUtils.isEmpty(full)) {
                    full = full.trim();
                    if (NumberUtils.isCreatable(full))
                        amountA = Float.parseFloat(full);
                }
                NumberInputDialog dialogDefaultPrice = NumberInputDialog.newInstance(ActionHandler.ActionKey.energyPrice, amountA);
                dialogDefaultPrice.setListener(new PriceInputCallback(this));
                dialogDefaultPrice.a(n(), "numberInputDialog");
                break;
            case R.id.save:
                // Flattens the entries, which are sorted by start, back into start, end, amount
                // triples in the layout that loadPriceEntries reads.
                priceSettings.jsonData = new JSONArray();
                for (UsageRecord.UsageEntry priceEntry : priceEntries) {
                    try {
                        priceSettings.jsonData.put(priceEntry.start);
                        priceSettings.jsonData.put(priceEntry.end);
                        priceSettings.jsonData.put(priceEntry.amount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The default price is the visible text with the currency removed, trimmed and
                // with commas turned into dots, so 1,50 EUR becomes 1.50. Text that still does not
                // parse makes parseDouble throw before the record is saved or the dialog is
                // dismissed, although jsonData has already been rebuilt in memory.
                priceSettings.average = Double.parseDouble(
                        defaultPriceView.getText().toString()
                                .replace(Preferences.INSTANCE.readString("currency"), "").trim()
                                .replace(",", ".")
                );
                EnergyPriceTable.saveEnergyPrice(priceSettings);
                priceDialog.dismiss();
                break;
            case R.id.controlBoxLeft:
                // When h() is non-null, the user is asked before leaving without saving. The no
                // choice has a null listener and the yes choice has DismissClickListener.
                // Otherwise the dialog is dismissed at once.
                if (h() != null) {
                    android.support.v7.app.AlertDialog.Builder backDialogN = new android.support.v7.app.AlertDialog.Builder(h(), R.style.MaterialDialog);
                    backDialogN.a(R.string.backButtonDialogWithoutSave);
                    backDialogN.a(android.R.string.no, (DialogInterface.OnClickListener) null);
                    backDialogN.c(android.R.string.yes, new DismissClickListener(this));
                    backDialogN.a().show();
                } else
                    priceDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Opens the price dialog in edit mode (true) for the tapped entry. EnergyPriceEditCallback
        // keeps the position so that the edited result replaces this entry.
        UsageRecord.UsageEntry entry = priceEntries.get(position);
        if (entry != null) {
            EnergyPriceDialog dialog = EnergyPriceDialog.newInstance(entry, priceSettings, true);
            dialog.setPriceListener(new EnergyPriceEditCallback(this, position));
            dialog.a(n(), "addEnergyPriceDialog");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The prompt shows the stored end date, while the list row shows the day before it.
        // Returning true consumes the long press.
        UsageRecord.UsageEntry entry = priceEntries.get(position);
        if (entry != null) {
            DialogUtils.showConfirmDialog(
                    h(),
                    a(R.string.confirm_delete_energy_price, String.format(Locale.getDefault(), "%s - %s", dateFormat.format(new Date(entry.start)), dateFormat.format(new Date(entry.end)))),
                    null,
                    new EnergyPriceDeleteCallback(this, position)
            );
        }
        return true;
    }

    /**
     * Shared entry point for the add and edit callbacks: -1 adds, and any other value is the index
     * of the entry to replace.
     */
    public static void insertEntry(EnergyPriceSettingsFragment fragment, UsageRecord.UsageEntry entry, int previousPosition) {
        fragment.mergeEntry(entry, previousPosition);
    }

    /**
     * The type label travels in the arguments under energySettingsType and is read back in c().
     */
    public static EnergyPriceSettingsFragment newInstance(String type) {
        EnergyPriceSettingsFragment fragment = new EnergyPriceSettingsFragment();
        Bundle args = new Bundle();
        args.putString("energySettingsType", type);
        fragment.m(args);
        return fragment;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        settingsType = m().getString("energySettingsType");
        settingsTarget = UtilityData.UtilityType.fromLabel(settingsType);
    }

    /**
     * Adds an entry so that no kept period overlaps it; the new entry wins wherever ranges
     * overlap. Each existing period is kept, trimmed, split or dropped against the new range, then
     * the entry itself is appended and the list is sorted. Adjacent periods share a boundary
     * value, so one period's end equals the next period's start.
     */
    public final void mergeEntry(UsageRecord.UsageEntry entry, int previousPosition) {
        List<UsageRecord.UsageEntry> newEntries = new ArrayList<>();
        // The old entry is removed before the loop so that an edit is not compared against its own
        // previous range. previousPosition must still point at the entry the user chose.
        if (previousPosition != -1)
            priceEntries.remove(previousPosition);
        for (int i = 0; i < priceEntries.size(); ++i) {
            UsageRecord.UsageEntry existing = priceEntries.get(i);
            // Ends before the new start, so it is kept. An end exactly equal to entry.start
            // reaches case 1, which leaves it unchanged.
            if (existing.start < entry.start && existing.end < entry.start) {
                newEntries.add(existing);
                continue;
            }
            // Starts after the new end, so it is kept. A start exactly equal to entry.end misses
            // every numbered case and is kept by the fallback add after them.
            if (existing.start > entry.end && existing.end > entry.end) {
                newEntries.add(existing);
                continue;
            }
            // 1) existing starts before the new entry and ends inside it: trim its end
            if (existing.start < entry.start && existing.end >= entry.start && existing.end < entry.end) {
                // For example, existing 5–12 with new 10–20 becomes 5–10.
                existing.end = entry.start;
                newEntries.add(existing);
                continue;
            }
            // 2) existing starts inside the new entry and ends after it: trim its start
            if (existing.start >= entry.start && existing.start < entry.end && existing.end > entry.end) {
                // For example, existing 15–25 with new 10–20 becomes 20–25.
                existing.start = entry.end;
                newEntries.add(existing);
                continue;
            }
            // 3) existing lies inside the new entry: drop it
            if (existing.start >= entry.start && existing.start <= entry.end && existing.end >= entry.start && existing.end <= entry.end) {
                // An existing period with exactly the new range also lands here, so identical
                // ranges never survive a merge.
                Log.d(EnergyPriceSettingsFragment.class.toString(), "is inside, do not add");
                continue;
            }
            // 4) existing covers the new entry: keep its parts before and after it
            if (existing.start <= entry.start && existing.start <= entry.end && existing.end >= entry.start && existing.end >= entry.end) {
                // For example, existing 10–30 with new 15–20 yields a copy trimmed to 10–15 and
                // the original moved to 20–30, with the new entry between them.
                if (existing.start < entry.start) {
                    UsageRecord.UsageEntry split = new UsageRecord.UsageEntry();
                    split.start = existing.start;
                    split.end = existing.end;
                    split.utilityType = existing.utilityType;
                    split.amount = existing.amount;
                    split.end = entry.start;
                    newEntries.add(split);
                }
                if (existing.end > entry.end) {
                    existing.start = entry.end;
                    newEntries.add(existing);
                }
                continue;
            }
            newEntries.add(existing);
        }
        // The new entry is always added, taking the place of everything it overlapped.
        newEntries.add(entry);
        sortEntries(newEntries);

        // Refilled in place, keeping the same list object that getPriceEntries returns.
        priceEntries.clear();
        priceEntries.addAll(newEntries);
        sortEntries(priceEntries);
        // Needs priceAdapter, so a merge works only after createDialogView has run.
        priceAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts by ascending start; Collections.sort is stable, so entries with equal starts keep
     * their relative order.
     */
    public static void sortEntries(List<UsageRecord.UsageEntry> entries) {
        Collections.sort(entries, new PriceEntryComparator());
    }

    /**
     * Labels the left control box, picks its arrow by theme and routes its clicks to onClick.
     */
    public final void bindBackButton(View view, int textId) {
        ((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(a(textId));
        ((ImageView) view.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Reads the outer priceEntries field on every call, so it follows whichever list object that
     * field holds. Every item id is 0.
     */
    public class PriceAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public PriceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return priceEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return priceEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused as they are; a new row's layout follows whiteTheme.
                convertView = inflater.inflate(whiteTheme ? R.layout.white_item_list : R.layout.item_list, parent, false);
            }
            UsageRecord.UsageEntry entry = (UsageRecord.UsageEntry) getItem(position);
            TextView valueText = convertView.findViewById(R.id.itemText);
            Calendar endTime = Calendar.getInstance(Locale.getDefault());
            // Calendar subtracts a day from the stored end, rolling over month and year
            // boundaries. A period stored up to midnight starting the 10th is therefore listed as
            // ending on the 9th, which matches the shared boundaries that mergeEntry keeps.
            endTime.clear();
            endTime.setTimeInMillis(entry.end);
            endTime.add(Calendar.DAY_OF_YEAR, -1); // the shown end date is one day before the stored end
            valueText.setText(
                    String.format(
                            Locale.getDefault(),
                            "%s - %s",
                            dateFormat.format(new Date(entry.start)),
                            dateFormat.format(new Date(endTime.getTimeInMillis()))
                    )
            );
            return convertView;
        }
    }
}
