/*
 * Maps the app's device, room, scene, action and heating values to Android drawable ids, string
 * ids, colours and pixel sizes. It does this through static switch and if chains. Many methods
 * first call Preferences.INSTANCE.readBoolean with the key from
 * Application.getStringResource(R.string.enableWhite) and choose between a white branch of
 * w_-prefixed drawables and a default branch. The preference is read again on each call, so a
 * change shows up on the next lookup without any cache to clear. Icon lookups build a new int
 * array on each call, so callers may change it freely. Callers must know each array's layout by
 * position.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;

import app.device.Device.DeviceIcon;
import app.device.Device.DeviceKind;
import app.device.DeviceParameter.ParamType;
import app.device.Device2.UpdateState;
import app.device.Room.RoomType;
import app.device.Scene.SceneIcon;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

/**
 * Holds only static methods and keeps no fields, so any method can be called at any time and in
 * any order. Switching on an enum or String argument that is null throws a NullPointerException
 * before any case is tried.
 */
public class ResourceMapper {

    /**
     * Returns the icon set for a device on its control screen. Most sets have three ids: index 0
     * is the _off drawable, index 1 the _on drawable and index 2 the _seda drawable. Blinds and
     * shutters return eight ids and temperatureRegulationArea returns five, so a caller that reads
     * past index 2, or treats index 2 as the _seda drawable, must check the case first. Values
     * without a case get the same set as TV.
     */
    public static int[] getDeviceIcons(DeviceIcon deviceIcon) {
        // Picks the white branch when readBoolean returns true for this key. Otherwise the else
        // branch at the bottom returns the drawables that getDefaultDeviceIcons also returns,
        // apart from the arrow cases.
        if (Preferences.INSTANCE.readBoolean(Application.getStringResource(R.string.enableWhite))) {
            switch (deviceIcon) {
                case light:
                    // Shows the usual three-id layout: [w_prvky_svetlo_off, w_prvky_svetlo_on,
                    // w_prvky_svetlo_seda], so icons[1] is the drawable for the on state.
                    return new int[]{R.drawable.w_prvky_svetlo_off, R.drawable.w_prvky_svetlo_on, R.drawable.w_prvky_svetlo_seda};
                case lock:
                    // Lock has no _seda drawable, so index 2 repeats index 0. A lock whose state
                    // is shown through index 2 looks the same as one shown through index 0.
                    return new int[]{R.drawable.w_prvky_zamek_off, R.drawable.w_prvky_zamek_on, R.drawable.w_prvky_zamek_off};
                case heating:
                    return new int[]{R.drawable.w_prvky_topeni_off, R.drawable.w_prvky_topeni_on, R.drawable.w_prvky_topeni_seda};
                case blinds:
                    // Blinds return eight ids. Indices 0 to 2 follow the usual layout and index 3
                    // is w_prvky_zaluzie_nahore_on. Indices 4 to 7 are the same four drawables
                    // that the arrowUp, arrowDown, arrowLeft and arrowRight cases below put at
                    // index 1, in that order.
                    return new int[]{R.drawable.w_prvky_zaluzie_off, R.drawable.w_prvky_zaluzie_on, R.drawable.w_prvky_zaluzie_seda, R.drawable.w_prvky_zaluzie_nahore_on, R.drawable.w_sipka_nahoru_on, R.drawable.w_sipka_dolu_on, R.drawable.w_sipka_vlevo_on, R.drawable.w_sipka_vpravo_on};
                case ventilation:
                    return new int[]{R.drawable.w_prvky_ventilace_off, R.drawable.w_prvky_ventilace_on, R.drawable.w_prvky_ventilace_seda};
                case thermometer:
                    return new int[]{R.drawable.w_prvky_teplomer_off, R.drawable.w_prvky_teplomer_on, R.drawable.w_prvky_teplomer_seda};
                case gate:
                    return new int[]{R.drawable.w_prvky_vrata_off, R.drawable.w_prvky_vrata_on, R.drawable.w_prvky_vrata_seda};
                case detector:
                    return new int[]{R.drawable.w_prvky_detektor_off, R.drawable.w_prvky_detektor_on, R.drawable.w_prvky_detektor_seda};
                case airconditioning:
                    return new int[]{R.drawable.w_ir_prvky_air_conditioning_svseda, R.drawable.w_ir_prvky_air_conditioning_fialova, R.drawable.w_ir_prvky_air_conditioning_seda};
                case shutters:
                    // Shutters also return eight ids, with the arrow drawables at indices 4 to 7
                    // as for blinds. Index 3 repeats index 1 here, where blinds have their own
                    // fourth drawable.
                    return new int[]{R.drawable.w_ir_prvky_rolety_seda, R.drawable.w_ir_prvky_rolety_fialova, R.drawable.w_ir_prvky_rolety_svseda, R.drawable.w_ir_prvky_rolety_fialova, R.drawable.w_sipka_nahoru_on, R.drawable.w_sipka_dolu_on, R.drawable.w_sipka_vlevo_on, R.drawable.w_sipka_vpravo_on};
                case projector:
                    return new int[]{R.drawable.w_ir_prvky_projektor_seda, R.drawable.w_ir_prvky_projektor_fialova, R.drawable.w_ir_prvky_projektor_svseda};
                case homecinema:
                    return new int[]{R.drawable.w_ir_prvky_home_cinema_seda, R.drawable.w_ir_prvky_home_cinema_fialova, R.drawable.w_ir_prvky_home_cinema_svseda};
                case DVD:
                    return new int[]{R.drawable.w_ir_prvky_dvd_seda, R.drawable.w_ir_prvky_dvd_fialova, R.drawable.w_ir_prvky_dvd_svseda};
                case amplifier:
                    return new int[]{R.drawable.w_ir_prvky_reproduktor_seda, R.drawable.w_ir_prvky_reproduktor_fialova, R.drawable.w_ir_prvky_reproduktor_svseda};
                case bluray:
                    return new int[]{R.drawable.w_ir_prvky_bluray_seda, R.drawable.w_ir_prvky_bluray_fialova, R.drawable.w_ir_prvky_bluray_svseda};
                case irrigation:
                    return new int[]{R.drawable.w_prvky_zavlazovani_off, R.drawable.w_prvky_zavlazovani_on, R.drawable.w_prvky_zavlazovani_seda};
                case dimmedLight:
                    return new int[]{R.drawable.w_prvky_stmivani_off, R.drawable.w_prvky_stmivani_on, R.drawable.w_prvky_stmivani_seda};
                case rgbLight:
                    return new int[]{R.drawable.w_prvky_rgb_off, R.drawable.w_prvky_rgb_on, R.drawable.w_prvky_rgb_seda};
                case arrowUp:
                    // Index 0 of the white arrow sets reuses a drawable without the w_ prefix. It
                    // is the same sipka_*_seda_small id that the default branch puts at index 2
                    // for that arrow.
                    return new int[]{R.drawable.sipka_nahoru_seda_small, R.drawable.w_sipka_nahoru_on, R.drawable.w_sipka_nahoru_svseda};
                case arrowDown:
                    return new int[]{R.drawable.sipka_dolu_seda_small, R.drawable.w_sipka_dolu_on, R.drawable.w_sipka_dolu_svseda};
                case arrowLeft:
                    return new int[]{R.drawable.sipka_vlevo_seda_small, R.drawable.w_sipka_vlevo_on, R.drawable.w_sipka_vlevo_svseda};
                case arrowRight:
                    return new int[]{R.drawable.sipka_vpravo_seda_small, R.drawable.w_sipka_vpravo_on, R.drawable.w_sipka_vpravo_svseda};
                case TV:
                    // The TV set is identical to the default case at the end of this switch.
                    // Adding a case for a new DeviceIcon is therefore the only way to give it
                    // anything other than the w_prvky_ir icons.
                    return new int[]{R.drawable.w_prvky_ir_off, R.drawable.w_prvky_ir_on, R.drawable.w_prvky_ir_seda};
                case camera:
                    return new int[]{R.drawable.w_prvky_kamera_venkovni_off, R.drawable.w_prvky_kamera_venkovni_on, R.drawable.w_prvky_kamera_venkovni_seda};
                case floodDetector:
                    return new int[]{R.drawable.w_prvky_zaplava_off, R.drawable.w_prvky_zaplava_on, R.drawable.w_prvky_zaplava_seda};
                case windowDetector:
                    return new int[]{R.drawable.w_prvky_okno_detektor_off, R.drawable.w_prvky_okno_detektor_on, R.drawable.w_prvky_okno_detektor_seda};
                case motionDetector:
                    return new int[]{R.drawable.w_prvky_pohyb_detektor_off, R.drawable.w_prvky_pohyb_detektor_on, R.drawable.w_prvky_pohyb_detektor_seda};
                case smokeDetector:
                    return new int[]{R.drawable.w_prvky_kour_detektor_off, R.drawable.w_prvky_kour_detektor_on, R.drawable.w_prvky_kour_detektor_seda};
                case temperatureRegulationArea:
                    // Returns five ids: _off, _on, heating_on_heating, heating_on_cooling and
                    // _seda. The _seda drawable sits at index 4 instead of 2. The two heating_on_*
                    // ids carry no w_ prefix and are shared with the default branch.
                    return new int[]{R.drawable.w_prvky_topeni_off, R.drawable.w_prvky_topeni_on, R.drawable.heating_on_heating, R.drawable.heating_on_cooling, R.drawable.w_prvky_topeni_seda};
                case climatization:
                    return new int[]{R.drawable.w_prvky_klimatizace_off, R.drawable.w_prvky_klimatizace_on, R.drawable.w_prvky_klimatizace_seda};
                case dehumidifier:
                    return new int[]{R.drawable.w_prvky_para_off, R.drawable.w_prvky_para_on, R.drawable.w_prvky_para_seda};
                case lamp:
                    return new int[]{R.drawable.w_prvky_lampicka_off, R.drawable.w_prvky_lampicka_on, R.drawable.w_prvky_lampicka_seda};
                case appliance:
                    return new int[]{R.drawable.w_prvky_zasuvka_off, R.drawable.w_prvky_zasuvka_on, R.drawable.w_prvky_zasuvka_seda};
                case parkingSensor:
                    // In the white branch the parking sensor uses ids without the w_ prefix, and
                    // index 0 and index 2 are the same ikona_parkovaci_senzor_seda drawable.
                    return new int[]{R.drawable.ikona_parkovaci_senzor_seda, R.drawable.ikona_parkovaci_senzor_modra, R.drawable.ikona_parkovaci_senzor_seda};
                // Catches every DeviceIcon that has no case above in this branch. Such a value
                // quietly gets the TV icon set instead of failing.
                default:
                    return new int[]{R.drawable.w_prvky_ir_off, R.drawable.w_prvky_ir_on, R.drawable.w_prvky_ir_seda};
            }
        } else {
            // This default branch mirrors the white one, with the same set sizes per case: three
            // ids for most, eight for blinds and shutters, and five for temperatureRegulationArea.
            switch (deviceIcon) {
                case light:
                    return new int[]{R.drawable.svetlo_off, R.drawable.svetlo_on, R.drawable.svetlo_seda};
                case rgbLight:
                    return new int[]{R.drawable.rgb_off, R.drawable.rgb_on, R.drawable.rgb_seda};
                case dimmedLight:
                    return new int[]{R.drawable.stmivani_off, R.drawable.stmivani_on, R.drawable.stmivani_seda};
                case lock:
                    // As in the white branch, lock repeats zamek_off at index 2 because there is
                    // no lock _seda drawable.
                    return new int[]{R.drawable.zamek_off, R.drawable.zamek_on, R.drawable.zamek_off};
                case heating:
                    return new int[]{R.drawable.topeni_off, R.drawable.topeni_on, R.drawable.topeni_seda};
                case blinds:
                    // Indices 4 to 7 hold the sipka_*_off drawables, the same ids that the arrow
                    // cases below put at index 0.
                    return new int[]{R.drawable.zaluzie_off, R.drawable.zaluzie_on, R.drawable.zaluzie_seda, R.drawable.zaluzie_nahore_on, R.drawable.sipka_nahoru_off, R.drawable.sipka_dolu_off, R.drawable.sipka_vlevo_off, R.drawable.sipka_vpravo_off};
                case ventilation:
                    return new int[]{R.drawable.ventilace_off, R.drawable.ventilace_on, R.drawable.ventilace_seda};
                case thermometer:
                    return new int[]{R.drawable.teplomer_off, R.drawable.teplomer_on, R.drawable.teplomer_seda};
                case gate:
                    return new int[]{R.drawable.vrata_off, R.drawable.vrata_on, R.drawable.vrata_seda};
                case detector:
                    return new int[]{R.drawable.detektor_off, R.drawable.detektor_on, R.drawable.detektor_seda};
                case airconditioning:
                    return new int[]{R.drawable.ir_prvky_air_conditioning_bila, R.drawable.ir_prvky_air_conditioning_modra, R.drawable.ir_prvky_air_conditioning_seda};
                case shutters:
                    // Index 3 repeats index 1 (ir_prvky_rolety_modra). The arrow drawables at
                    // indices 4 to 7 match those used for blinds.
                    return new int[]{R.drawable.ir_prvky_rolety_bila, R.drawable.ir_prvky_rolety_modra, R.drawable.ir_prvky_rolety_seda, R.drawable.ir_prvky_rolety_modra, R.drawable.sipka_nahoru_off, R.drawable.sipka_dolu_off, R.drawable.sipka_vlevo_off, R.drawable.sipka_vpravo_off};
                case projector:
                    return new int[]{R.drawable.ir_prvky_projektor_bila, R.drawable.ir_prvky_projektor_modra, R.drawable.ir_prvky_projektor_seda};
                case homecinema:
                    return new int[]{R.drawable.ir_prvky_home_cinema_bila, R.drawable.ir_prvky_home_cinema_modra, R.drawable.ir_prvky_home_cinema_seda};
                case DVD:
                    return new int[]{R.drawable.ir_prvky_dvd_bila, R.drawable.ir_prvky_dvd_modra, R.drawable.ir_prvky_dvd_seda};
                case amplifier:
                    return new int[]{R.drawable.ir_prvky_reproduktor_bila, R.drawable.ir_prvky_reproduktor_modra, R.drawable.ir_prvky_reproduktor_seda};
                case bluray:
                    return new int[]{R.drawable.ir_prvky_bluray_bila, R.drawable.ir_prvky_bluray_modra, R.drawable.ir_prvky_bluray_seda};
                case irrigation:
                    return new int[]{R.drawable.zavlazovani_off, R.drawable.zavlazovani_on, R.drawable.zavlazovani_seda};
                case arrowUp:
                    // Arrow sets end with the sipka_*_seda_small drawable. getDefaultDeviceIcons
                    // uses sipka_*_seda at that position instead, so the two methods differ for
                    // arrows.
                    return new int[]{R.drawable.sipka_nahoru_off, R.drawable.sipka_nahoru_on, R.drawable.sipka_nahoru_seda_small};
                case arrowDown:
                    return new int[]{R.drawable.sipka_dolu_off, R.drawable.sipka_dolu_on, R.drawable.sipka_dolu_seda_small};
                case arrowLeft:
                    return new int[]{R.drawable.sipka_vlevo_off, R.drawable.sipka_vlevo_on, R.drawable.sipka_vlevo_seda_small};
                case arrowRight:
                    return new int[]{R.drawable.sipka_vpravo_off, R.drawable.sipka_vpravo_on, R.drawable.sipka_vpravo_seda_small};
                case TV:
                    return new int[]{R.drawable.ir_off, R.drawable.ir_on, R.drawable.ir_seda};
                case camera:
                    return new int[]{R.drawable.kamera_venkovni_off, R.drawable.kamera_venkovni_on, R.drawable.kamera_venkovni_seda};
                case floodDetector:
                    // Flood detectors use the air_prvky_zaplava_zaplavenapracka_* family, ordered
                    // _bila, _modra, _seda, where most other cases here are ordered _off, _on,
                    // _seda.
                    return new int[]{R.drawable.air_prvky_zaplava_zaplavenapracka_bila, R.drawable.air_prvky_zaplava_zaplavenapracka_modra, R.drawable.air_prvky_zaplava_zaplavenapracka_seda};
                case windowDetector:
                    return new int[]{R.drawable.okno_detektor_off, R.drawable.okno_detektor_on, R.drawable.okno_detektor_seda};
                case motionDetector:
                    return new int[]{R.drawable.pohyb_detektor_off, R.drawable.pohyb_detektor_on, R.drawable.pohyb_detektor_seda};
                case smokeDetector:
                    return new int[]{R.drawable.kour_detektor_off, R.drawable.kour_detektor_on, R.drawable.kour_detektor_seda};
                case temperatureRegulationArea:
                    // Same five-id layout as the white branch: index 2 is heating_on_heating,
                    // index 3 is heating_on_cooling, and topeni_seda moves to index 4.
                    return new int[]{R.drawable.topeni_off, R.drawable.topeni_on, R.drawable.heating_on_heating, R.drawable.heating_on_cooling, R.drawable.topeni_seda};
                case climatization:
                    return new int[]{R.drawable.klimatizace_off, R.drawable.klimatizace_on, R.drawable.klimatizace_seda};
                case dehumidifier:
                    return new int[]{R.drawable.para_off, R.drawable.para_on, R.drawable.para_seda};
                case lamp:
                    return new int[]{R.drawable.lampicka_off, R.drawable.lampicka_on, R.drawable.lampicka_seda};
                case parkingSensor:
                    return new int[]{R.drawable.ikona_parkovaci_senzor_bila, R.drawable.ikona_parkovaci_senzor_modra, R.drawable.ikona_parkovaci_senzor_seda};
                case appliance:
                    return new int[]{R.drawable.zasuvka_off, R.drawable.zasuvka_on, R.drawable.zasuvka_seda};
                // Any DeviceIcon without a case here, in this branch too, shares the TV
                // ir_off/ir_on/ir_seda set.
                default:
                    return new int[]{R.drawable.ir_off, R.drawable.ir_on, R.drawable.ir_seda};
            }
        }
    }

