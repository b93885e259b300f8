// Replaces the chat client SDK: content with a media file, kept locally and on the server.
package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessagePayload;

public abstract class MediaMessageContent extends MessageContent {
    public String localPath;
    public String remoteUrl;

    abstract MessageContentMediaType mediaType();

    @Override
    public MessagePayload encode() {
        MessagePayload payload = super.encode();
        payload.localMediaPath = localPath;
        payload.remoteMediaUrl = remoteUrl;
        payload.mediaType = mediaType();
        return payload;
    }
}
