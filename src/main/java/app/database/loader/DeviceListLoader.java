/*
 * A DeviceLoader subclass that only supplies the projection. The context and payload pass
 * unchanged to the parent constructor, and getProjection names the twelve device columns the
 * loader requests, among them _id, state, oldState, isCloud and elan_mac.
 */
package app.database.loader;

import android.content.Context;

import app.database.DeviceLoader;

public class DeviceListLoader extends DeviceLoader {

    public DeviceListLoader(Context context, String payload) {
        super(context, payload);
    }

    @Override
    public String[] getProjection() {
        return new String[] {
                "name",
                "type",
                "server_id",
                "product_type",
                "address",
                "state",
                "actions",
                "_id",
                "oldState",
                "primaryActions",
                "isCloud",
                "elan_mac"
        };
    }
}
