/*
 * Shows a twelve-key climate remote for one device and turns taps into infrared commands.
 * newInstance packs the device and a config flag into a bundle. The view-building override a reads
 * them back, inflates a light or dark layout chosen by a stored preference, wires each key to
 * onClick and runs refreshButton for every entry in buttonKeys. refreshButton records in
 * enabledButtons the keys that the ActivityIRController cast from h() has actions for, and
 * restyles those buttons. onClick then either hands the key to that activity in config mode, or
 * sends it through CloudRequestManager only if enabledButtons lists it.
 */
package app.keymap;

import android.support.v4.app.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.Device;
import app.device.Device.RemoteKey;
import app.network.CloudRequestManager;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityIRController;

import java.util.ArrayList;
import java.util.List;

/**
 * Its public fields are shared by view building and click handling. device and configMode hold
 * their bundle values only after a runs, and whiteTheme must be read before refreshButton picks
 * drawables.
 */
public class ClimatizationFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the "device" bundle entry in a. Its label names the screen and its deviceNumber
     * addresses cloud commands.
     */
    public Device device;
    public boolean configMode;
    /**
     * Twelve command strings, one per on-screen key, each built from a RemoteKey. The order only
     * sets the order of refreshButton calls, which turn each string back into a RemoteKey with
     * fromCommand.
     */
    public String[] buttonKeys = {Device.RemoteKey.arrow_up.toString(), Device.RemoteKey.arrow_left.toString(),
            Device.RemoteKey.arrow_right.toString(), Device.RemoteKey.ok.toString(), Device.RemoteKey.arrow_down.toString(),
            Device.RemoteKey.button_one.toString(), Device.RemoteKey.button_two.toString(),
            Device.RemoteKey.button_three.toString(), Device.RemoteKey.button_four.toString(),
            Device.RemoteKey.button_five.toString(), Device.RemoteKey.channel_up.toString(), Device.RemoteKey.channel_down.toString()};
    /**
     * Filled by refreshButton. In normal mode onClick sends a key only if it is listed here, so a
     * key never added stays inert when tapped.
     */
    public List<Device.RemoteKey> enabledButtons = new ArrayList<RemoteKey>();
    /**
     * Stays false until a reads the preference, so refreshButton calls made before a use the
     * dark-theme drawables.
     */
    public boolean whiteTheme = false;

    /**
     * Builds the fragment with its arguments only. Nothing is read until a runs, so device and
     * configMode stay unset until then.
     */
    public static ClimatizationFragment newInstance(Device device, boolean configMode) {
        ClimatizationFragment fragment = new ClimatizationFragment();

        Bundle args = new Bundle();
        // The keys "device" and "config" must match the reads in a. putSerializable also needs
        // Device to be Serializable.
        args.putSerializable("device", device);
        args.putBoolean("config", configMode);

        fragment.m(args);
        return fragment;
    }

    /**
     * Reruns refreshButton for all twelve keys against the view returned by E(). refreshButton
     * only adds entries and applies the enabled look, so a button that is already styled is never
     * reset here.
     */
    public void setupButtons() {
        for (int i = 0; i < buttonKeys.length; i++) {
            refreshButton(buttonKeys[i], E());
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch maps a view id to one RemoteKey. Ids outside the twelve cases fall through
        // and do nothing.
        try {
            // In config mode the activity handles the key; otherwise only keys with a stored action are sent
            if (configMode) {
                // The config path skips the enabledButtons check, so any key can be sent to the
                // activity, for example nightBtn sends the RemoteKey.button_one string.
                switch (v.getId()) {
                    case R.id.upBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.arrow_up.toString(), h().d());
                        break;
                    case R.id.leftBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.arrow_left.toString(), h().d());
                        break;
                    case R.id.rightBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.arrow_right.toString(), h().d());
                        break;
                    case R.id.downBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.arrow_down.toString(), h().d());
                        break;
                    case R.id.okBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.ok.toString(), h().d());
                        break;
                    case R.id.nightBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.button_one.toString(), h().d());
                        break;
                    case R.id.dehumidiferBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.button_two.toString(), h().d());
                        break;
                    case R.id.ventBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.button_three.toString(), h().d());
                        break;
                    case R.id.rotateBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.button_four.toString(), h().d());
                        break;
                    case R.id.timerBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.button_five.toString(), h().d());
                        break;
                    case R.id.arrowUpBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.channel_up.toString(), h().d());
                        break;
                    case R.id.arrowDownBtn:
                        ((ActivityIRController) h()).sendIrCommand(RemoteKey.channel_down.toString(), h().d());
                        break;
                }
            } else {
                // Worked case: a tap on timerBtn sends the button_five string for
                // device.deviceNumber only after refreshButton has added button_five, which needs
                // actionsInfo to have that key.
                switch (v.getId()) {
                    case R.id.upBtn:
                        if (enabledButtons.contains(RemoteKey.arrow_up))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.arrow_up.toString());
                        break;
                    case R.id.leftBtn:
                        if (enabledButtons.contains(RemoteKey.arrow_left))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.arrow_left.toString());
                        break;
                    case R.id.rightBtn:
                        if (enabledButtons.contains(RemoteKey.arrow_right))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.arrow_right.toString());
                        break;
                    case R.id.downBtn:
                        if (enabledButtons.contains(RemoteKey.arrow_down))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.arrow_down.toString());
                        break;
                    case R.id.okBtn:
                        if (enabledButtons.contains(RemoteKey.ok))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.ok.toString());
                        break;
                    case R.id.nightBtn:
                        if (enabledButtons.contains(RemoteKey.button_one))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.button_one.toString());
                        break;
                    case R.id.dehumidiferBtn:
                        if (enabledButtons.contains(RemoteKey.button_two))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.button_two.toString());
                        break;
                    case R.id.ventBtn:
                        if (enabledButtons.contains(RemoteKey.button_three))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.button_three.toString());
                        break;
                    case R.id.rotateBtn:
                        if (enabledButtons.contains(RemoteKey.button_four))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.button_four.toString());
                        break;
                    case R.id.timerBtn:
                        if (enabledButtons.contains(RemoteKey.button_five))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.button_five.toString());
                        break;
                    case R.id.arrowUpBtn:
                        if (enabledButtons.contains(RemoteKey.channel_up))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.channel_up.toString());
                        break;
                    case R.id.arrowDownBtn:
                        if (enabledButtons.contains(RemoteKey.channel_down))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, RemoteKey.channel_down.toString());
                        break;
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException raised anywhere in either branch, such as from a null device,
            // is printed and that tap is dropped without sending.
            e.printStackTrace();
        }

    }

    /**
     * Builds the keypad view. whiteTheme has to be read first because both the layout choice and
     * refreshButton depend on it.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        // The white preference picks white_ir_controller_climatization; otherwise the dark
        // ir_controller_climatization layout is used. Both must contain every id used below.
        View view = inflater.inflate(whiteTheme ? R.layout.white_ir_controller_climatization : R.layout.ir_controller_climatization, container, false);

        // If the bundle lacks a device, device is null and setting deviceName's text throws, since
        // nothing here catches it.
        device = (Device) m().getSerializable("device");
        configMode = m().getBoolean("config");
        // All twelve buttons share this fragment as their listener, and onClick tells them apart
        // by view id.
        view.findViewById(R.id.upBtn).setOnClickListener(this);
        view.findViewById(R.id.leftBtn).setOnClickListener(this);
        view.findViewById(R.id.rightBtn).setOnClickListener(this);
        view.findViewById(R.id.downBtn).setOnClickListener(this);
        view.findViewById(R.id.okBtn).setOnClickListener(this);
        view.findViewById(R.id.nightBtn).setOnClickListener(this);
        view.findViewById(R.id.dehumidiferBtn).setOnClickListener(this);
        view.findViewById(R.id.ventBtn).setOnClickListener(this);
        view.findViewById(R.id.rotateBtn).setOnClickListener(this);
        view.findViewById(R.id.timerBtn).setOnClickListener(this);
        view.findViewById(R.id.arrowUpBtn).setOnClickListener(this);
        view.findViewById(R.id.arrowDownBtn).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.deviceName)).setText(device.label);
        // Cleared before refreshing so that a rebuilt view keeps no keys from an earlier view or
        // an earlier actions set.
        enabledButtons.clear();
        // Styles buttons on the freshly inflated view passed in, not on the view from E(), which
        // setupButtons uses later.
        for (int i = 0; i < buttonKeys.length; i++) {
            refreshButton(buttonKeys[i], view);
        }

        // At this point enabledButtons holds exactly the keys whose strings actionsInfo has.
        return view;
    }

    // Marks the key as enabled and styles its button when the controller has an action stored for it
    public void refreshButton(String key, View view) {
        // A key without a stored action is neither added nor restyled, so it keeps the layout's
        // default look.
        if (((ActivityIRController) h()).actionsInfo.has(key)) {
            // The enum value comes from the string through fromCommand. Any later refresh of the
            // same key appends it again, which does not change contains checks.
            enabledButtons.add(RemoteKey.fromCommand(key));
            // Each case swaps the button background and its text color or icon for the enabled
            // look, and the theme picks between paired resources.
            switch (RemoteKey.fromCommand(key)) {
                case arrow_up:
                    // Only the up key changes its label color: themed from resources when white,
                    // plain white otherwise.
                    view.findViewById(R.id.upBtn).setBackgroundResource(whiteTheme ? R.drawable.white_kolecko_tlacitka_horni : R.drawable.kolecko_tlacitka_horni);
                    ((TextView) view.findViewById(R.id.upTxt)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) : Color.WHITE);
                    break;
                case arrow_left:
                    view.findViewById(R.id.leftBtn).setBackgroundResource(whiteTheme ? R.drawable.white_kolecko_tlacitka_leva : R.drawable.kolecko_tlacitka_leva);
                    ((ImageView) view.findViewById(R.id.leftImg)).setImageResource(whiteTheme ? R.drawable.w_klimatizace_chladit_seda : R.drawable.chladit_bila);
                    break;
                case arrow_right:
                    view.findViewById(R.id.rightBtn).setBackgroundResource(whiteTheme ? R.drawable.white_kolecko_tlacitka_prava : R.drawable.kolecko_tlacitka_prava);
                    ((ImageView) view.findViewById(R.id.rightImg)).setImageResource(whiteTheme ? R.drawable.w_klimatizace_topit_seda : R.drawable.topit_bila);
                    break;
                // For ok only the icon changes. Its background is left as the layout sets it.
                case ok:
                    ((ImageView) view.findViewById(R.id.okImg)).setImageResource(whiteTheme ? R.drawable.w_klimatizace_vypnout_seda : R.drawable.vypnout_bila);
                    break;
                case arrow_down:
                    view.findViewById(R.id.downBtn).setBackgroundResource(whiteTheme ? R.drawable.white_kolecko_tlacitka_spodni : R.drawable.kolecko_tlacitka_spodni);
                    ((ImageView) view.findViewById(R.id.downImg)).setImageResource(whiteTheme ? R.drawable.ventilace_clim_off : R.drawable.ventilace_clim_on);
                    break;
                // The five mode buttons and the two channel arrows share one background:
                // purple_button when white, blue_button otherwise.
                case button_one:
                    view.findViewById(R.id.nightBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.nightImg)).setImageResource(whiteTheme ? R.drawable.w_klimatizace_nocni_off : R.drawable.nocni_on);
                    break;
                case button_two:
                    view.findViewById(R.id.dehumidiferBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.dehumidiferImg)).setImageResource(whiteTheme ? R.drawable.w_klimatizace_odvlhceni_off : R.drawable.odvlhceni_on);
                    break;
                case button_three:
                    view.findViewById(R.id.ventBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.ventImg)).setImageResource(whiteTheme ? R.drawable.ventilace_clim_off : R.drawable.ventilace_clim_on);
                    break;
                case button_four:
                    view.findViewById(R.id.rotateBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.rotateImg)).setImageResource(whiteTheme ? R.drawable.w_klimatizace_otaceni_klapek_off : R.drawable.otaceni_klapek_on);
                    break;
                case button_five:
                    view.findViewById(R.id.timerBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.timerImg)).setImageResource(whiteTheme ? R.drawable.w_klimatizace_casovac_seda : R.drawable.casovac_on);
                    break;
                case channel_up:
                    view.findViewById(R.id.arrowUpBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.arrowUpImg)).setImageResource(whiteTheme ? R.drawable.w_ir_sipka_nahoru : R.drawable.sipka_nahoru);
                    break;
                // Any RemoteKey outside these twelve cases is still added to enabledButtons but
                // gets no styling.
                case channel_down:
                    view.findViewById(R.id.arrowDownBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.arrowDownImg)).setImageResource(whiteTheme ? R.drawable.w_ir_sipka_dolu : R.drawable.sipka_dolu);
                    break;

            }
        }
    }
}