    /**
     * Returns a one-element array holding the icon that a scene shows for a device. Several device
     * kinds share one drawable: homecinema, DVD, TV, amplifier and bluray all use the *_sceny_ir
     * drawable. Arrows and parkingSensor have no case and fall through to that same drawable.
     */
    public static int[] getDeviceSceneIcons(DeviceIcon deviceIcon) {
        if (Preferences.INSTANCE.readBoolean(Application.getStringResource(R.string.enableWhite))) {
            switch (deviceIcon) {
                case light:
                    // The array always has length 1 here. Callers read index 0, and anything past
                    // it would throw ArrayIndexOutOfBoundsException.
                    return new int[]{R.drawable.w_prvky_sceny_svetlo};
                case shutters:
                    return new int[]{R.drawable.w_prvky_sceny_zaluzie};
                case blinds:
                    // Blinds and shutters map to the same zaluzie drawable, so a scene does not
                    // tell the two kinds apart by icon.
                    return new int[]{R.drawable.w_prvky_sceny_zaluzie};
                case lock:
                    return new int[]{R.drawable.w_prvky_sceny_zamek};
                case heating:
                    return new int[]{R.drawable.w_prvky_sceny_topeni};
                case ventilation:
                    return new int[]{R.drawable.w_prvky_sceny_ventilace};
                case dehumidifier:
                    return new int[]{R.drawable.w_prvky_sceny_para};
                case lamp:
                    return new int[]{R.drawable.w_prvky_sceny_lampicka};
                case thermometer:
                    return new int[]{R.drawable.w_prvky_sceny_teplomer};
                case gate:
                    return new int[]{R.drawable.w_prvky_sceny_vrata};
                case detector:
                    return new int[]{R.drawable.w_prvky_sceny_detektor};
                case airconditioning:
                    // Airconditioning reuses the ventilation scene drawable; there is no separate
                    // airconditioning icon in this list.
                    return new int[]{R.drawable.w_prvky_sceny_ventilace};
                case projector:
                    return new int[]{R.drawable.w_prvky_sceny_projektor};
                case homecinema:
                    // This drawable is shared by the media device kinds that follow and by the
                    // default case.
                    return new int[]{R.drawable.w_prvky_sceny_ir};
                case DVD:
                    return new int[]{R.drawable.w_prvky_sceny_ir};
                case TV:
                    return new int[]{R.drawable.w_prvky_sceny_ir};
                case camera:
                    return new int[]{R.drawable.w_prvky_sceny_kamera_venkovni};
                case amplifier:
                    return new int[]{R.drawable.w_prvky_sceny_ir};
                case bluray:
                    return new int[]{R.drawable.w_prvky_sceny_ir};
                case irrigation:
                    return new int[]{R.drawable.w_prvky_sceny_zavlazovani};
                case floodDetector:
                    // The flood detector uses w_detektory_zaplava_seda, the same drawable
                    // getDetectorIcons returns for floodDetector in the white branch, not a
                    // *_prvky_sceny_* drawable.
                    return new int[]{R.drawable.w_detektory_zaplava_seda};
                case windowDetector:
                    return new int[]{R.drawable.w_prvky_sceny_okno_detektor};
                case motionDetector:
                    return new int[]{R.drawable.w_prvky_sceny_pohyb_detektor};
                case smokeDetector:
                    return new int[]{R.drawable.prvky_sceny_kour_detektor};
                case appliance:
                    return new int[]{R.drawable.w_prvky_sceny_zasuvka};
                case temperatureRegulationArea:
                    return new int[]{R.drawable.w_prvky_sceny_regulace_vytapeni};
                case climatization:
                    return new int[]{R.drawable.w_prvky_sceny_klimatizace};
                case dimmedLight:
                    return new int[]{R.drawable.w_prvky_sceny_stmivani};
                case rgbLight:
                    return new int[]{R.drawable.w_prvky_sceny_rgb};
                // Arrow icons and parkingSensor reach this case, as does any DeviceIcon added
                // later without a case.
                default:
                    return new int[]{R.drawable.w_prvky_sceny_ir};
            }
        } else {
            // The default branch has the same cases in the same order as the white branch, so a
            // new DeviceIcon needs a case added to both switches.
            switch (deviceIcon) {
                case light:
                    return new int[]{R.drawable.prvky_sceny_svetlo};
                case shutters:
                    return new int[]{R.drawable.prvky_sceny_zaluzie};
                case blinds:
                    return new int[]{R.drawable.prvky_sceny_zaluzie};
                case lock:
                    return new int[]{R.drawable.prvky_sceny_zamek};
                case heating:
                    return new int[]{R.drawable.prvky_sceny_topeni};
                case ventilation:
                    return new int[]{R.drawable.prvky_sceny_ventilace};
                case dehumidifier:
                    return new int[]{R.drawable.prvky_sceny_para};
                case lamp:
                    return new int[]{R.drawable.prvky_sceny_lampicka};
                case thermometer:
                    return new int[]{R.drawable.prvky_sceny_teplomer};
                case gate:
                    return new int[]{R.drawable.prvky_sceny_vrata};
                case detector:
                    return new int[]{R.drawable.prvky_sceny_detektor};
                case airconditioning:
                    return new int[]{R.drawable.prvky_sceny_ventilace};
                case projector:
                    return new int[]{R.drawable.prvky_sceny_projektor};
                case homecinema:
                    return new int[]{R.drawable.prvky_sceny_ir};
                case DVD:
                    return new int[]{R.drawable.prvky_sceny_ir};
                case TV:
                    return new int[]{R.drawable.prvky_sceny_ir};
                case camera:
                    return new int[]{R.drawable.prvky_sceny_kamera_venkovni};
                case amplifier:
                    return new int[]{R.drawable.prvky_sceny_ir};
                case bluray:
                    return new int[]{R.drawable.prvky_sceny_ir};
                case irrigation:
                    return new int[]{R.drawable.prvky_sceny_zavlazovani};
                case floodDetector:
                    // As in the white branch, the flood detector borrows the drawable
                    // getDetectorIcons returns in the default branch (detektory_zaplava_bila).
                    return new int[]{R.drawable.detektory_zaplava_bila};
                case windowDetector:
                    return new int[]{R.drawable.prvky_sceny_okno_detektor};
                case motionDetector:
                    return new int[]{R.drawable.prvky_sceny_pohyb_detektor};
                case smokeDetector:
                    return new int[]{R.drawable.w_prvky_sceny_kour_detektor};
                case appliance:
                    return new int[]{R.drawable.prvky_sceny_zasuvka};
                case temperatureRegulationArea:
                    return new int[]{R.drawable.prvky_sceny_regulace_vytapeni};
                case climatization:
                    return new int[]{R.drawable.prvky_sceny_klimatizace};
                case dimmedLight:
                    return new int[]{R.drawable.prvky_sceny_stmivani};
                case rgbLight:
                    return new int[]{R.drawable.prvky_sceny_rgb};
                default:
                    // Same fallback as the white branch: the ir scene drawable for anything
                    // unmatched.
                    return new int[]{R.drawable.prvky_sceny_ir};
            }
        }
    }


