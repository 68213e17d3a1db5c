package com.dalrotix.sweettel.sipcore.service;

/**
 * Marks the UI listener types that Application keeps a registry of.
 */
public interface OnBaseListener {
}
