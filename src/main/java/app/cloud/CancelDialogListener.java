/*
 * Dialog button listener with an empty onClick; the AccountLongClickListener it holds is never
 * read.
 */
package app.cloud;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {
  public final AccountLongClickListener holder;

  public CancelDialogListener(AccountLongClickListener accountLongClickListener) {
    holder = accountLongClickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

  }
}
