/*
 * Handles a tapped link text on the login form. The data is compared, ignoring case, with the
 * terms-of-service and privacy-policy strings, and a match opens "tos.pdf" or "pp.pdf" through
 * TermsDocument. Null data or any other text does nothing, and the key is not examined.
 */
package app.ui;

import app.callback.ActionHandler;
import app.util.TermsDocument;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;

public class TermsLinkListener implements ActionHandler {
    public final ActivityAppLoginForm form;

    public TermsLinkListener(ActivityAppLoginForm form) {
        this.form = form;
    }


    @Override
    public void handleAction(ActionKey key, Object data) {
        if(data != null){
            // Non-null data must be a String, or the cast throws ClassCastException.
            String click = (String)data;
            if(click.equalsIgnoreCase(form.getString(R.string.termsOfService)))
                TermsDocument.INSTANCE.showTerms(form,"tos.pdf");
            if(click.equalsIgnoreCase(form.getString(R.string.privacyPolicy)))
                TermsDocument.INSTANCE.showTerms(form,"pp.pdf");
        }
    }

    @Override
    public void handleActions(ActionKey key, Object... data) {

    }


}
