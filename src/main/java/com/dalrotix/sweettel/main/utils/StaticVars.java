/*
 * Holds one mutable string, starting empty, shared across the process through a static field.
 */
package com.dalrotix.sweettel.main.utils;

public class StaticVars {
    public static String carryNum = "";
}
