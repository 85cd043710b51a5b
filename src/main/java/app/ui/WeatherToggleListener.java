package app.ui;

import android.view.View;
import android.widget.CheckedTextView;

import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class WeatherToggleListener implements View.OnClickListener {
    public final ActivityOthersSettings m_Obj;
    public final CheckedTextView m_CheckBox;

    public WeatherToggleListener(ActivityOthersSettings o, CheckedTextView box) {
        m_Obj = o;
        m_CheckBox = box;
    }

    @Override
    public void onClick(View v) {
        m_CheckBox.setChecked(!m_CheckBox.isChecked());
        Preferences.INSTANCE.writeBoolean(m_Obj.getString(R.string.enableWeather),
                m_CheckBox.isChecked());
    }
}
