// Stand-in for liblinphone's LinphoneCoreException: a SIP operation failed.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