    /**
     * Returns a two-element room icon array whose order is the reverse of the device icon arrays:
     * index 0 is the _on drawable and index 1 the _off drawable. RoomType values without a case,
     * such as cellar and misc, get the *_jine_* pair.
     */
    public static int[] getRoomIconsForTheme(RoomType roomType) {
        if (Preferences.INSTANCE.readBoolean(Application.getStringResource(R.string.enableWhite))) {
            switch (roomType) {
                case bedroom:
                    // Layout example: [w_mistnosti_loznice_on, w_mistnosti_loznice_off]. A caller
                    // that reads icons[0] for the selected state and icons[1] for the unselected
                    // state gets the right images.
                    return new int[]{R.drawable.w_mistnosti_loznice_on, R.drawable.w_mistnosti_loznice_off};
                case living_room:
                    return new int[]{R.drawable.w_mistnosti_tv_on, R.drawable.w_mistnosti_tv_off};
                case garden:
                    return new int[]{R.drawable.w_mistnosti_garden_on, R.drawable.w_mistnosti_garden_off};
                case garage:
                    return new int[]{R.drawable.w_mistnosati_garaz_on, R.drawable.w_mistnosti_garaz_off};
                case pool:
                    return new int[]{R.drawable.w_mistnosti_bazen_on, R.drawable.w_mistnosti_bazen_off};
                case gym:
                    return new int[]{R.drawable.w_mistnosti_posilovna_on, R.drawable.w_mistnosti_posilovna_off};
                case laundry:
                    return new int[]{R.drawable.w_mistnosti_pradelna_on, R.drawable.w_mistnosti_pradelna_off};
                case toilet:
                    return new int[]{R.drawable.w_mistnosti_wc_on, R.drawable.w_mistnosti_wc_off};
                case bathroom:
                    return new int[]{R.drawable.w_mistnosti_sprcha_on, R.drawable.w_mistnosti_sprcha_off};
                case child_room:
                    return new int[]{R.drawable.w_mistnosti_detsky_pokoj_on, R.drawable.w_mistnosti_detsky_pokoj_off};
                case dining_room:
                    return new int[]{R.drawable.w_mistnosti_jidelna_on, R.drawable.w_mistnosti_jidelna_off};
                case workroom:
                    return new int[]{R.drawable.w_mistnosti_dilna_on, R.drawable.w_mistnosti_dilna_off};
                case guestroom:
                    return new int[]{R.drawable.w_mistnosti_host_on, R.drawable.w_mistnosti_host_off};
                case kitchen:
                    return new int[]{R.drawable.w_mistnosti_kuchyn_on, R.drawable.w_mistnosti_kuchyn_off};
                case study:
                    return new int[]{R.drawable.w_mistnosti_studovna_on, R.drawable.w_mistnosti_studovna_off};
                case hall:
                    return new int[]{R.drawable.w_mistnosti_hala_on, R.drawable.w_mistnosti_hala_off};
                case ground_floor:
                    // Ground floor and floor use _modra/_bila drawables instead of _on/_off, but
                    // in the same positions, so index 0 is still the entry that pairs with the _on
                    // drawables of other rooms.
                    return new int[]{R.drawable.w_mistnosti_prizemi_modra, R.drawable.w_mistnosti_prizemi_bila};
                case floor:
                    return new int[]{R.drawable.w_mistnosti_poschodi_modra, R.drawable.w_mistnosti_poschodi_bila};
                case wine_cellar:
                    return new int[]{R.drawable.w_mistnosti_sklep2_on, R.drawable.w_mistnosti_sklep2_off};
                case bar:
                    return new int[]{R.drawable.w_mistnosti_bar_on, R.drawable.w_mistnosti_bar_off};
                case house:
                    return new int[]{R.drawable.w_mistnosti_dum_on, R.drawable.w_mistnosti_dum_off};
                // Cellar and misc have no case of their own, so they end up here. getRoomName does
                // give both a name of their own.
                default:
                    return new int[]{R.drawable.w_mistnosti_jine_on, R.drawable.w_mistnosti_jine_off};
            }
        } else {
            // The default branch returns exactly what getRoomIcons returns for the same RoomType,
            // case for case.
            switch (roomType) {
                case bedroom:
                    return new int[]{R.drawable.loznice_on, R.drawable.loznice_off};
                case living_room:
                    return new int[]{R.drawable.tv_on, R.drawable.tv_off};
                case garden:
                    return new int[]{R.drawable.garden_on, R.drawable.garden_off};
                case garage:
                    return new int[]{R.drawable.garaz_on, R.drawable.garaz_off};
                case pool:
                    return new int[]{R.drawable.bazen_on, R.drawable.bazen_off};
                case gym:
                    return new int[]{R.drawable.posilovna_on, R.drawable.posilovna_off};
                case laundry:
                    return new int[]{R.drawable.pradelna_on, R.drawable.pradelna_off};
                case toilet:
                    return new int[]{R.drawable.wc_on, R.drawable.wc_off};
                case bathroom:
                    return new int[]{R.drawable.sprcha_on, R.drawable.sprcha_off};
                case child_room:
                    return new int[]{R.drawable.detsky_pokoj_on, R.drawable.detsky_pokoj_off};
                case dining_room:
                    return new int[]{R.drawable.jidelna_on, R.drawable.jidelna_off};
                case workroom:
                    return new int[]{R.drawable.dilna_on, R.drawable.dilna_off};
                case guestroom:
                    return new int[]{R.drawable.host_on, R.drawable.host_off};
                case kitchen:
                    return new int[]{R.drawable.kuchyn_on, R.drawable.kuchyn_off};
                case study:
                    return new int[]{R.drawable.studovna_on, R.drawable.studovna_off};
                case hall:
                    return new int[]{R.drawable.hala_on, R.drawable.hala_off};
                case ground_floor:
                    return new int[]{R.drawable.prizemi_modra, R.drawable.prizemi_bila};
                case floor:
                    return new int[]{R.drawable.poschodi_modra, R.drawable.poschodi_bila};
                case wine_cellar:
                    return new int[]{R.drawable.sklep2_on, R.drawable.sklep2_off};
                case bar:
                    return new int[]{R.drawable.bar_on, R.drawable.bar_off};
                case house:
                    return new int[]{R.drawable.dum_on, R.drawable.dum_off};
                default:
                    // Fallback pair for the default branch, with the same on-then-off order as the
                    // named cases.
                    return new int[]{R.drawable.jine_on, R.drawable.jine_off};
            }
        }
    }

