/*
 * Responds to a long press on an account row by building an AlertDialog for that account, with
 * delete, enable or disable, and back choices. Each choice gets a listener built from this object,
 * which can reach the account and, through adapter.fragment, the owning fragment.
 */
package app.cloud;

import android.view.View;

import android.support.v7.app.AlertDialog;

import app.device.StoredRecord;

import cz.dratemex.ihc_mairf_cloud.R;

public class AccountLongClickListener implements View.OnLongClickListener {

    public final StoredRecord account;
    public final AccountsFragment.AccountAdapter adapter;

    public AccountLongClickListener(AccountsFragment.AccountAdapter accountAdapter, StoredRecord user) {
        this.adapter = accountAdapter;
        this.account = user;
    }

    @Override
    public boolean onLongClick(View v) {

        // The dialog is only built when h() is non-null, since it is the builder's context. The
        // long press is consumed either way, because true is returned.
        if (adapter.fragment.h() != null) {
            //show confirm dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.h(), R.style.MaterialDialog);

            String msg = adapter.fragment.a(R.string.confirm_delete_cloud_account, account.title);
            builder.a(msg);
            builder.c(R.string.delete, new DeleteSubuserDialogListener(this));
            // The label depends on the account's current state: R.string.enable for a disabled
            // account and R.string.disable otherwise.
            builder.b(account.disabled ? R.string.enable : R.string.disable, new ToggleSubuserDialogListener(this));
            builder.a(R.string.back, new CancelDialogListener(this));
            builder.c();

        }

        return true;
    }
}
