// Stands in for the Android support library (class android.support.v7.app.AlertDialog), written from the
// app's calls. It is the framework's AlertDialog; its Builder keeps the settings and applies them to the
// dialog it creates. The short names are the ones the app calls (b = title, a = message, c/a/b with a
// listener = positive/negative/neutral button, b(View) = view, a() = create, c() = show).
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private final int theme;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
        private ListAdapter adapter;
        private DialogInterface.OnClickListener itemListener;
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /** The context themed with the dialog's theme, as Android's builder gives it. */
        public Context getContext() {
            return theme == 0 ? context : new android.view.ContextThemeWrapper(context, theme);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder b(CharSequence title) {
            return setTitle(title);
        }

        public Builder b(int titleId) {
            return setTitle(titleId);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder a(CharSequence message) {
            return setMessage(message);
        }

        public Builder a(int messageId) {
            return setMessage(messageId);
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder b(View view) {
            return setView(view);
        }

        private Builder button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            buttonTexts[index] = text;
            buttonListeners[index] = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder c(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public Builder c(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(1, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textId, listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(2, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getText(textId), listener);
        }

        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNeutralButton(text, listener);
        }

        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(textId, listener);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder a(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder a(DialogInterface.OnCancelListener listener) {
            return setOnCancelListener(listener);
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            this.adapter = adapter;
            itemListener = listener;
            return this;
        }

        public Builder a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            return setAdapter(adapter, listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // an adapter set before the items is the one shown, as in Android's dialog
            return setAdapter(adapter != null ? adapter : new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_1, items), listener);
        }

        public Builder a(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return setItems(items, listener);
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context, theme);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) {
                    dialog.setButton(which[i], buttonTexts[i], buttonListeners[i]);
                }
            }
            if (adapter != null) {
                ListView list = new ListView(context);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                        if (itemListener != null) {
                            itemListener.onClick(dialog, position);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            return dialog;
        }

        public AlertDialog a() {
            return create();
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public AlertDialog c() {
            return show();
        }
    }
}
