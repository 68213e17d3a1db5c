/*
 * Groups public string constants so other code can share the same identifier values by name.
 */
package com.dalrotix.sweettel.sipcore.engine;

public class PjUserActions {
    public static final String News="com.spinytel.videocall.newroster";
    public static final String MakeCall="com_kolpolok_makecall_tag";
    public static final String BundleCallingNumber="";
    public static final String DisconnectCall="com.spinytel.videocall.disconnectCall";
}
