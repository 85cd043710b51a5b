/*
 * Energy settings screen that opens in a basic view with the four tariff rows hidden and switches
 * to an advanced view where per-utility prices and a currency can be set and sent. Taps go through
 * onClick to EnergySettingsDialog, EnergyPriceSettingsFragment, a T1–T4 picker answered by
 * PriceTypeListener, or a save that registers three broadcast receivers and starts the
 * BinaryUdpProtocol service with the setPrices command. The receivers are unregistered in T and
 * when the setRfpmDevices path is taken. The currency text is written to Preferences under
 * "currency" on save and in T.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.callback.ActionHandler;
import app.picker.StringPickerFragment;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

public class EnergySettingsFragment extends android.support.v4.app.Fragment implements View.OnClickListener, ActionHandler {

    /**
     * Decides in onClick between the single EnergySettingsDialog and the per-tariff price screens;
     * changed only by showAdvancedView and showBasicView.
     */
    public boolean advancedMode = false;
    /**
     * Read from the enableWhite preference in a(...) to pick the white or default layout.
     */
    public boolean whiteTheme = false;

    /**
     * Created once per fragment and reused across register and unregister cycles, because
     * unregisterReceiver must get the same instances that were registered.
     */
    public BroadcastReceiver saveStartReceiver = new SavePricesStartReceiver(this);
    public BroadcastReceiver saveEndReceiver = new SavePricesSuccessReceiver(this);
    public BroadcastReceiver saveErrorReceiver = new SavePricesErrorReceiver(this);
    /**
     * Bound in a(...) after inflation; T and the save branch read it, so both assume the view was
     * created.
     */
    public EditText currencyInput;

    /**
     * Unregisters before saving the typed currency, so no later save broadcast reaches this
     * fragment; the typed text overwrites any value the currency picker stored.
     */
    @Override
    public void T() {
        super.T();
        unregisterReceivers();
        String currencyText = currencyInput.getText().toString();
        Preferences.INSTANCE.writeString("currency", currencyText);
    }

    @Override
    public void U() {
        super.U();
    }

    /**
     * Android throws when unregistering a receiver that is not registered, as happens here when
     * save was never tapped; the catch lets callers unregister unconditionally.
     */
    public final void unregisterReceivers() {
        try {
            if (h() != null) {
                h().unregisterReceiver(saveStartReceiver);
                h().unregisterReceiver(saveEndReceiver);
                h().unregisterReceiver(saveErrorReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Action names are the package name with the suffix appended directly, e.g. package p.q gives
     * p.qsave_price_start, so the broadcasting side must build them the same way.
     */
    public final void registerReceivers() {
        if (h() != null) {
            h().registerReceiver(saveStartReceiver, new IntentFilter(h().getPackageName() + "save_price_start"));
            h().registerReceiver(saveEndReceiver, new IntentFilter(h().getPackageName() + "save_price_end"));
            h().registerReceiver(saveErrorReceiver, new IntentFilter(h().getPackageName() + "save_price_error"));
        }
    }

    /**
     * The white-theme preference picks the layout, a stored non-empty currency is restored into
     * the input, and the tariff rows start hidden, as in showBasicView.
     */
    @Override
    public View a(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        View view = inflater.inflate(whiteTheme ? R.layout.white_frag_energy_settings : R.layout.frag_energy_settings, container, false);
        currencyInput = (EditText) view.findViewById(R.id.currency);
        // Attached before setText, so the restored value also passes through CurrencyTextWatcher.
        currencyInput.addTextChangedListener(new CurrencyTextWatcher(this));
        if (!TextUtils.isEmpty(Preferences.INSTANCE.readString("currency")))
            currencyInput.setText(Preferences.INSTANCE.readString("currency"));
        view.findViewById(R.id.electricity).setVisibility(View.GONE);
        view.findViewById(R.id.coldWater).setVisibility(View.GONE);
        view.findViewById(R.id.hotWater).setVisibility(View.GONE);
        view.findViewById(R.id.gas).setVisibility(View.GONE);
        view.findViewById(R.id.setRfpmDevices).setOnClickListener(this);
        view.findViewById(R.id.electricity).setOnClickListener(this);
        view.findViewById(R.id.coldWater).setOnClickListener(this);
        view.findViewById(R.id.hotWater).setOnClickListener(this);
        view.findViewById(R.id.gas).setOnClickListener(this);
        view.findViewById(R.id.advancedPriceSettings).setOnClickListener(this);
        view.findViewById(R.id.saveToRFPM).setOnClickListener(this);
        return view;
    }

    /**
     * At most one of dialog and priceDialog is set per tap; it is shown after the switch under a
     * fixed tag, while other branches show their own fragment or start work directly.
     */
    @Override
    public void onClick(View v) {
        android.support.v4.app.DialogFragment dialog = null;
        android.support.v4.app.DialogFragment priceDialog = null;
        switch (v.getId()) {
            case R.id.setRfpmDevices:
                EnergySettingsFragment2.newInstance().a(n(), "energySettingsNew");
                unregisterReceivers();
                break;
            case R.id.electricity:
                // In advanced mode electricity first asks for a tariff; PriceTypeListener opens
                // EnergyPriceSettingsFragment with the picked value, e.g. choosing T2 opens it for
                // "T2".
                if (!advancedMode)
                    dialog = EnergySettingsDialog.newInstance("Electricity");
                else {
                    String[] values = new String[4];
                    values[0] = "T1";
                    values[1] = "T2";
                    values[2] = "T3";
                    values[3] = "T4";
                    StringPickerFragment fragment = StringPickerFragment.newInstance(values, ActionKey.eleType);
                    fragment.setCallback(new PriceTypeListener(this));
                    fragment.a(n(), "eleType");
                }
                break;
            case R.id.coldWater:
                if (!advancedMode)
                    dialog = EnergySettingsDialog.newInstance("Cold Water");
                else
                    priceDialog = EnergyPriceSettingsFragment.newInstance("Cold Water");
                break;
            case R.id.hotWater:
                if (!advancedMode)
                    dialog = EnergySettingsDialog.newInstance("Hot Water");
                else
                    priceDialog = EnergyPriceSettingsFragment.newInstance("Hot Water");
                break;
            case R.id.gas:
                if (!advancedMode)
                    dialog = EnergySettingsDialog.newInstance("Gas");
                else
                    priceDialog = EnergyPriceSettingsFragment.newInstance("Gas");
                break;
            case R.id.saveToRFPM:
                // Registered before the service starts so its start, end and error broadcasts can
                // be received.
                registerReceivers();
                String currencyText = currencyInput.getText().toString();
                Preferences.INSTANCE.writeString("currency", currencyText);
                Application.getInstance().startService(new Intent(Application.getInstance(), BinaryUdpProtocol.class).putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.setPrices));
                break;
            case R.id.advancedPriceSettings:
                showAdvancedView();
                break;
            // The picked currency comes back through handleAction with ActionKey.currency.
            case R.id.currency:
                StringPickerFragment fragment = StringPickerFragment.newInstance(z().getStringArray(R.array.currency), ActionKey.currency);
                fragment.setCallback(this);
                fragment.a(n(), "currency");
                break;
        }
        if (dialog != null)
            dialog.a(n(), "energySettings");
        if (priceDialog != null)
            priceDialog.a(n(), "energyPriceSettings");
    }

    /**
     * Sets advancedMode and flips every visibility that showBasicView sets, so the two always
     * leave opposite states.
     */
    public void showAdvancedView() {
        advancedMode = true;
        E().findViewById(R.id.electricity).setVisibility(View.VISIBLE);
        E().findViewById(R.id.coldWater).setVisibility(View.VISIBLE);
        E().findViewById(R.id.hotWater).setVisibility(View.VISIBLE);
        E().findViewById(R.id.gas).setVisibility(View.VISIBLE);
        E().findViewById(R.id.setRfpmDevices).setVisibility(View.GONE);
        E().findViewById(R.id.advancedPriceSettings).setVisibility(View.GONE);
        E().findViewById(R.id.currencyLayout).setVisibility(View.VISIBLE);
        E().findViewById(R.id.saveToRFPM).setVisibility(View.VISIBLE);
    }

    public void showBasicView() {
        advancedMode = false;
        E().findViewById(R.id.electricity).setVisibility(View.GONE);
        E().findViewById(R.id.coldWater).setVisibility(View.GONE);
        E().findViewById(R.id.hotWater).setVisibility(View.GONE);
        E().findViewById(R.id.gas).setVisibility(View.GONE);
        E().findViewById(R.id.setRfpmDevices).setVisibility(View.VISIBLE);
        E().findViewById(R.id.advancedPriceSettings).setVisibility(View.VISIBLE);
        E().findViewById(R.id.currencyLayout).setVisibility(View.GONE);
        E().findViewById(R.id.saveToRFPM).setVisibility(View.GONE);
    }

    @Override
    public void handleAction(ActionKey actionKey, Object data) {
        switch (actionKey) {
            case currency:
                if (data != null) {
                    String currency = (String) data;
                    Preferences.INSTANCE.writeString("currency", currency);
                    currencyInput.setHint(a(R.string.currency) + ": " + currency);
                }
                break;
        }
    }

    /**
     * Multi-value callbacks are not used by this screen and do nothing.
     */
    @Override
    public void handleActions(ActionKey actionKey, Object... objects) {

    }
}
