/*
 * Shows a wait dialog whose message comes from a string resource id and whose cancel behaviour is
 * set by flags. Each static factory stores the id and its flags in a Bundle under fixed keys and
 * hands it to m. n later reads those keys back through m(), builds an AppCompatDialog with the
 * custom progress layout and applies the flags, using defaults for any key a factory did not set.
 */
package app.picker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialog;

import cz.dratemex.ihc_mairf_cloud.R;

public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstanceNoCancel(int msgId, boolean canceledOnTouchOutside) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle b = new Bundle();


        b.putInt("msg",
                msgId);
        // The flag is stored under noCancel, but n uses it only as the fallback for cancel on
        // touch outside, never for setCancelable.
        b.putBoolean("noCancel",
                canceledOnTouchOutside);
        frag.m(b);


        return frag;
    }

    public static ProgressDialogFragment newMessageInstance(int msgId) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle b = new Bundle();
        b.putInt("msg", msgId);
        frag.m(b);
        return frag;
    }

    public static ProgressDialogFragment newInstanceWithOptions(int msgId, boolean setCanceledOnTouchOutside, boolean setCancelable) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle b = new Bundle();
        b.putInt("msg", msgId);
        b.putBoolean("setCanceledOnTouchOutside", setCanceledOnTouchOutside);
        b.putBoolean("setCancelable", setCancelable);
        frag.m(b);
        return frag;
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        super.n(savedInstanceState);
        Dialog dialog = new AppCompatDialog(h());
        dialog.setContentView(R.layout.custom_progress_dialog);
        // A missing key means not cancelable, so dialogs from newInstanceNoCancel and
        // newMessageInstance cannot be dismissed with the back key.
        dialog.setCancelable(m().getBoolean("setCancelable", false));
        dialog.setTitle(R.string.waitPls);

        int msgId = m().getInt("msg");
        TextView tv = (TextView) dialog.findViewById(R.id.msg);

        tv.setText(
                a(msgId));
        // Two-level default: the setCanceledOnTouchOutside key wins, else noCancel, else true. So
        // newMessageInstance gets true and newInstanceNoCancel(id, false) gets false.
        dialog.setCanceledOnTouchOutside(m().getBoolean("setCanceledOnTouchOutside", m().getBoolean("noCancel", true)));
        return dialog;
    }

    @Override
    public void a(FragmentManager fm, String tag) {
        FragmentTransaction ft = fm.a();
        ft.a(this, tag);
        // An IllegalStateException from the transaction call is printed and swallowed, so a
        // returns normally instead of throwing.
        try {
            ft.b();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
