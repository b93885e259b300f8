// Replaces the chat client SDK: the unread messages of one or more conversations.
package cn.wildfirechat.model;

public class UnreadCount {
    public int unread;
    public int unreadMention;
    public int unreadMentionAll;
}