    /**
     * Returns the default-theme room icon pair without reading the preference at all, even when
     * the white theme is on. The cases and drawables are the same as the default branch of
     * getRoomIconsForTheme, with the same on-then-off order.
     */
    public static int[] getRoomIcons(RoomType roomType) {
        switch (roomType) {
            case bedroom:
                return new int[]{R.drawable.loznice_on, R.drawable.loznice_off};
            case living_room:
                return new int[]{R.drawable.tv_on, R.drawable.tv_off};
            case garden:
                return new int[]{R.drawable.garden_on, R.drawable.garden_off};
            case garage:
                return new int[]{R.drawable.garaz_on, R.drawable.garaz_off};
            case pool:
                return new int[]{R.drawable.bazen_on, R.drawable.bazen_off};
            case laundry:
                return new int[]{R.drawable.pradelna_on, R.drawable.pradelna_off};
            case bathroom:
                return new int[]{R.drawable.sprcha_on, R.drawable.sprcha_off};
            case child_room:
                return new int[]{R.drawable.detsky_pokoj_on, R.drawable.detsky_pokoj_off};
            case dining_room:
                return new int[]{R.drawable.jidelna_on, R.drawable.jidelna_off};
            case workroom:
                return new int[]{R.drawable.dilna_on, R.drawable.dilna_off};
            case guestroom:
                return new int[]{R.drawable.host_on, R.drawable.host_off};
            case toilet:
                return new int[]{R.drawable.wc_on, R.drawable.wc_off};
            case kitchen:
                return new int[]{R.drawable.kuchyn_on, R.drawable.kuchyn_off};
            case study:
                return new int[]{R.drawable.studovna_on, R.drawable.studovna_off};
            case hall:
                return new int[]{R.drawable.hala_on, R.drawable.hala_off};
            case ground_floor:
                return new int[]{R.drawable.prizemi_modra, R.drawable.prizemi_bila};
            case floor:
                return new int[]{R.drawable.poschodi_modra, R.drawable.poschodi_bila};
            case wine_cellar:
                return new int[]{R.drawable.sklep2_on, R.drawable.sklep2_off};
            case bar:
                return new int[]{R.drawable.bar_on, R.drawable.bar_off};
            case house:
                return new int[]{R.drawable.dum_on, R.drawable.dum_off};
            case gym:
                return new int[]{R.drawable.posilovna_on, R.drawable.posilovna_off};
            default:
                // Cellar, misc and any RoomType without a case get the jine_on/jine_off pair.
                return new int[]{R.drawable.jine_on, R.drawable.jine_off};
        }
    }

    /**
     * Returns a display name for a room. For the listed RoomType values the name comes from
     * Application.getStringResource with a matching string id. Any other value falls back to the
     * enum's own getDisplayName().
     */
    public static String getRoomName(RoomType roomType) {
        // The switch has no default, so unmatched values leave the switch and reach the return
        // below. A new RoomType therefore still gets a name without a case here.
        switch (roomType) {
            case toilet:
                return Application.getStringResource(R.string.toilet);
            case garden:
                return Application.getStringResource(R.string.garden);
            // Cellar has a string of its own here even though both room icon methods give it the
            // fallback jine icons.
            case cellar:
                return Application.getStringResource(R.string.cellar);
            case dining_room:
                return Application.getStringResource(R.string.diningroom);
            case pool:
                return Application.getStringResource(R.string.pool);
            case laundry:
                return Application.getStringResource(R.string.laundry);
            case bathroom:
                return Application.getStringResource(R.string.bathroom);
            case living_room:
                return Application.getStringResource(R.string.livingroom);
            case garage:
                return Application.getStringResource(R.string.garage);
            case guestroom:
                return Application.getStringResource(R.string.guestroom);
            case study:
                return Application.getStringResource(R.string.study);
            case workroom:
                return Application.getStringResource(R.string.workroom);
            case child_room:
                return Application.getStringResource(R.string.childRoom);
            case bedroom:
                return Application.getStringResource(R.string.bedroom);
            case hall:
                return Application.getStringResource(R.string.hall);
            case kitchen:
                return Application.getStringResource(R.string.kitchen);
            case ground_floor:
                return Application.getStringResource(R.string.groundFloor);
            case floor:
                return Application.getStringResource(R.string.floor);
            case wine_cellar:
                return Application.getStringResource(R.string.wineCellar);
            case bar:
                return Application.getStringResource(R.string.bar);
            case house:
                return Application.getStringResource(R.string.house);
            case misc:
                return Application.getStringResource(R.string.misc);
            case gym:
                return Application.getStringResource(R.string.gym);
        }

        // Reached only when the switch has no case for roomType. Since the switch already
        // dereferenced roomType, it cannot be null here.
        return roomType.getDisplayName();
    }

