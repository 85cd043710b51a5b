/*
 * Dialog button handler that copies the text typed into an EditText into the label of a Device2,
 * saves the device through ElanDao, and then calls showEnergyList on the host
 * ActivityEnergySettings. An empty field leaves the device unchanged and shows a short nameError
 * toast.
 */
package app.energy.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import app.database.ElanDao;
import app.device.Device2;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

public class ElanNameDialogListener implements DialogInterface.OnClickListener {
    public final ElanSearchFragment fragment;
    public final EditText text;
    public final Device2 elan;

    public ElanNameDialogListener(ElanSearchFragment fragment, EditText text, Device2 elan) {
        this.fragment = fragment;
        this.text = text;
        this.elan = elan;
    }

    @Override
    public void onClick(DialogInterface dialogChooser, int which) {
        // The empty check comes before any change, so this path never saves a blank label.
        if (!TextUtils.isEmpty(text.getText())) {
            elan.label = text.getText().toString();
            ElanDao.save(elan);
            ((ActivityEnergySettings) fragment.h()).showEnergyList();
        } else
            Toast.makeText(fragment.h(), R.string.nameError, Toast.LENGTH_SHORT).show();
    }
}
