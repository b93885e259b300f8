// Replaces the chat client SDK: content of a type this client does not know.
package cn.wildfirechat.message;

public class UnknownMessageContent extends MessageContent {
    @Override
    public int getMessageContentType() {
        return 0;
    }
}