    /**
     * Returns a display name for a device kind. Listed values use Application.getStringResource
     * with a matching string id. DVD, TV, airconditioning and the four arrows have no case and
     * return deviceIcon.getLabel() instead.
     */
    public static String getDeviceTypeName(DeviceIcon deviceIcon) {
        switch (deviceIcon) {
            case irrigation:
                return Application.getStringResource(R.string.irrigation);
            case rgbLight:
                return Application.getStringResource(R.string.rgbLight);
            case light:
                return Application.getStringResource(R.string.light);
            case dimmedLight:
                return Application.getStringResource(R.string.dimmedLight);
            case appliance:
                return Application.getStringResource(R.string.appliance);
            // Falls through, so a temperatureRegulationArea device is labelled with the same
            // heating string as a plain heating device.
            case temperatureRegulationArea:
            case heating:
                return Application.getStringResource(R.string.heating);
            case thermometer:
                return Application.getStringResource(R.string.thermometer);
            case lamp:
                return Application.getStringResource(R.string.lamp);
            case ventilation:
                return Application.getStringResource(R.string.ventilation);
            case dehumidifier:
                return Application.getStringResource(R.string.dehumidifier);
            case gate:
                return Application.getStringResource(R.string.gate);
            case detector:
                return Application.getStringResource(R.string.detector);
            case blinds:
                return Application.getStringResource(R.string.blinds);
            case shutters:
                return Application.getStringResource(R.string.shutters);
            case climatization:
                return Application.getStringResource(R.string.climatization);
            case camera:
                return Application.getStringResource(R.string.camera);
            case projector:
                return Application.getStringResource(R.string.projector);
            case homecinema:
                return Application.getStringResource(R.string.homecinema);
            case bluray:
                return Application.getStringResource(R.string.bluray);
            case amplifier:
                return Application.getStringResource(R.string.amplifier);
            case lock:
                return Application.getStringResource(R.string.lock);
            case floodDetector:
                return Application.getStringResource(R.string.floodDetector);
            case windowDetector:
                return Application.getStringResource(R.string.windowDetector);
            case motionDetector:
                return Application.getStringResource(R.string.motionDetector);
            case parkingSensor:
                return Application.getStringResource(R.string.parkingSensor);
            case smokeDetector:
                return Application.getStringResource(R.string.smokeDetector);
            // Reached for DVD, TV, airconditioning, the arrows and any DeviceIcon added without a
            // case. The label then comes from the enum itself, not from the string resources.
            default:
                return deviceIcon.getLabel();
        }
    }

    /**
     * Returns a one-element array with the icon shown for a device in the detector list.
     * White-branch ids end in _seda and default-branch ids end in _bila. As in
     * getDeviceSceneIcons, several kinds share a drawable: the media kinds share *_detektory_ir_*,
     * blinds and shutters share the zaluzie drawable, and airconditioning uses the ventilation
     * drawable.
     */
    public static int[] getDetectorIcons(DeviceIcon iteratorIcon) {
        // Same preference test as getDeviceIcons, repeated here so that each lookup reflects the
        // current setting.
        if (Preferences.INSTANCE.readBoolean(Application.getStringResource(R.string.enableWhite))) {
            switch (iteratorIcon) {
                case lock:
                    return new int[]{R.drawable.w_detektory_zamek_seda};
                case light:
                    return new int[]{R.drawable.w_detektory_svetlo_seda};
                case heating:
                    return new int[]{R.drawable.w_detektory_topeni_seda};
                case blinds:
                    return new int[]{R.drawable.w_detektory_zaluzie_seda};
                case shutters:
                    return new int[]{R.drawable.w_detektory_zaluzie_seda};
                case ventilation:
                    return new int[]{R.drawable.w_detektory_ventilace_seda};
                case thermometer:
                    return new int[]{R.drawable.w_detektory_teplomer_seda};
                case gate:
                    return new int[]{R.drawable.w_detektory_vrata_seda};
                case detector:
                    return new int[]{R.drawable.w_detektory_detektor_seda};
                case airconditioning:
                    return new int[]{R.drawable.w_detektory_ventilace_seda};
                case projector:
                    // Projector uses the platno drawable, which no other case in this method
                    // returns.
                    return new int[]{R.drawable.w_detektory_platno_seda};
                case homecinema:
                    return new int[]{R.drawable.w_detektory_ir_seda};
                case DVD:
                    return new int[]{R.drawable.w_detektory_ir_seda};
                case TV:
                    return new int[]{R.drawable.w_detektory_ir_seda};
                case camera:
                    return new int[]{R.drawable.w_detektory_kamera_venkovni_seda};
                case amplifier:
                    return new int[]{R.drawable.w_detektory_ir_seda};
                case bluray:
                    return new int[]{R.drawable.w_detektory_ir_seda};
                case irrigation:
                    return new int[]{R.drawable.w_detektory_zavlazovani_seda};
                case floodDetector:
                    return new int[]{R.drawable.w_detektory_zaplava_seda};
                case windowDetector:
                    return new int[]{R.drawable.w_detektory_okno_zavrene_detektor_seda};
                case motionDetector:
                    return new int[]{R.drawable.w_detektory_pohyb_detektor_seda};
                case smokeDetector:
                    return new int[]{R.drawable.w_detektory_kour_detektor_seda};
                case appliance:
                    return new int[]{R.drawable.w_detektory_zasuvka_seda};
                case temperatureRegulationArea:
                    return new int[]{R.drawable.w_detektory_regulace_vytapeni_seda};
                case climatization:
                    return new int[]{R.drawable.w_detektory_klimatizace_seda};
                case dimmedLight:
                    return new int[]{R.drawable.w_detektory_stmivani_seda};
                case rgbLight:
                    return new int[]{R.drawable.w_detektory_rgb_seda};
                case lamp:
                    return new int[]{R.drawable.w_detektory_lampicka_seda};
                case dehumidifier:
                    return new int[]{R.drawable.w_detektory_para_seda};
                case parkingSensor:
                    // The white branch uses ikona_parkovaci_senzor_seda without the w_ prefix, the
                    // same drawable getDeviceIcons puts at index 2 for parkingSensor in the white
                    // branch.
                    return new int[]{R.drawable.ikona_parkovaci_senzor_seda};
                // Arrows and any DeviceIcon without a case get the ir drawable in both branches.
                default:
                    return new int[]{R.drawable.w_detektory_ir_seda};
            }
        } else {
            // The default branch has the same set of cases as the white branch, with blinds and
            // shutters listed in the other order, which makes no difference to the result.
            switch (iteratorIcon) {
                case lock:
                    return new int[]{R.drawable.detektory_zamek_bila};
                case light:
                    return new int[]{R.drawable.detektory_svetlo_bila};
                case shutters:
                    return new int[]{R.drawable.detektory_zaluzie_bila};
                case blinds:
                    return new int[]{R.drawable.detektory_zaluzie_bila};
                case heating:
                    return new int[]{R.drawable.detektory_topeni_bila};
                case ventilation:
                    return new int[]{R.drawable.detektory_ventilace_bila};
                case thermometer:
                    return new int[]{R.drawable.detektory_teplomer_bila};
                case gate:
                    return new int[]{R.drawable.detektory_vrata_bila};
                case detector:
                    return new int[]{R.drawable.detektory_detektor_bila};
                case airconditioning:
                    return new int[]{R.drawable.detektory_ventilace_bila};
                case projector:
                    return new int[]{R.drawable.detektory_platno_bila};
                case homecinema:
                    return new int[]{R.drawable.detektory_ir_bila};
                case DVD:
                    return new int[]{R.drawable.detektory_ir_bila};
                case TV:
                    return new int[]{R.drawable.detektory_ir_bila};
                case camera:
                    return new int[]{R.drawable.detektory_kamera_venkovni_bila};
                case amplifier:
                    return new int[]{R.drawable.detektory_ir_bila};
                case bluray:
                    return new int[]{R.drawable.detektory_ir_bila};
                case irrigation:
                    return new int[]{R.drawable.detektory_zavlazovani_bila};
                case floodDetector:
                    return new int[]{R.drawable.detektory_zaplava_bila};
                case windowDetector:
                    return new int[]{R.drawable.detektory_okno_zavrene_detektor_bila};
                case motionDetector:
                    return new int[]{R.drawable.detektory_pohyb_detektor_bila};
                case smokeDetector:
                    return new int[]{R.drawable.detektory_kour_detektor_bila};
                case appliance:
                    return new int[]{R.drawable.detektory_zasuvka_bila};
                case temperatureRegulationArea:
                    return new int[]{R.drawable.detektory_regulace_vytapeni_bila};
                case climatization:
                    return new int[]{R.drawable.detektory_klimatizace_bila};
                case dimmedLight:
                    return new int[]{R.drawable.detektory_stmivani_bila};
                case rgbLight:
                    return new int[]{R.drawable.detektory_rgb_bila};
                case lamp:
                    return new int[]{R.drawable.detektory_lampicka_bila};
                case dehumidifier:
                    return new int[]{R.drawable.detektory_para_bila};
                case parkingSensor:
                    // Matches index 0 of the parkingSensor set from getDeviceIcons in the default
                    // branch.
                    return new int[]{R.drawable.ikona_parkovaci_senzor_bila};
                default:
                    return new int[]{R.drawable.detektory_ir_bila};
            }
        }
    }

