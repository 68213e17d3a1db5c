/*
 * Stand-in for the pjsua2 binding (the native pjsip library cannot load here): only the members
 * the app calls, with SIP done by JAIN-SIP on this machine. See the README.
 */
package org.pjsip.pjsua2;

/** The sound device is a stand-in: connecting and level changes carry no audio. */
public class AudioMedia extends Media {

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    public void startTransmit(AudioMedia sink) {
    }

    public void adjustTxLevel(float level) {
    }

    public void adjustRxLevel(float level) {
    }
}
