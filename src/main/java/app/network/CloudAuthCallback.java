/*
 * Reacts to the result of a cloud login started for an SslRetryErrorListener. On success it
 * replaces the token in the stored URL with the freshly saved one and resends. On refresh or
 * selection it reports failure with a null error, to the owner's error listener if one is set,
 * otherwise to the owner's client.
 */
package app.network;

import app.callback.ItemCallback;
import app.device.Device2;
import app.util.Preferences;

/** Callback, ktery po prihlaseni odesle opetovne HTTP pozadavek
 * s ulozenym jwt **/
public class CloudAuthCallback implements ItemCallback {
    public final SslRetryErrorListener owner;


    public CloudAuthCallback(SslRetryErrorListener owner){
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        if(owner.errorListener!=null){
            owner.errorListener.onErrorResponse(null);
        }else{
            owner.owner.onErrorResponse(null);
        }
    }

    @Override
    public void onItemSelected(Device2 item) {
        if(owner.errorListener!=null){
            owner.errorListener.onErrorResponse(null);
        }else{
            owner.owner.onErrorResponse(null);
        }
    }

    @Override
    public void onItemChanged(Device2 item) {
        // The +4 skips past "jwt=", so everything after its last occurrence is replaced. For
        // example, "a?jwt=old" becomes "a?jwt=" followed by the stored CLOUD_AUTHKEY value.
        int lastJwt = owner.url.lastIndexOf("jwt=")+4;
        String url = owner.url.substring(0,lastJwt) + Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
        owner.owner.sendRequest(owner.method,url,owner.body,owner.listener, owner.errorListener);
    }


}
