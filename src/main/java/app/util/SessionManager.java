/*
 * Holds at most one ProgressDialogFragment at a time, in a process-wide enum singleton. Each start
 * method calls ja on any current fragment and drops it, builds a new one with its own factory,
 * then calls a with the fragment manager and tag. stopSession calls ja on the current fragment and
 * catches IllegalStateException.
 */
package app.util;

import app.picker.ProgressDialogFragment;

public enum SessionManager {
    INSTANCE;
    public ProgressDialogFragment session;

    public void startSession(int messageId, android.support.v4.app.FragmentManager fragmentManager, String tag) {
        if(session != null) {
            session.ja();
            session = null;
        }
        session = ProgressDialogFragment.newMessageInstance(messageId);
        this.session.a(fragmentManager, tag);
    }

    public void startSessionWithFlag(int messageId, android.support.v4.app.FragmentManager fragmentManager, String tag, boolean flag) {
        if(session != null) {
            session.ja();
            session = null;
        }
        session = ProgressDialogFragment.newInstanceNoCancel(messageId, flag);
        session.a(fragmentManager, tag);
    }

    public void startSessionWithFlags(int messageId, android.support.v4.app.FragmentManager fragmentManager, String tag, boolean firstFlag, boolean secondFlag) {
        if(session != null) {
            session.ja();
            session = null;
        }
        session = ProgressDialogFragment.newInstanceWithOptions(messageId, firstFlag, secondFlag);
        session.a(fragmentManager, tag);
    }

    /**
     * session is not cleared here, so the next start method calls ja on this same fragment again.
     * Unlike stopSession, the start methods do not catch that call's IllegalStateException.
     */
    public void stopSession() {
        try {
            if (session != null)
                this.session.ja();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
