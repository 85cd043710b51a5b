/*
 * Dialog click handler that asks the owning fragment to set the long-pressed subuser to the
 * opposite of its current disabled state. The button index is not checked.
 */
package app.cloud;

import android.content.DialogInterface;

import app.device.StoredRecord;

public class ToggleSubuserDialogListener implements DialogInterface.OnClickListener {
  public final AccountLongClickListener holder;

  public ToggleSubuserDialogListener(AccountLongClickListener accountLongClickListener) {
    holder = accountLongClickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    AccountsFragment fragment = holder.adapter.fragment;
    StoredRecord subuser = holder.account;
    // Passes the inverse of the current flag, so a subuser whose disabled flag is true is sent
    // false.
    fragment.setSubuserDisabled(subuser, !subuser.disabled);
  }
}
