/*
 * Callback that receives the text of a received message.
 */
package com.dalrotix.sweettel.main.listener;

public interface SmsListener {

    void messageReceived(String messageText);

}
