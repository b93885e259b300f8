// Replaces the chat client SDK: the chat client, keeping everything in memory in this process,
// where it stands for the local store and the IM server at once.
package cn.wildfirechat.remote;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.wildfirechat.client.NotInitializedExecption;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.model.UnreadCount;
import cn.wildfirechat.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class ChatManager {
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_UNCONNECTED = -1;
    public static final int STATUS_LOGOUT = -2;
    public static final int STATUS_TOKEN_INCORRECT = -5;
    /** Error code for an empty target or id. */
    private static final int ERROR_INVALID_PARAMETER = 400;
    /** Error code for leaving a chat room that was not joined. */
    private static final int ERROR_NOT_JOINED = 404;

    private static ChatManager instance;

    private final Application application;
    private final String serverUrl;
    private boolean logging;
    private int connectionStatus = STATUS_UNCONNECTED;
    private String userId;
    private long lastMessageId;
    /** All messages, oldest (lowest messageId) first. */
    private final Map<Long, Message> messages = new LinkedHashMap<>();
    private final Map<Conversation, ConversationInfo> conversations = new LinkedHashMap<>();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final Set<String> chatRooms = new HashSet<>();
    private final Set<String> channels = new HashSet<>();
    private final List<OnReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<>();
    /**
     * Nothing here ever recalls a message, so these listeners are never called.
     */
    private final List<OnRecallMessageListener> recallListeners = new CopyOnWriteArrayList<>();
    private final List<OnConnectionStatusChangeListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<OnUserInfoUpdateListener> userInfoListeners = new CopyOnWriteArrayList<>();

    private ChatManager(Application application, String serverUrl) {
        this.application = application;
        this.serverUrl = serverUrl;
    }

    public static synchronized void init(Application application, String serverUrl) {
        instance = new ChatManager(application, serverUrl);
    }

    public static synchronized ChatManager Instance() throws NotInitializedExecption {
        if (instance == null) {
            throw new NotInitializedExecption();
        }
        return instance;
    }

    public void startLog() {
        logging = true;
    }

    public void stopLog() {
        logging = false;
    }

    private void log(String text) {
        if (logging) {
            Log.d("ChatManager", text);
        }
    }

    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.remove(listener);
    }

    public void addRecallMessageListener(OnRecallMessageListener listener) {
        recallListeners.add(listener);
    }

    public void removeRecallMessageListener(OnRecallMessageListener listener) {
        recallListeners.remove(listener);
    }

    public void addConnectionChangeListener(OnConnectionStatusChangeListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionChangeListener(OnConnectionStatusChangeListener listener) {
        connectionListeners.remove(listener);
    }

    public void addUserInfoUpdateListener(OnUserInfoUpdateListener listener) {
        userInfoListeners.add(listener);
    }

    public void removeUserInfoUpdateListener(OnUserInfoUpdateListener listener) {
        userInfoListeners.remove(listener);
    }

    /** One id for this install, kept in the app's preferences. */
    public synchronized String getClientId() {
        SharedPreferences preferences = application.getSharedPreferences("wildfirechat", 0);
        String clientId = preferences.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString("client_id", clientId).commit();
        }
        return clientId;
    }

    /**
     * No server is contacted here: any non-empty id and token count as valid, and listeners hear
     * CONNECTING and then CONNECTED before this returns. The real client learns from the server
     * whether the token is good and reports the status later.
     */
    public synchronized boolean connect(String userId, String token) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            setConnectionStatus(STATUS_TOKEN_INCORRECT);
            return false;
        }
        this.userId = userId;
        log("connect " + userId + " to " + serverUrl);
        setConnectionStatus(STATUS_CONNECTING);
        setConnectionStatus(STATUS_CONNECTED);
        return true;
    }

    public synchronized int getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * disablePush is ignored here, while the real client uses it to stop push for this device;
     * clearSession empties every in-memory collection and reports LOGOUT instead of UNCONNECTED.
     */
    public synchronized void disconnect(boolean disablePush, boolean clearSession) {
        userId = null;
        if (clearSession) {
            messages.clear();
            conversations.clear();
            users.clear();
            chatRooms.clear();
            channels.clear();
        }
        setConnectionStatus(clearSession ? STATUS_LOGOUT : STATUS_UNCONNECTED);
    }

    private void setConnectionStatus(int status) {
        if (status != connectionStatus) {
            connectionStatus = status;
            log("connection status " + status);
            for (OnConnectionStatusChangeListener listener : connectionListeners) {
                listener.onConnectionStatusChange(status);
            }
        }
    }

    public Message insertMessage(Conversation conversation, String sender, MessageContent content, MessageStatus status, boolean notify, long serverTime) {
        Message message = new Message();
        synchronized (this) {
            message.messageId = ++lastMessageId;
            message.conversation = conversation;
            message.sender = sender;
            message.content = content;
            message.status = status;
            message.serverTime = serverTime;
            message.direction = sender != null && sender.equals(userId) ? MessageDirection.Send : MessageDirection.Receive;
            messages.put(message.messageId, message);
            record(conversation);
            log("insert message " + message.messageId);
        }
        if (notify) {
            for (OnReceiveMessageListener listener : receiveListeners) {
                listener.onReceiveMessage(Collections.singletonList(message), false);
            }
        }
        return message;
    }

    public synchronized Message getMessage(long messageId) {
        return messages.get(messageId);
    }

    public synchronized Message getMessageByUid(long messageUid) {
        for (Message message : messages.values()) {
            if (messageUid != 0 && message.messageUid == messageUid) {
                return message;
            }
        }
        return null;
    }

    public synchronized boolean updateMessage(long messageId, MessageStatus status) {
        Message message = messages.get(messageId);
        if (message != null) {
            message.status = status;
        }
        return message != null;
    }

    /** Records the uid and time that the server gave a message. */
    public synchronized boolean updateMessageUid(long messageId, long messageUid, long serverTime) {
        Message message = messages.get(messageId);
        if (message != null) {
            message.messageUid = messageUid;
            message.serverTime = serverTime;
        }
        return message != null;
    }

    public synchronized boolean deleteMessage(Message message) {
        return messages.remove(message.messageId) != null;
    }

    public synchronized void setMediaMessagePlayed(long messageId) {
        updateMessage(messageId, MessageStatus.Played);
    }

    private List<Message> messagesOf(Conversation conversation) {
        return messages.values().stream()
                .filter(message -> message.conversation.equals(conversation))
                .collect(Collectors.toList());
    }

    public void getMessages(Conversation conversation, long fromIndex, boolean before, int count, String withUser, GetMessageCallback callback) {
        if (TextUtils.isEmpty(conversation.target)) {
            callback.onFail(ERROR_INVALID_PARAMETER);
            return;
        }
        List<Message> found;
        synchronized (this) {
            found = messagesOf(conversation).stream()
                    .filter(message -> before ? fromIndex == 0 || message.messageId < fromIndex : message.messageId > fromIndex)
                    .filter(message -> TextUtils.isEmpty(withUser) || withUser.equals(message.sender)
                            || message.toUsers != null && Arrays.asList(message.toUsers).contains(withUser))
                    .collect(Collectors.toList());
        }
        int more = Math.max(0, found.size() - count);
        callback.onSuccess(before ? found.subList(more, found.size()) : found.subList(0, found.size() - more), more > 0);
    }

    /**
     * No server is asked: stored messages that have a non-zero uid stand in for the server's. They
     * are sorted by uid and cut to the newest count, and onFail is never called.
     */
    public void getRemoteMessages(Conversation conversation, List<Integer> contentTypes, long beforeMessageUid, int count, GetRemoteMessageCallback callback) {
        List<Message> found;
        synchronized (this) {
            found = messagesOf(conversation).stream()
                    .filter(message -> message.messageUid != 0 && (beforeMessageUid == 0 || message.messageUid < beforeMessageUid))
                    .filter(message -> contentTypes == null || contentTypes.contains(message.content.getMessageContentType()))
                    .sorted(Comparator.comparingLong(message -> message.messageUid))
                    .collect(Collectors.toList());
        }
        callback.onSuccess(found.subList(Math.max(0, found.size() - count), found.size()));
    }

    private ConversationInfo record(Conversation conversation) {
        return conversations.computeIfAbsent(conversation, key -> {
            ConversationInfo info = new ConversationInfo();
            info.conversation = key;
            return info;
        });
    }

    /** Fills in the last message and unread counts from the stored messages. */
    private ConversationInfo withMessages(ConversationInfo info) {
        List<Message> list = messagesOf(info.conversation);
        info.lastMessage = list.isEmpty() ? null : list.get(list.size() - 1);
        info.timestamp = info.lastMessage == null ? 0 : info.lastMessage.serverTime;
        info.unreadCount = getUnreadCount(info.conversation);
        return info;
    }

    public synchronized List<ConversationInfo> getConversationList(List<Conversation.ConversationType> types, List<Integer> lines) {
        return conversations.values().stream()
                .filter(info -> types.contains(info.conversation.type) && lines.contains(info.conversation.line))
                .map(this::withMessages)
                .sorted(Comparator.comparing((ConversationInfo info) -> !info.isTop)
                        .thenComparing(info -> -info.timestamp))
                .collect(Collectors.toList());
    }

    public synchronized ConversationInfo getConversation(Conversation conversation) {
        ConversationInfo info = conversations.get(conversation);
        if (info == null) {
            info = new ConversationInfo();
            info.conversation = conversation;
        }
        return withMessages(info);
    }

    public synchronized void removeConversation(Conversation conversation, boolean clearMessage) {
        conversations.remove(conversation);
        if (clearMessage) {
            messages.values().removeIf(message -> message.conversation.equals(conversation));
        }
    }

    public synchronized void setConversationTop(Conversation conversation, boolean top) {
        record(conversation).isTop = top;
    }

    public synchronized void setConversationSilent(Conversation conversation, boolean silent) {
        record(conversation).isSilent = silent;
    }

    private static boolean isUnread(Message message) {
        return message.direction == MessageDirection.Receive && (message.status == MessageStatus.Unread
                || message.status == MessageStatus.Mentioned || message.status == MessageStatus.AllMentioned);
    }

    public synchronized UnreadCount getUnreadCount(Conversation conversation) {
        UnreadCount count = new UnreadCount();
        for (Message message : messagesOf(conversation)) {
            if (isUnread(message)) {
                count.unread++;
                count.unreadMention += message.status == MessageStatus.Mentioned ? 1 : 0;
                count.unreadMentionAll += message.status == MessageStatus.AllMentioned ? 1 : 0;
            }
        }
        return count;
    }

    public synchronized UnreadCount getUnreadCountEx(List<Conversation.ConversationType> types, List<Integer> lines) {
        UnreadCount total = new UnreadCount();
        for (ConversationInfo info : getConversationList(types, lines)) {
            total.unread += info.unreadCount.unread;
            total.unreadMention += info.unreadCount.unreadMention;
            total.unreadMentionAll += info.unreadCount.unreadMentionAll;
        }
        return total;
    }

    private static void markRead(Collection<Message> list) {
        for (Message message : list) {
            if (isUnread(message)) {
                message.status = MessageStatus.Readed;
            }
        }
    }

    public synchronized void clearUnreadStatus(Conversation conversation) {
        markRead(messagesOf(conversation));
    }

    public synchronized void clearAllUnreadStatus() {
        markRead(messages.values());
    }

    /**
     * The callback runs on the caller's thread before this returns, with no server round trip;
     * quitChatRoom and listenChannel answer the same way.
     */
    public void joinChatRoom(String chatRoomId, GeneralCallback callback) {
        if (TextUtils.isEmpty(chatRoomId)) {
            callback.onFail(ERROR_INVALID_PARAMETER);
            return;
        }
        synchronized (this) {
            chatRooms.add(chatRoomId);
        }
        callback.onSuccess();
    }

    public void quitChatRoom(String chatRoomId, GeneralCallback callback) {
        boolean joined;
        synchronized (this) {
            joined = chatRooms.remove(chatRoomId);
        }
        if (joined) {
            callback.onSuccess();
        } else {
            callback.onFail(TextUtils.isEmpty(chatRoomId) ? ERROR_INVALID_PARAMETER : ERROR_NOT_JOINED);
        }
    }

    public void listenChannel(String channelId, boolean listen, GeneralCallback callback) {
        if (TextUtils.isEmpty(channelId)) {
            callback.onFail(ERROR_INVALID_PARAMETER);
            return;
        }
        synchronized (this) {
            if (listen) {
                channels.add(channelId);
            } else {
                channels.remove(channelId);
            }
        }
        callback.onSuccess();
    }

    public UserInfo getUserInfo(String userId, boolean refresh) {
        UserInfo userInfo;
        synchronized (this) {
            userInfo = users.computeIfAbsent(userId, uid -> {
                UserInfo info = new UserInfo();
                info.uid = uid;
                info.name = uid;
                info.displayName = uid;
                return info;
            });
        }
        if (refresh) {
            for (OnUserInfoUpdateListener listener : userInfoListeners) {
                listener.onUserInfoUpdate(Collections.singletonList(userInfo));
            }
        }
        return userInfo;
    }

    /**
     * groupId is ignored, so groupAlias is never filled in.
     */
    public List<UserInfo> getUserInfos(List<String> userIds, String groupId) {
        List<UserInfo> userInfos = new ArrayList<>();
        for (String uid : userIds) {
            userInfos.add(getUserInfo(uid, false));
        }
        return userInfos;
    }
}
