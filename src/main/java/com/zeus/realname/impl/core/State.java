/*
 * States for realNameCertificationReport, sent as 1 for ONLINE, otherwise 0.
 */
package com.zeus.realname.impl.core;

public enum State {

    ONLINE,

    OFFLINE
}
