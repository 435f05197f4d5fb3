/*
 * Plain stand-in for the Facebook SDK 3 sign-in service (Session): no Facebook is reached. Opening a session
 * makes an access token here and tells the callback; closing it clears the token.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;
import java.util.UUID;

public class Session implements Serializable {

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** The session that the bundle holds, or null. */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
        return (Session) bundle.getSerializable(Session.class.getName());
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Opens at once with a random token and tells the callback straight away, ignoring
     * allowLoginUI and the context; the real SDK signs in through Facebook and reports the new
     * state later.
     */
    public static Session openActiveSession(Context context, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        setActiveSession(session);
        session.open(callback);
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        open(openRequest.callback);
    }

    private void open(StatusCallback callback) {
        accessToken = UUID.randomUUID().toString();
        state = SessionState.OPENED;
        if (callback != null) {
            callback.call(this, state, null);
        }
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        state = SessionState.CLOSED;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The application id is dropped here, unlike the real SDK's Builder, which keeps it for
         * the session.
         */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Context context) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