    /**
     * Device icons of the default theme, regardless of the white theme preference.
     */
    public static int[] getDefaultDeviceIcons(DeviceIcon deviceIcon) {
        // Gives the same arrays as the default branch of getDeviceIcons, case for case, except for
        // the four arrows. Here their index 2 is sipka_*_seda where getDeviceIcons uses
        // sipka_*_seda_small. The set sizes are the same: eight for blinds and shutters, five for
        // temperatureRegulationArea, three otherwise.
        switch (deviceIcon) {
            case irrigation:
                return new int[]{R.drawable.zavlazovani_off, R.drawable.zavlazovani_on, R.drawable.zavlazovani_seda};
            case rgbLight:
                return new int[]{R.drawable.rgb_off, R.drawable.rgb_on, R.drawable.rgb_seda};
            case light:
                return new int[]{R.drawable.svetlo_off, R.drawable.svetlo_on, R.drawable.svetlo_seda};
            case dimmedLight:
                return new int[]{R.drawable.stmivani_off, R.drawable.stmivani_on, R.drawable.stmivani_seda};
            case appliance:
                return new int[]{R.drawable.zasuvka_off, R.drawable.zasuvka_on, R.drawable.zasuvka_seda};
            case temperatureRegulationArea:
                // Five ids, with heating_on_heating at index 2 and heating_on_cooling at index 3,
                // as in getDeviceIcons. Plain heating just below returns the usual three.
                return new int[]{R.drawable.topeni_off, R.drawable.topeni_on, R.drawable.heating_on_heating, R.drawable.heating_on_cooling, R.drawable.topeni_seda};
            case heating:
                return new int[]{R.drawable.topeni_off, R.drawable.topeni_on, R.drawable.topeni_seda};
            case thermometer:
                return new int[]{R.drawable.teplomer_off, R.drawable.teplomer_on, R.drawable.teplomer_seda};
            case lamp:
                return new int[]{R.drawable.lampicka_off, R.drawable.lampicka_on, R.drawable.lampicka_seda};
            case ventilation:
                return new int[]{R.drawable.ventilace_off, R.drawable.ventilace_on, R.drawable.ventilace_seda};
            case dehumidifier:
                return new int[]{R.drawable.para_off, R.drawable.para_on, R.drawable.para_seda};
            case gate:
                return new int[]{R.drawable.vrata_off, R.drawable.vrata_on, R.drawable.vrata_seda};
            case detector:
                return new int[]{R.drawable.detektor_off, R.drawable.detektor_on, R.drawable.detektor_seda};
            case blinds:
                return new int[]{R.drawable.zaluzie_off, R.drawable.zaluzie_on, R.drawable.zaluzie_seda, R.drawable.zaluzie_nahore_on, R.drawable.sipka_nahoru_off, R.drawable.sipka_dolu_off, R.drawable.sipka_vlevo_off, R.drawable.sipka_vpravo_off};
            case shutters:
                // Eight ids with index 3 repeating index 1. The arrows at 4 to 7 are the
                // sipka_*_off drawables.
                return new int[]{R.drawable.ir_prvky_rolety_bila, R.drawable.ir_prvky_rolety_modra, R.drawable.ir_prvky_rolety_seda, R.drawable.ir_prvky_rolety_modra, R.drawable.sipka_nahoru_off, R.drawable.sipka_dolu_off, R.drawable.sipka_vlevo_off, R.drawable.sipka_vpravo_off};
            case airconditioning:
                return new int[]{R.drawable.ir_prvky_air_conditioning_bila, R.drawable.ir_prvky_air_conditioning_modra, R.drawable.ir_prvky_air_conditioning_seda};
            case climatization:
                return new int[]{R.drawable.klimatizace_off, R.drawable.klimatizace_on, R.drawable.klimatizace_seda};
            case camera:
                return new int[]{R.drawable.kamera_venkovni_off, R.drawable.kamera_venkovni_on, R.drawable.kamera_venkovni_seda};
            case projector:
                return new int[]{R.drawable.ir_prvky_projektor_bila, R.drawable.ir_prvky_projektor_modra, R.drawable.ir_prvky_projektor_seda};
            case homecinema:
                return new int[]{R.drawable.ir_prvky_home_cinema_bila, R.drawable.ir_prvky_home_cinema_modra, R.drawable.ir_prvky_home_cinema_seda};
            case DVD:
                return new int[]{R.drawable.ir_prvky_dvd_bila, R.drawable.ir_prvky_dvd_modra, R.drawable.ir_prvky_dvd_seda};
            case bluray:
                return new int[]{R.drawable.ir_prvky_bluray_bila, R.drawable.ir_prvky_bluray_modra, R.drawable.ir_prvky_bluray_seda};
            case amplifier:
                return new int[]{R.drawable.ir_prvky_reproduktor_bila, R.drawable.ir_prvky_reproduktor_modra, R.drawable.ir_prvky_reproduktor_seda};
            case lock:
                // Index 2 repeats zamek_off, because no lock _seda drawable is listed.
                return new int[]{R.drawable.zamek_off, R.drawable.zamek_on, R.drawable.zamek_off};
            case TV:
                return new int[]{R.drawable.ir_off, R.drawable.ir_on, R.drawable.ir_seda};
            case floodDetector:
                return new int[]{R.drawable.air_prvky_zaplava_zaplavenapracka_bila, R.drawable.air_prvky_zaplava_zaplavenapracka_modra, R.drawable.air_prvky_zaplava_zaplavenapracka_seda};
            case windowDetector:
                return new int[]{R.drawable.okno_detektor_off, R.drawable.okno_detektor_on, R.drawable.okno_detektor_seda};
            case motionDetector:
                return new int[]{R.drawable.pohyb_detektor_off, R.drawable.pohyb_detektor_on, R.drawable.pohyb_detektor_seda};
            case parkingSensor:
                return new int[]{R.drawable.ikona_parkovaci_senzor_bila, R.drawable.ikona_parkovaci_senzor_modra, R.drawable.ikona_parkovaci_senzor_seda};
            case smokeDetector:
                return new int[]{R.drawable.kour_detektor_off, R.drawable.kour_detektor_on, R.drawable.kour_detektor_seda};
            case arrowUp:
                // The arrow cases here end with sipka_*_seda. This is the one place this method
                // departs from getDeviceIcons in the default branch.
                return new int[]{R.drawable.sipka_nahoru_off, R.drawable.sipka_nahoru_on, R.drawable.sipka_nahoru_seda};
            case arrowDown:
                return new int[]{R.drawable.sipka_dolu_off, R.drawable.sipka_dolu_on, R.drawable.sipka_dolu_seda};
            case arrowLeft:
                return new int[]{R.drawable.sipka_vlevo_off, R.drawable.sipka_vlevo_on, R.drawable.sipka_vlevo_seda};
            case arrowRight:
                return new int[]{R.drawable.sipka_vpravo_off, R.drawable.sipka_vpravo_on, R.drawable.sipka_vpravo_seda};
            default:
                // Unmatched values get the TV ir set, as in getDeviceIcons.
                return new int[]{R.drawable.ir_off, R.drawable.ir_on, R.drawable.ir_seda};
        }
    }

    /**
     * Turns a device action name into display text by exact, case-sensitive comparison against
     * fixed English keys, tested one after another. Several keys can map to the same string id. A
     * name that matches nothing, including one with different case or extra spaces, is returned
     * unchanged. A null argument throws NullPointerException at the first equals call.
     */
    public static String getActionName(String actionName) {
        if (actionName.equals("blue")) {
            return Application.getStringResource(R.string.actionBlue);
        } else if (actionName.equals("brightness")) {
            return Application.getStringResource(R.string.actionBrightness);
        } else if (actionName.equals("decrease")) {
            return Application.getStringResource(R.string.actionDecrease);
        } else if (actionName.equals("decrease time") || actionName.equals("decrease: set time")) {
            return Application.getStringResource(R.string.actionDecreaseTime);
        } else if (actionName.equals("demo")) {
            return Application.getStringResource(R.string.actionDemo);
        } else if (actionName.equals("green")) {
            return Application.getStringResource(R.string.actionGreen);
        } else if (actionName.equals("impulse") || actionName.equals("switch")) {
            // "impulse" and "switch" share actionImpulse, so both show the same text.
            return Application.getStringResource(R.string.actionImpulse);
        } else if (actionName.equals("increase")) {
            return Application.getStringResource(R.string.actionIncrease);
        } else if (actionName.equals("increase time") || actionName.equals("increase: set time")) {
            return Application.getStringResource(R.string.actionIncreaseTime);
        } else if (actionName.equals("on")) {
            return Application.getStringResource(R.string.actionOn);
        } else if (actionName.equals("red")) {
            return Application.getStringResource(R.string.actionRed);
        } else if (actionName.equals("roll down")) {
            // Since equals needs a whole-string match, "roll down" does not catch "roll down
            // press" or "roll down release". Reordering these branches would not change any
            // result.
            return Application.getStringResource(R.string.actionRollDown);
        } else if (actionName.equals("roll down press")) {
            return Application.getStringResource(R.string.actionRollDownPress);
        } else if (actionName.equals("roll down release")) {
            return Application.getStringResource(R.string.actionRollDownRelease);
        } else if (actionName.equals("roll down time")) {
            return Application.getStringResource(R.string.actionRollDownTime);
        } else if (actionName.equals("roll up")) {
            return Application.getStringResource(R.string.actionRollUp);
        } else if (actionName.equals("stop")) {
            // The "stop" test sits between the roll-up keys. Its position has no effect because
            // every key in the chain is distinct.
            return Application.getStringResource(R.string.action_stop);
        } else if (actionName.equals("roll up press")) {
            return Application.getStringResource(R.string.actionRollUpPress);
        } else if (actionName.equals("roll up release")) {
            return Application.getStringResource(R.string.actionRollUpRelease);
        } else if (actionName.equals("roll up time")) {
            return Application.getStringResource(R.string.actionRollUpTime);
        } else if (actionName.equals("timed on") || actionName.equals("delayed off")) {
            // Maps "timed on" and "delayed off" to the same actionTimedOn text. The next three
            // branches pair their keys in the same crossed way.
            return Application.getStringResource(R.string.actionTimedOn);
        } else if (actionName.equals("timed on delay") || actionName.equals("time of delayed off") || actionName.equals("delayed on: set time")) {
            // Three keys map to actionTimedOnDelay: "timed on delay", "time of delayed off" and
            // "delayed on: set time".
            return Application.getStringResource(R.string.actionTimedOnDelay);
        } else if (actionName.equals("timed off") || actionName.equals("delayed on")) {
            return Application.getStringResource(R.string.actionTimedOff);
        } else if (actionName.equals("timed off delay") || actionName.equals("time of delayed on") || actionName.equals("delayed off: set time")) {
            // Three keys map to actionTimedOffDelay: "timed off delay", "time of delayed on" and
            // "delayed off: set time".
            return Application.getStringResource(R.string.actionTimedOffDelay);
        } else if (actionName.equals("set time")) {
            // Plain "set time" has its own string. It does not clash with the longer "...: set
            // time" keys above, which only match in full.
            return Application.getStringResource(R.string.actionSetTime);
        } else if (actionName.equals("correction")) {
            return Application.getStringResource(R.string.action_correction);
        } else if (actionName.equals("mode")) {
            return Application.getStringResource(R.string.action_mode);
        } else if (actionName.equals("safe on")) {
            return Application.getStringResource(R.string.action_safe_on);
        } else if (actionName.equals("requested temperature")) {
            return Application.getStringResource(R.string.action_requested_temperature);
        } else if (actionName.equals("open window sensitivity")) {
            return Application.getStringResource(R.string.action_open_window_sensitivity);
        } else if (actionName.equals("open window off time")) {
            return Application.getStringResource(R.string.action_open_window_off_time);
        } else {
            // Unknown names pass through as given. For example, "toggle" is returned as "toggle",
            // so new server-side actions show their raw name instead of failing.
            return actionName;
        }
    }

