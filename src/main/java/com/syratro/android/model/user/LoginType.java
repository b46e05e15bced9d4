/*
 * Login modes: AUTO plus the QQ and WEIXIN options.
 */
package com.syratro.android.model.user;

public enum LoginType {
    AUTO,
    QQ,
    WEIXIN
}
