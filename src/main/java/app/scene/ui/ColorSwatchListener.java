/*
 * Click handler for a colour swatch: the clicked view's tag holds a hexadecimal colour string,
 * which is parsed and pushed into the RGB picker.
 */
package app.scene.ui;

import android.view.View;

import cz.dratemex.ihcmarf.view.SceneRgbPicker;

public class ColorSwatchListener implements View.OnClickListener {
    public final SceneAddFragment.ActionListAdapter adapter;
    public final SceneRgbPicker picker;

    public ColorSwatchListener(SceneAddFragment.ActionListAdapter actionlistadapter, SceneRgbPicker scenergbpicker) {
        adapter = actionlistadapter;
        picker = scenergbpicker;
    }

    @Override
    public void onClick(View view) {
        // Parsed in base 16, so a tag of "ff0000" gives 16711680; a tag that is not a String
        // throws ClassCastException, and invalid hex throws NumberFormatException at click time.
        picker.setColor(Integer.parseInt((String) view.getTag(), 16));
    }
}
