// Replaces the chat client SDK: an image message.
package cn.wildfirechat.message;

public class ImageMessageContent extends MediaMessageContent {
    public ImageMessageContent() {
    }

    public ImageMessageContent(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public int getMessageContentType() {
        return 3;
    }

    @Override
    MessageContentMediaType mediaType() {
        return MessageContentMediaType.IMAGE;
    }
}
