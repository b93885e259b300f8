// Replaces the chat client SDK: a voice message.
package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessagePayload;

public class SoundMessageContent extends MediaMessageContent {
    private int duration;

    public SoundMessageContent() {
    }

    public SoundMessageContent(String localPath) {
        this.localPath = localPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int getMessageContentType() {
        return 2;
    }

    @Override
    MessageContentMediaType mediaType() {
        return MessageContentMediaType.VOICE;
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = super.encode();
        payload.content = String.valueOf(duration);
        return payload;
    }
}
