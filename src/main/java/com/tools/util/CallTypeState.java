/*
 * One static, process-wide call type that starts as incoming and is read and written in place.
 */
package com.tools.util;

import android.provider.CallLog;

/**
 * The call list WhatsappToContactActivity shows: incoming or outgoing calls.
 */
public class CallTypeState {
    public static int callType = CallLog.Calls.INCOMING_TYPE;
}
