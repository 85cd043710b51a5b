/*
 * Serializable holder pairing a username and password with an expiry timestamp.
 */
package app.device;

import java.io.Serializable;

public class Account implements Serializable {
    public String username;
    public String password;
    public long expiresAt;
}
