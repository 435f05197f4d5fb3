/*
 * Plain stand-in for the Facebook SDK 3 sign-in service: the session states that the app reads.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