    /**
     * Maps a numeric heating state to a drawable. In both branches states 2, 3 and 4 have their
     * own drawables, and every other value, including 1, 0 and negatives, gets the *_minimum
     * drawable. These numbers line up with getHeatModeStringRes, where 2 is attenuation, 3 normal
     * and 4 comfort.
     */
    public static int getHeatingIconRes(int heatingState) {
        if (Preferences.INSTANCE.readBoolean(Application.getStringResource(R.string.enableWhite))) {
            switch (heatingState) {
                // Example: heatingState 3 with the white preference on returns
                // w_nastaveni_topeni_obdelnik_normal. With it off, the same state returns
                // nastaveni_topeni_obdelnik_normal.
                case 2:
                    return R.drawable.w_nastaveni_topeni_obdelnik_utlum;
                case 3:
                    return R.drawable.w_nastaveni_topeni_obdelnik_normal;
                case 4:
                    // This white-branch id has no _obdelnik_ part, unlike its default-branch match
                    // nastaveni_topeni_obdelnik_komfort.
                    return R.drawable.w_nastaveni_topeni_komfort;
                // Covers state 1 and any out-of-range value, so an unexpected state still draws an
                // icon instead of failing.
                default:
                    return R.drawable.w_nastaveni_topeni_obdelnik_minimum;
            }
        } else {
            switch (heatingState) {
                case 2:
                    return R.drawable.nastaveni_topeni_obdelnik_utlum;
                case 3:
                    return R.drawable.nastaveni_topeni_obdelnik_normal;
                case 4:
                    return R.drawable.nastaveni_topeni_obdelnik_komfort;
                default:
                    return R.drawable.nastaveni_topeni_obdelnik_minimum;
            }
        }
    }

    /**
     * Returns a packed ARGB colour for a heating state, with the same state numbering as
     * getHeatingIconRes: 2, 3 and 4 have their own colours and anything else gets the colour in
     * the default case. Color.rgb always sets alpha to 255, so the result is fully opaque.
     */
    public static int getHeatingColor(int heatingState) {
        if (Preferences.INSTANCE.readBoolean(Application.getStringResource(R.string.enableWhite))) {
            switch (heatingState) {
                case 2:
                    // Worked value: Color.rgb(123, 186, 136) packs to 0xFF7BBA88, with 0xFF alpha,
                    // then 0x7B red, 0xBA green and 0x88 blue.
                    return Color.rgb(123, 186, 136);
                case 3:
                    return Color.rgb(255, 197, 65);
                case 4:
                    return Color.rgb(255, 89, 69);
                default:
                    // Any state other than 2, 3 or 4 uses this colour, so state 1 and a bad value
                    // look the same.
                    return Color.rgb(28, 187, 212);
            }
        } else {
            // The default branch uses its own RGB values for the same states, so a caller cannot
            // reuse a colour from one branch to spot a state in the other.
            switch (heatingState) {
                case 2:
                    return Color.rgb(147, 162, 108);
                case 3:
                    return Color.rgb(245, 134, 60);
                case 4:
                    return Color.rgb(238, 45, 38);
                default:
                    return Color.rgb(0, 192, 243);
            }
        }
    }

    /**
     * Maps a stored control-style key to the string id of its label. Only "horizontal" gives
     * styleControllHorizontal; "vertical" and any other non-null value give styleControllVertical.
     * Switching on a null String throws NullPointerException.
     */
    public static int getControlStyleResId(String controlStyle) {
        switch (controlStyle) {
            case "vertical":
                return R.string.styleControllVertical;
            case "horizontal":
                return R.string.styleControllHorizontal;
            // Unknown or empty keys fall back to the vertical label, the same result as
            // "vertical".
            default:
                return R.string.styleControllVertical;
        }
    }

    /**
     * Does the reverse of getControlStyleResId: it turns a label shown to the user back into the
     * stored key. It compares against the text of R.string.styleControllHorizontal from the
     * application's resources, so it follows the current locale. Application.getInstance() must
     * already be set up when this runs.
     */
    public static String getControlStyleValue(String controlStyle) {
        // The labels are read from resources on every call instead of being cached, so a change of
        // locale is picked up without extra work.
        String styleControllHorizontal = Application.getInstance().getResources().getString(R.string.styleControllHorizontal);
        String styledVerticalControll = Application.getInstance().getResources().getString(R.string.styleControllVertical);
        // Ignores case, so "HORIZONTAL" matches a "Horizontal" label. Round trip:
        // getControlStyleResId("horizontal") gives the id whose text, passed back here, yields
        // "horizontal". A null controlStyle throws NullPointerException here.
        if (controlStyle.equalsIgnoreCase(styleControllHorizontal)) {
            return "horizontal";
        } else {
            return "vertical";
        }
    }

    /**
     * Returns the type name for a scene icon from Application.getStringResource. The eleven listed
     * values have their own strings and any other SceneIcon gets universalType.
     */
    public static String getSceneTypeName(SceneIcon sceneIcon) {
        switch (sceneIcon) {
            case holiday:
                return Application.getStringResource(R.string.holidayType);
            case house:
                return Application.getStringResource(R.string.houseType);
            case film:
                return Application.getStringResource(R.string.filmType);
            case summer:
                return Application.getStringResource(R.string.summerType);
            case night:
                return Application.getStringResource(R.string.nightType);
            case rest:
                return Application.getStringResource(R.string.restType);
            case party:
                return Application.getStringResource(R.string.partyType);
            case romantic:
                return Application.getStringResource(R.string.romanticType);
            case light:
                return Application.getStringResource(R.string.lightType);
            case shutters:
                return Application.getStringResource(R.string.shuttersType);
            case winter:
                return Application.getStringResource(R.string.winterType);
            // Unlisted SceneIcon values share the universal label, the text-side match for the
            // *_obecne_* icons in getSceneIcons.
            default:
                return Application.getStringResource(R.string.universalType);
        }
    }

