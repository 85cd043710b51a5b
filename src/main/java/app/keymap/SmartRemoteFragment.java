/*
 * Shows a fourteen-key TV remote and sends every key to one shared click handler. Each key is
 * styled by whether the hosting ActivityIRController's actionsInfo holds that key's action. The
 * factory stores the device and a config flag in the fragment arguments. The view-building method
 * a reads them back, picks a dark or white layout from a stored preference, then runs setupButton
 * for every entry of buttonNames, which fills enabledButtons and swaps in highlighted drawables.
 * In config mode a click goes to the activity's sendIrCommand; otherwise it goes through
 * CloudRequestManager, and only for keys present in enabledButtons.
 */
package app.keymap;

import android.support.v4.app.Fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityIRController;

import app.util.Preferences;
import app.device.Device;
import app.network.CloudRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself so a single onClick serves all fourteen key views registered
 * in a.
 */
public class SmartRemoteFragment extends Fragment implements View.OnClickListener {

    /**
     * Restored from the "device" argument in a and null before that; its deviceNumber addresses
     * the cloud sends in onClick.
     */
    public Device device;
    /**
     * Restored from the "config" argument in a and read in onClick to choose between the activity
     * path and the cloud path.
     */
    public boolean configMode;
    /**
     * Fourteen action strings, one per key view given a listener in a; setupButton runs once per
     * entry, so a key missing here is never enabled or highlighted.
     */
    public String[] buttonNames = {Device.RemoteKey.arrow_up.toString(), Device.RemoteKey.arrow_left.toString(),
            Device.RemoteKey.arrow_right.toString(), Device.RemoteKey.ok.toString(), Device.RemoteKey.arrow_down.toString(),
            Device.RemoteKey.volume_up.toString(), Device.RemoteKey.volume_down.toString(), Device.RemoteKey.menu.toString(),
            Device.RemoteKey.channel_select.toString(), Device.RemoteKey.smart.toString(), Device.RemoteKey.guide.toString(),
            Device.RemoteKey.tools.toString(), Device.RemoteKey.channel_up.toString(), Device.RemoteKey.channel_down.toString()};
    /**
     * Filled only by setupButton; outside config mode onClick ignores any key not listed here.
     */
    public List<Device.RemoteKey> enabledButtons = new ArrayList<>();
    /**
     * Set from preferences in a before any setupButton call, since setupButton reads it for every
     * drawable and colour it chooses.
     */
    public boolean whiteTheme = false;

    /**
     * Arguments go into a Bundle rather than straight into the fields; the keys "device" and
     * "config" must match the reads in a, and device must be Serializable to be stored this way.
     */
    public static SmartRemoteFragment newInstance(Device device, boolean configMode) {

        SmartRemoteFragment instance = new SmartRemoteFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        args.putBoolean("config", configMode);
        // The filled Bundle is handed to m before the instance is returned.
        instance.m(args);

        return instance;
    }

    /**
     * Reruns setupButton for every action against the view from E(), so the outcome depends on
     * what actionsInfo holds at call time; setupButton only adds list entries and highlights, so
     * this call never removes or resets any.
     */
    public void refreshButtons() {

        for (int i = 0; i < buttonNames.length; i++) {
            setupButton(buttonNames[i], E());
        }
    }

