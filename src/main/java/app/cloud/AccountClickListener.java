package app.cloud;

import android.view.View;

public class AccountClickListener implements View.OnClickListener {

    public final AccountsFragment.AccountAdapter adapter;

    public AccountClickListener(AccountsFragment.AccountAdapter accountAdapter) {
        adapter = accountAdapter;
    }

    @Override
    public void onClick(View v) {
        // a plain click on an account does nothing
    }
}
