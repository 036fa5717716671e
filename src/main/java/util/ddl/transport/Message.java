package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.data.MessengerNotification;

/**
 * Message entity for messages from messenger endpoint.
 */
class Message implements MessengerNotification {

    /**
     * Message id.
     */
    private String messageId;
    /**
     * Message content.
     */
    private String content;
    /**
     * True if this message is the last of the set.
     */
    private boolean lastMessage;

    /**
     * Constructor.
     */
    private Message() {
    }

    /**
     * Factory method for making Message instance.
     *
     * @param messageId   of selected message
     * @param content     of selected message
     * @param lastMessage true if this message is the last of the set
     * @return new Message
     */
    static Message create(String messageId, String content, boolean lastMessage) throws NumberFormatException {
        Message message = new Message();
        message.messageId = messageId;
        message.content = content;
        message.lastMessage = lastMessage;

        return message;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getId() {
        return messageId;
    }

    @Override
    public boolean isLastMessage() {
        return lastMessage;
    }
}
