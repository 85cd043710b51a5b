package app.widget;

import android.view.View;
import android.widget.CheckedTextView;

import cz.dratemex.ihcmarf.widget.ActivityWidgetSettings;

public class ChildCheckListener implements View.OnClickListener{

    public final ActivityWidgetSettings.SettingsAdapter adapter;
    public final CheckedTextView checkedText;
    public final int kind;
    public final int position;

    public ChildCheckListener(ActivityWidgetSettings.SettingsAdapter adapter, CheckedTextView checkedText, int kind, int position) {
        this.adapter = adapter;
        this.checkedText = checkedText;
        this.kind = kind;
        this.position = position;
    }

    public void onClick(View view) {

        checkedText.setChecked(!checkedText.isChecked());

        switch (kind){
            default:
                if(position < ActivityWidgetSettings.getChannelItems(adapter.settings).size()){
                    ActivityWidgetSettings.getChannelItems(adapter.settings).get(position).widgetUpdate = checkedText.isChecked();
                }else{
                    ActivityWidgetSettings.getDeviceItems(adapter.settings).get(position - ActivityWidgetSettings.getChannelItems(adapter.settings).size()).changed = checkedText.isChecked();

                }

                break;
            case 1:
                if(position < ActivityWidgetSettings.getZoneItems(adapter.settings).size()){
                    ActivityWidgetSettings.getZoneItems(adapter.settings).get(position).active = checkedText.isChecked();
                }else{
                    ActivityWidgetSettings.getSceneItems(adapter.settings).get(position - ActivityWidgetSettings.getZoneItems(adapter.settings).size()).visible = checkedText.isChecked();
                }

                break;
        }

    }
}
