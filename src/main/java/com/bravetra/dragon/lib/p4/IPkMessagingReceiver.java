/*
 * Callback through which a messaging layer hands over each raw byte message to its receiver.
 */
package com.bravetra.dragon.lib.p4;

public interface IPkMessagingReceiver {

	public void receiveMessage(byte[] message);

}
