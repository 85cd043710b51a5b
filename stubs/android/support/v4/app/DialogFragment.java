// Stands in for the Android support library (class android.support.v4.app.DialogFragment), written from the
// app's calls. A fragment that shows its view in a dialog, as the framework's DialogFragment does.
package android.support.v4.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_NO_TITLE = 1;

    private Dialog dialog;
    private int style = STYLE_NORMAL;
    private int theme;
    private boolean cancelable = true;
    private boolean showsDialog = true;
    private boolean viewDestroyed;
    private boolean dismissed;

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void setStyle(int style, int theme) {
        this.style = style;
        if (theme != 0) {
            this.theme = theme;
        }
    }

    public void a(int style, int theme) {
        setStyle(style, theme);
    }

    public int getTheme() {
        return theme;
    }

    public int la() {
        return getTheme();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public Dialog ka() {
        return getDialog();
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void k(boolean cancelable) {
        setCancelable(cancelable);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void dismiss() {
        dismissInternal(false);
    }

    public void ia() {
        dismiss();
    }

    public void dismissAllowingStateLoss() {
        dismissInternal(true);
    }

    public void ja() {
        dismissAllowingStateLoss();
    }

    private void dismissInternal(boolean allowStateLoss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        viewDestroyed = true;
        if (getFragmentManager() != null) {
            android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction().remove(this);
            if (allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return n(savedInstanceState);
    }

    public Dialog n(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!viewDestroyed) {
            dismissInternal(true);
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        showsDialog = getId() == 0;
        dismissed = false;
        viewDestroyed = false;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        if (!showsDialog) {
            return super.onGetLayoutInflater(savedInstanceState);
        }
        dialog = onCreateDialog(savedInstanceState);
        if (dialog == null) {
            return super.onGetLayoutInflater(savedInstanceState);
        }
        if (style == STYLE_NO_TITLE) {
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        return (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!showsDialog || dialog == null) {
            return;
        }
        View view = getView();
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setOwnerActivity(getActivity());
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void V() {
        super.V();
        if (dialog != null) {
            viewDestroyed = false;
            dialog.show();
        }
    }

    @Override
    public void W() {
        super.W();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            viewDestroyed = true;
            dialog.dismiss();
            dialog = null;
        }
    }
}