    /**
     * Returns three ids for a scene. Index 0 is the _off drawable, index 1 the _on drawable and
     * index 2 the scena_/w_scena_ drawable. The white set is used only when the preference is true
     * and showNewDesign is false. Passing showNewDesign as true returns the default set even in
     * the white theme.
     */
    public static int[] getSceneIcons(SceneIcon sceneIcon, boolean showNewDesign) {
        // Because of the &&, showNewDesign is checked only after the preference is read. The
        // preference read happens on every call, whatever the flag.
        if (Preferences.INSTANCE.readBoolean(Application.getStringResource(R.string.enableWhite)) && !showNewDesign) {
            switch (sceneIcon) {
                case holiday:
                    // Layout example: holiday gives [w_sceny_dovolena_off, w_sceny_dovolena_on,
                    // w_scena_dovolena]; index 2 has no _off/_on suffix.
                    return new int[]{R.drawable.w_sceny_dovolena_off, R.drawable.w_sceny_dovolena_on, R.drawable.w_scena_dovolena};
                case house:
                    return new int[]{R.drawable.w_sceny_dum_off, R.drawable.w_sceny_dum_on, R.drawable.w_scena_dum};
                case film:
                    return new int[]{R.drawable.w_sceny_film_off, R.drawable.w_sceny_film_on, R.drawable.w_scena_film};
                case summer:
                    return new int[]{R.drawable.w_sceny_letni_off, R.drawable.w_sceny_letni_on, R.drawable.w_scena_letni};
                case night:
                    return new int[]{R.drawable.w_sceny_noc_off, R.drawable.w_sceny_noc_on, R.drawable.w_scena_noc};
                case rest:
                    return new int[]{R.drawable.w_sceny_odpocinek_off, R.drawable.w_sceny_odpocinek_on, R.drawable.w_scena_odpocinek};
                case party:
                    return new int[]{R.drawable.w_sceny_party_off, R.drawable.w_sceny_party_on, R.drawable.w_scena_party};
                case romantic:
                    return new int[]{R.drawable.w_sceny_romantika_off, R.drawable.w_sceny_romantika_on, R.drawable.w_scena_romantika};
                case light:
                    return new int[]{R.drawable.w_sceny_svetlo_off, R.drawable.w_sceny_svetlo_on, R.drawable.w_scena_svetlo};
                case shutters:
                    return new int[]{R.drawable.w_sceny_zaluzie_off, R.drawable.w_sceny_zaluzie_on, R.drawable.w_scena_zaluzie};
                case winter:
                    return new int[]{R.drawable.w_sceny_zima_off, R.drawable.w_sceny_zima_on, R.drawable.w_scena_zima};
                default:
                    // Any SceneIcon without a case uses the *_obecne_* set, matching the
                    // universalType label from getSceneTypeName.
                    return new int[]{R.drawable.w_sceny_obecne_off, R.drawable.w_sceny_obecne_on, R.drawable.w_scena_obecne};
            }
        } else {
            // Reached when the white preference is off or when showNewDesign is true. Several
            // cases here drop the sceny_ prefix on indices 0 and 1 (for example dovolena_off),
            // while house, light and shutters keep it.
            switch (sceneIcon) {
                case holiday:
                    return new int[]{R.drawable.dovolena_off, R.drawable.dovolena_on, R.drawable.scena_dovolena};
                case house:
                    return new int[]{R.drawable.sceny_dum_off, R.drawable.sceny_dum_on, R.drawable.scena_dum};
                case film:
                    return new int[]{R.drawable.film_off, R.drawable.film_on, R.drawable.scena_film};
                case summer:
                    return new int[]{R.drawable.letni_off, R.drawable.letni_on, R.drawable.scena_letni};
                case night:
                    return new int[]{R.drawable.noc_off, R.drawable.noc_on, R.drawable.scena_noc};
                case rest:
                    return new int[]{R.drawable.odpocinek_off, R.drawable.odpocinek_on, R.drawable.scena_odpocinek};
                case party:
                    return new int[]{R.drawable.party_off, R.drawable.party_on, R.drawable.scena_party};
                case romantic:
                    return new int[]{R.drawable.romantika_off, R.drawable.romantika_on, R.drawable.scena_romantika};
                case light:
                    return new int[]{R.drawable.sceny_svetlo_off, R.drawable.sceny_svetlo_on, R.drawable.scena_svetlo};
                case shutters:
                    return new int[]{R.drawable.sceny_zaluzie_off, R.drawable.sceny_zaluzie_on, R.drawable.scena_zaluzie};
                case winter:
                    return new int[]{R.drawable.zima_off, R.drawable.zima_on, R.drawable.scena_zima};
                default:
                    return new int[]{R.drawable.obecne_off, R.drawable.obecne_on, R.drawable.scena_obecne};
            }
        }
    }

    /**
     * Only UpdateState.newest gets ic_elan_new; updated and every other state get ic_elan_exists.
     * A null state throws NullPointerException in the switch.
     */
    public static int getElanIconRes(UpdateState state) {
        switch (state) {
            case newest:
                return R.drawable.ic_elan_new;
            default:
                return R.drawable.ic_elan_exists;
        }
    }

    /**
     * Returns a different message id for updated, for newest and for all other states. This is
     * finer than getElanIconRes, which shows the same icon for updated as for the fallback states.
     */
    public static int getElanMessageRes(UpdateState state) {
        switch (state) {
            case updated:
                return R.string.elan_updated_elan;
            case newest:
                return R.string.elan_new_elan;
            default:
                return R.string.elan_already_saved;
        }
    }

    /**
     * Maps heat modes 1 to 4 to string ids, with 1 minimum, 2 attenuation, 3 normal and 4 comfort.
     * Any other mode, 0 included, returns 0.
     */
    public static int getHeatModeStringRes(int mode) {
        switch (mode) {
            case 1:
                return R.string.heat_mode_minimum;
            case 2:
                return R.string.heat_mode_attenuation;
            case 3:
                return R.string.heat_mode_normal;
            case 4:
                return R.string.heat_mode_comfort;
        }

        // 0 is not a valid Android resource id, so a caller must check for it before passing the
        // result to getString or setText.
        return 0;
    }

    /**
     * Picks the label for a heat/cool sensor parameter. temperatureOut, temperatureIn and combi
     * have their own strings and every other ParamType gets the generic
     * heat_cool_temperature_sensor label.
     */
    public static int getHeatCoolSensorRes(ParamType sensorType) {
        switch (sensorType) {
            case temperatureOut:
                return R.string.heat_cool_outdoor_temperature_sensor;
            case temperatureIn:
                return R.string.heat_cool_indoor_temperature_sensor;
            case combi:
                return R.string.heat_cool_temperature_combi;
            default:
                return R.string.heat_cool_temperature_sensor;
        }
    }


    /**
     * Converts density-independent pixels to whole pixels. It scales by densityDpi / 160, where
     * 160 dpi is Android's baseline density, and the int cast drops the fraction instead of
     * rounding.
     */
    public static int dpToPx(float dp, Context context) {
        // Example: 16 dp at densityDpi 480 is 16 * 3.0 = 48 px. 1.5 dp at 240 dpi is 2.25, which
        // truncates to 2. Small or negative dp values truncate toward zero, so 0.5 dp at 160 dpi
        // gives 0.
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Returns two ids for a device mode icon, and in every case both entries are the same
     * drawable. switch_type and any kind without a case get on_off_off_heat; the others reuse the
     * _on drawable of the matching device icon set.
     */
    public static int[] getDeviceModeIcons(DeviceKind deviceKind) {
        switch (deviceKind) {
            case switch_type:
                return new int[]{R.drawable.on_off_off_heat, R.drawable.on_off_off_heat};
            case shutters_type:
                return new int[]{R.drawable.zaluzie_on, R.drawable.zaluzie_on};
            case diming_type:
                return new int[]{R.drawable.stmivani_on, R.drawable.stmivani_on};
            case rgb:
                return new int[]{R.drawable.rgb_on, R.drawable.rgb_on};
            case white:
                return new int[]{R.drawable.svetlo_on, R.drawable.svetlo_on};
        }
        // Reached for switch_type's fallback partner: any DeviceKind without a case leaves the
        // switch and gets the switch_type icons here.
        return new int[]{R.drawable.on_off_off_heat, R.drawable.on_off_off_heat};
    }

    /**
     * Maps a mode id to a string id, and the numbering depends on the device kind. switch_type
     * counts from 0 (0 off, 1 on), while the other kinds count from 1. Unknown pairs return 0,
     * which is not a valid resource id, so callers must test for it.
     */
    public static int getDeviceModeStringRes(int modeId, DeviceKind deviceType) {
        // onOff is just a copy of modeId; every inner switch reads it, and no branch changes it.
        int onOff = modeId;
        switch (deviceType) {
            case switch_type:
                // For a switch, mode 0 is off and 1 is on. A mode of 2, valid for the other kinds,
                // returns 0 here.
                switch (onOff) {
                    case 0:
                        return R.string.device_mode_off;
                    case 1:
                        return R.string.device_mode_on;
                    default:
                        return 0;
                }
            case shutters_type:
                // Shutters have only up (1) and down (2), so mode 0 gives no string and returns 0.
                switch (onOff) {
                    case 1:
                        return R.string.device_mode_up;
                    case 2:
                        return R.string.device_mode_down;
                    default:
                        return 0;
                }
            case diming_type:
                // Dimming uses five steps. Example: mode 1 is device_mode_off, modes 2 to 4 are
                // device_mode_1 to device_mode_3, and mode 5 is device_mode_on.
                switch (onOff) {
                    case 1:
                        return R.string.device_mode_off;
                    case 2:
                        return R.string.device_mode_1;
                    case 3:
                        return R.string.device_mode_2;
                    case 4:
                        return R.string.device_mode_3;
                    case 5:
                        return R.string.device_mode_on;
                    default:
                        return 0;
                }
            // rgb and white share one mapping through the fall-through. Their mode 5 is
            // device_mode_4 where dimming uses device_mode_on, so the same id 5 shows different
            // text depending on the kind.
            case rgb:
            case white:
                switch (onOff) {
                    case 1:
                        return R.string.device_mode_off;
                    case 2:
                        return R.string.device_mode_1;
                    case 3:
                        return R.string.device_mode_2;
                    case 4:
                        return R.string.device_mode_3;
                    case 5:
                        return R.string.device_mode_4;
                    default:
                        return 0;
                }
            // Any DeviceKind without a case returns 0 for every modeId, the same as an unknown
            // mode in the branches above.
            default:
                return 0;
        }
    }
}