    /**
     * Maps the clicked view's id to its RemoteKey; for three pairs the names differ: sourceBtn is
     * channel_select, bubbleBtn is guide and optionBtn is tools.
     */
    @Override
    public void onClick(View view) {

        // A NullPointerException raised anywhere in the dispatch below, for example when device is
        // still null on the cloud path, is caught and only printed, so that click is dropped.
        try {
            // In config mode the key is handed to the controller activity, otherwise sent to the device
            if (configMode) {
                // Config path: every key is forwarded whether or not it is in enabledButtons,
                // passing the key's string and the value of h().d() to sendIrCommand; the cast
                // assumes the host is an ActivityIRController.
                switch (view.getId()) {
                    case R.id.upBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.arrow_up.toString(),
                                h().d());
                        break;
                    case R.id.leftBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.arrow_left.toString(),
                                h().d());
                        break;
                    case R.id.rightBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.arrow_right.toString(),
                                h().d());
                        break;
                    case R.id.downBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.arrow_down.toString(),
                                h().d());
                        break;
                    case R.id.okBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.ok.toString(),
                                h().d());
                        break;
                    case R.id.volUpBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.volume_up.toString(),
                                h().d());
                        break;
                    case R.id.volDownBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.volume_down.toString(),
                                h().d());
                        break;
                    case R.id.menuBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.menu.toString(),
                                h().d());
                        break;
                    case R.id.sourceBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.channel_select.toString(),
                                h().d());
                        break;
                    case R.id.smartBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.smart.toString(),
                                h().d());
                        break;
                    case R.id.bubbleBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.guide.toString(),
                                h().d());
                        break;
                    case R.id.optionBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.tools.toString(),
                                h().d());
                        break;
                    case R.id.chUpBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.channel_up.toString(),
                                h().d());
                        break;
                    case R.id.chDownBtn:
                        ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.channel_down.toString(),
                                h().d());
                        break;
                    // Ids other than the fourteen key views do nothing.
                    default:
                        break;
                }
            } else {
                // Normal path: a key is sent through CloudRequestManager with the device's number
                // only if setupButton enabled it; for example pressing okBtn when actionsInfo
                // lacked the ok action sends nothing.
                switch (view.getId()) {
                    case R.id.upBtn:
                        if (enabledButtons.contains(Device.RemoteKey.arrow_up))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.arrow_up.toString());
                        break;
                    case R.id.leftBtn:
                        if (enabledButtons.contains(Device.RemoteKey.arrow_left))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.arrow_left.toString());
                        break;
                    case R.id.rightBtn:
                        if (enabledButtons.contains(Device.RemoteKey.arrow_right))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.arrow_right.toString());
                        break;
                    case R.id.downBtn:
                        if (enabledButtons.contains(Device.RemoteKey.arrow_down))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.arrow_down.toString());
                        break;
                    case R.id.okBtn:
                        if (enabledButtons.contains(Device.RemoteKey.ok))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.ok.toString());
                        break;
                    case R.id.volUpBtn:
                        if (enabledButtons.contains(Device.RemoteKey.volume_up))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.volume_up.toString());
                        break;
                    case R.id.volDownBtn:
                        if (enabledButtons.contains(Device.RemoteKey.volume_down))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.volume_down.toString());
                        break;
                    case R.id.menuBtn:
                        if (enabledButtons.contains(Device.RemoteKey.menu))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.menu.toString());
                        break;
                    case R.id.sourceBtn:
                        if (enabledButtons.contains(Device.RemoteKey.channel_select))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.channel_select.toString());
                        break;
                    case R.id.smartBtn:
                        if (enabledButtons.contains(Device.RemoteKey.smart))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.smart.toString());
                        break;
                    case R.id.bubbleBtn:
                        if (enabledButtons.contains(Device.RemoteKey.guide))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.guide.toString());
                        break;
                    case R.id.optionBtn:
                        if (enabledButtons.contains(Device.RemoteKey.tools))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.tools.toString());
                        break;
                    case R.id.chUpBtn:
                        if (enabledButtons.contains(Device.RemoteKey.channel_up))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.channel_up.toString());
                        break;
                    case R.id.chDownBtn:
                        if (enabledButtons.contains(Device.RemoteKey.channel_down))
                            CloudRequestManager.INSTANCE.
                                    sendIrAction(device.deviceNumber, Device.RemoteKey.channel_down.toString());
                        break;
                    default:
                        break;
                }
            }
        } catch (NullPointerException e) {

            // Printing the stack trace is the only handling; no field is changed and the key is
            // not sent again.
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: whiteTheme is read first because it picks the layout to inflate and,
     * later, every drawable setupButton chooses.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        // true selects white_ir_controller_smart and false selects ir_controller_smart; the
        // inflated view is not attached to container here.
        int layout = whiteTheme ? R.layout.white_ir_controller_smart : R.layout.ir_controller_smart;
        View view = inflater.inflate(layout, container, false);

        // Reads the same keys newInstance wrote, so device and configMode are set before any click
        // can reach onClick.
        device = (Device) m().getSerializable("device");
        configMode = m().getBoolean("config");

        // All fourteen key views share this fragment as listener; the id switch in onClick tells
        // them apart.
        view.findViewById(R.id.upBtn).setOnClickListener(this);
        view.findViewById(R.id.leftBtn).setOnClickListener(this);
        view.findViewById(R.id.rightBtn).setOnClickListener(this);
        view.findViewById(R.id.downBtn).setOnClickListener(this);
        view.findViewById(R.id.okBtn).setOnClickListener(this);
        view.findViewById(R.id.volUpBtn).setOnClickListener(this);
        view.findViewById(R.id.volDownBtn).setOnClickListener(this);
        view.findViewById(R.id.menuBtn).setOnClickListener(this);
        view.findViewById(R.id.sourceBtn).setOnClickListener(this);
        view.findViewById(R.id.smartBtn).setOnClickListener(this);
        view.findViewById(R.id.bubbleBtn).setOnClickListener(this);
        view.findViewById(R.id.optionBtn).setOnClickListener(this);
        view.findViewById(R.id.chUpBtn).setOnClickListener(this);
        view.findViewById(R.id.chDownBtn).setOnClickListener(this);

        // Cleared before setup so a view built again on the same instance does not keep keys from
        // the earlier pass.
        enabledButtons.clear();
        // Runs against the freshly inflated view before it is returned, so every findViewById in
        // setupButton searches this view.
        for (int i = 0; i < buttonNames.length; i++) {
            setupButton(buttonNames[i], view);
        }

        return view;
    }

    // Marks the button as enabled and highlights it when the controller knows the action
    public void setupButton(String action, View rootView) {
        // Highlight background for the rectangular keys: blue_button in the dark theme,
        // purple_button in the white theme.
        int blueRes = !whiteTheme ? R.drawable.blue_button : R.drawable.purple_button;
        // Only actions found in the host's actionsInfo are touched; any other key keeps the
        // layout's default drawables and stays out of enabledButtons.
        if (((ActivityIRController) h()).actionsInfo.has(action)) {
            // The action string is turned back into a RemoteKey with fromCommand, both for the
            // list and for the switch below.
            enabledButtons.add(Device.RemoteKey.fromCommand(action));
            // The ternaries test whiteTheme in some cases and !whiteTheme in others, but each one
            // gives the white theme its white_ or w_ drawable; for example with whiteTheme true,
            // arrow_left gets white_kolecko_tlacitka_leva and w_ir_sipka_vlevo.
            switch (Device.RemoteKey.fromCommand(action)) {
                case arrow_up:
                    rootView.findViewById(R.id.upBtn).setBackgroundResource(whiteTheme ? R.drawable.white_kolecko_tlacitka_horni :
                            R.drawable.kolecko_tlacitka_horni);
                    ((ImageView) rootView.findViewById(R.id.upImg)).setImageResource(!whiteTheme ?
                            R.drawable.sipka_nahoru : R.drawable.w_ir_sipka_nahoru);
                    break;
                case arrow_down:
                    rootView.findViewById(R.id.downBtn).setBackgroundResource(whiteTheme ? R.drawable.white_kolecko_tlacitka_spodni :
                            R.drawable.kolecko_tlacitka_spodni);
                    ((ImageView) rootView.findViewById(R.id.downImg)).setImageResource(!whiteTheme ?
                            R.drawable.sipka_dolu : R.drawable.w_ir_sipka_dolu);
                    break;
                case arrow_left:
                    rootView.findViewById(R.id.leftBtn).setBackgroundResource(whiteTheme ? R.drawable.white_kolecko_tlacitka_leva :
                            R.drawable.kolecko_tlacitka_leva);
                    ((ImageView) rootView.findViewById(R.id.leftImg)).setImageResource(whiteTheme ? R.drawable.w_ir_sipka_vlevo :
                            R.drawable.sipka_vlevo);
                    break;
                case arrow_right:
                    rootView.findViewById(R.id.rightBtn).setBackgroundResource(whiteTheme ? R.drawable.white_kolecko_tlacitka_prava :
                            R.drawable.kolecko_tlacitka_prava);
                    ((ImageView) rootView.findViewById(R.id.rightImg)).setImageResource(whiteTheme ? R.drawable.w_ir_sipka_vpravo :
                            R.drawable.sipka_vpravo);
                    break;
                // ok gets no background swap; only its label changes, to the
                // white_grey_to_white_click colour resource in the white theme or plain white
                // otherwise, and is set bold.
                case ok:
                    ((TextView) rootView.findViewById(R.id.okText)).setTextColor(whiteTheme ?
                            z().getColor(R.color.white_grey_to_white_click) : Color.WHITE);
                    ((TextView) rootView.findViewById(R.id.okText)).setTypeface(null, Typeface.BOLD);
                    break;
                case volume_up:
                    // volume_up and volume_down both paint the shared volUpDown view, so enabling
                    // either highlights the whole pair while only that key's own arrow image
                    // changes.
                    rootView.findViewById(R.id.volUpDown).setBackgroundResource(blueRes);
                    ((ImageView) rootView.findViewById(R.id.volUpImg)).setImageResource(!whiteTheme ?
                            R.drawable.sipka_nahoru : R.drawable.w_ir_sipka_nahoru);
                    break;
                case volume_down:
                    rootView.findViewById(R.id.volUpDown).setBackgroundResource(blueRes);
                    ((ImageView) rootView.findViewById(R.id.volDownImg)).setImageResource(!whiteTheme ?
                            R.drawable.sipka_dolu : R.drawable.w_ir_sipka_dolu);
                    break;
                // menu and channel_select also recolour their label, to w_grey in the white theme
                // and white in the dark one.
                case menu:
                    rootView.findViewById(R.id.menuBtn).setBackgroundResource(blueRes);
                    ((ImageView) rootView.findViewById(R.id.menuImg)).setImageResource(whiteTheme ?
                            R.drawable.w_ir_menu : R.drawable.menu);
                    ((TextView) rootView.findViewById(R.id.menuTxt)).setTextColor(whiteTheme ?
                            z().getColor(R.color.w_grey) : Color.WHITE);
                    break;
                case channel_select:
                    rootView.findViewById(R.id.sourceBtn).setBackgroundResource(blueRes);
                    ((ImageView) rootView.findViewById(R.id.sourceImg)).setImageResource(whiteTheme ?
                            R.drawable.w_ir_source : R.drawable.source);
                    ((TextView) rootView.findViewById(R.id.sourceTxt)).setTextColor(whiteTheme ?
                            z().getColor(R.color.w_grey) : Color.WHITE);
                    break;
                // smart swaps the image on the key view itself, cast to ImageView, so smartBtn
                // must be an ImageView in both layouts.
                case smart:
                    ((ImageView) rootView.findViewById(R.id.smartBtn)).setImageResource(whiteTheme ?
                            R.drawable.w_ir_smart_on : R.drawable.smart_on);
                    break;
                case guide:
                    rootView.findViewById(R.id.bubbleBtn).setBackgroundResource(blueRes);
                    ((ImageView) rootView.findViewById(R.id.bubbleImg)).setImageResource(whiteTheme ?
                            R.drawable.w_ir_bublina : R.drawable.bublina);
                    break;
                case tools:
                    rootView.findViewById(R.id.optionBtn).setBackgroundResource(blueRes);
                    ((ImageView) rootView.findViewById(R.id.optionImg)).setImageResource(whiteTheme ?
                            R.drawable.w_ir_nastroje : R.drawable.nastroje);
                    break;
                case channel_up:
                    // channel_up and channel_down share chUpDown the same way the volume pair
                    // shares volUpDown.
                    rootView.findViewById(R.id.chUpDown).setBackgroundResource(blueRes);
                    ((ImageView) rootView.findViewById(R.id.chUpImg)).setImageResource(!whiteTheme ?
                            R.drawable.sipka_nahoru : R.drawable.w_ir_sipka_nahoru);
                    break;
                case channel_down:
                    rootView.findViewById(R.id.chUpDown).setBackgroundResource(blueRes);
                    ((ImageView) rootView.findViewById(R.id.chDownImg)).setImageResource(!whiteTheme ?
                            R.drawable.sipka_dolu : R.drawable.w_ir_sipka_dolu);
                    break;
                // A RemoteKey not handled above is still added to enabledButtons but gets no
                // visual change.
                default:
                    break;
            }
        }
    }
}
