/*
 * Dialog button handler on the room screen that exits the application through
 * ExitActivity.exitApplication, whichever button index was pressed.
 */
package app.ui;

import cz.dratemex.ihcmarf.activity.ActivityRoomMain;
import cz.dratemex.ihcmarf.activity.ExitActivity;

public class RoomExitDialogListener implements android.content.DialogInterface.OnClickListener {

    public final ActivityRoomMain main;

    public RoomExitDialogListener(ActivityRoomMain amr) {
        main = amr;
    }

    @Override
    public void onClick(android.content.DialogInterface dialogInterface, int i) {
        ExitActivity.exitApplication(main);
    }
}
