// Replaces the chat client SDK: a message content in the form that is stored and sent.
package cn.wildfirechat.message.core;

import cn.wildfirechat.message.MessageContentMediaType;

import java.util.List;

public class MessagePayload {
    public int contentType;
    public String searchableContent;
    public String pushContent;
    public String content;
    public byte[] binaryContent;
    public String localContent;
    public int mentionedType;
    public List<String> mentionedTargets;
    public MessageContentMediaType mediaType;
    public String remoteMediaUrl;
    public String localMediaPath;
}
