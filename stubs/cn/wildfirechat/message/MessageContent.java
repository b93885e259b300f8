// Replaces the chat client SDK: what a message carries.
package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessagePayload;

public abstract class MessageContent {
    public String extra;

    /** 0 unknown, 1 text, 2 voice, 3 image. */
    public abstract int getMessageContentType();

    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        payload.contentType = getMessageContentType();
        return payload;
    }
}
