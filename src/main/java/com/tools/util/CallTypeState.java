package com.tools.util;

/**
 * The call list WhatsappToContactActivity shows: 1 incoming, 2 outgoing.
 */
public class CallTypeState {
    public static int callType = 1;
}
