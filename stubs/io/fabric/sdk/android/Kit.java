// Stand-in for Fabric's Kit: a part of the Fabric service (Crashlytics, Answers).
package io.fabric.sdk.android;

public abstract class Kit {
}
