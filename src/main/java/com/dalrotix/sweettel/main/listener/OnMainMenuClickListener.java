/*
 * Main popup menu actions; SigninFragment casts its host activity to this type.
 */
package com.dalrotix.sweettel.main.listener;

public interface OnMainMenuClickListener {

    void showPrivacyPolicy();

    void quitApp();

    void downloadPointers();

    void showAboutUs();

}
