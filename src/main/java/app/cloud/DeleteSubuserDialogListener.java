/*
 * Dialog button listener that passes the holder's account to holder.adapter.fragment.addSubuser,
 * ignoring the dialog and the button index.
 */
package app.cloud;

import android.content.DialogInterface;

public class DeleteSubuserDialogListener implements DialogInterface.OnClickListener {
  public final AccountLongClickListener holder;

  public DeleteSubuserDialogListener(AccountLongClickListener accountLongClickListener) {
    holder = accountLongClickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    holder.adapter.fragment.addSubuser(holder.account);
  }
}
