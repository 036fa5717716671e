/*
 * Messenger notification with its content, its id, and a flag marking the last message.
 */
package com.gemalto.ddl.sdk.driver.data;

/**
 * A notification received from the messenger service.
 */
public interface MessengerNotification {
    String getContent();

    String getId();

    boolean isLastMessage();
}
