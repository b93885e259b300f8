package com.elsavel.quanquan.WildfirechatBridge;

import android.util.Base64;

import cn.wildfirechat.message.ImageMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.SoundMessageContent;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.UnknownMessageContent;
import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.model.UnreadCount;
import cn.wildfirechat.model.UserInfo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between Wildfire chat models and React Native maps and arrays; the key names used here
 * are the contract with the JavaScript side.
 */
public class WildfirechatHelper {
    public static WritableMap conversationToMap(Conversation conversation) {
        WritableMap conversationMap = Arguments.createMap();
        // Conversation must not be null; its type travels as an integer and is read back through
        // Conversation.ConversationType.type().
        conversationMap.putString("target", conversation.target);
        conversationMap.putInt("line", conversation.line);
        conversationMap.putInt("type", conversation.type.getValue());
        return conversationMap;
    }

    public static Conversation mapToConversation(ReadableMap mediaMap) {
        // Expects "type", "target" and "line" keys; getInt on a missing key throws.
        return new Conversation(Conversation.ConversationType.type(mediaMap.getInt("type")), mediaMap.getString("target"), mediaMap.getInt("line"));
    }

    /**
     * Input must not be null, unlike stringsToList, which returns an empty list for null.
     */
    public static List<Conversation.ConversationType> typesToList(ReadableArray mediaArray) {
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (int i = 0; i < mediaArray.size(); i++) {
            types.add(Conversation.ConversationType.type(mediaArray.getInt(i)));
        }
        return types;
    }

    public static List<Integer> linesToList(ReadableArray mediaArray) {
        List<Integer> lines = new ArrayList<>();
        for (int i = 0; i < mediaArray.size(); i++) {
            lines.add(mediaArray.getInt(i));
        }
        return lines;
    }

    public static List<String> stringsToList(ReadableArray mediaArray) {
        List<String> lines = new ArrayList<>();
        if (mediaArray != null) {
            for (int i = 0; i < mediaArray.size(); i++) {
                lines.add(mediaArray.getString(i));
            }
        }
        return lines;
    }

    /**
     * Null yields an empty array, whereas the ReadableArray overload below returns null for null
     * input.
     */
    public static WritableArray listToString(List<String> mediaArray) {
        WritableArray lines = Arguments.createArray();
        if (mediaArray != null) {
            for (String item : mediaArray) {
                lines.pushString(item);
            }
        }
        return lines;
    }

    /**
     * Returns null, not an empty array, when the input is null.
     */
    public static String[] listToString(ReadableArray mediaArray) {
        if (mediaArray != null) {
            String[] lines = new String[mediaArray.size()];
            for (int i = 0; i < mediaArray.size(); i++) {
                lines[i] = mediaArray.getString(i);
            }
            return lines;
        }
        return null;
    }

    public static WritableMap messagePayload2Map(MessagePayload payload) {
        WritableMap map = Arguments.createMap();
        if (payload != null) {
            map.putString("searchableContent", payload.searchableContent);
            map.putString("pushContent", payload.pushContent);
            map.putInt("mentionedType", payload.mentionedType);
            map.putArray("mentionedTargets", listToString(payload.mentionedTargets));
            map.putInt("contentType", payload.contentType);
            map.putString("content", payload.content);
            map.putString("localContent", payload.localContent);
            map.putString("remoteMediaUrl", payload.remoteMediaUrl);
            // Media path and type are added only when present, so JavaScript sees the key absent
            // rather than null.
            if (payload.localMediaPath != null) {
                map.putString("localMediaPath", payload.localMediaPath);
            }
            if (payload.mediaType != null) {
                map.putInt("mediaType", payload.mediaType.getValue());
            }
            // Null or empty binary content is omitted. Base64.DEFAULT inserts a line break every
            // 76 output characters; 3 bytes become 4 characters.
            if (payload.binaryContent != null && payload.binaryContent.length > 0) {
                map.putString("binaryContent", Base64.encodeToString(payload.binaryContent, Base64.DEFAULT));
            }
        }
        return map;
    }


    public static WritableMap user2Map(UserInfo userInfo) {
        WritableMap info = Arguments.createMap();
        if (userInfo != null) {
            info.putString("user_id", userInfo.uid);
            info.putString("name", userInfo.name);
            info.putString("display_name", userInfo.displayName);
            info.putString("group_alias", userInfo.groupAlias);
            info.putInt("gender", userInfo.gender);
            info.putString("portrait", userInfo.portrait);
            info.putString("mobile", userInfo.mobile);
            info.putString("email", userInfo.email);
            info.putString("address", userInfo.address);
            info.putString("company", userInfo.company);
            info.putString("social", userInfo.social);
            info.putString("extra", userInfo.extra);
            info.putString("friend_alias", userInfo.friendAlias);
            // Long values travel as doubles, which stay exact only up to 2^53 (9007199254740992).
            info.putDouble("update_dt", userInfo.updateDt);
            info.putInt("type", userInfo.type);
            info.putInt("deleted", userInfo.deleted);
        }
        return info;

    }

    public static WritableArray stringToList(String[] mediaArray) {
        WritableArray array = Arguments.createArray();
        if (mediaArray != null) {
            for (int i = 0; i < mediaArray.length; i++) {
                array.pushString(mediaArray[i]);
            }
        }
        return array;
    }

    public static WritableMap message2Map(Message message) {
        WritableMap messageMap = Arguments.createMap();
        if (message != null) {
            // Ids and times are sent as doubles, exact only up to 2^53.
            messageMap.putDouble("id", message.messageId);
            messageMap.putDouble("uid", message.messageUid);
            messageMap.putDouble("server_time", message.serverTime);
            messageMap.putString("from", message.sender);
            messageMap.putArray("to", stringToList(message.toUsers));
            // direction, status, conversation and content must all be non-null past this point.
            messageMap.putInt("direction", message.direction.value());
            messageMap.putInt("status", message.status.value());
            messageMap.putMap("conversation", conversationToMap(message.conversation));
            messageMap.putString("extras", message.content.extra);

            // Only content types 0 to 3 set "type"; any other type leaves "type" absent. Each cast
            // assumes the content class matches its type number.
            switch (message.content.getMessageContentType()) {
                case 0:
                    messageMap.putString("type", "unknown");
                    break;
                case 1:
                    messageMap.putString("type", "text");
                    TextMessageContent content1 = (TextMessageContent) message.content;
                    messageMap.putString("text", content1.getContent());
                    messageMap.putMap("payload", messagePayload2Map(content1.encode()));
                    break;
                case 2:
                    messageMap.putString("type", "voice");
                    SoundMessageContent content2 = (SoundMessageContent) message.content;
                    messageMap.putString("path", content2.localPath);
                    messageMap.putInt("duration", content2.getDuration());
                    messageMap.putString("remote", content2.remoteUrl);
                    messageMap.putMap("payload", messagePayload2Map(content2.encode()));
                    break;
                case 3:
                    messageMap.putString("type", "image");
                    ImageMessageContent content3 = (ImageMessageContent) message.content;
                    messageMap.putString("path", content3.localPath);
                    messageMap.putString("remote", content3.remoteUrl);
                    messageMap.putMap("payload", messagePayload2Map(content3.encode()));
                    break;
            }
        }
        return messageMap;
    }

    public static Message mapToMessage(ReadableMap mediaMap) {
        Message message = new Message();
        // Without a "conversation" map the result is a blank Message with no fields set.
        ReadableMap _conversation = mediaMap.getMap("conversation");
        if (_conversation != null) {
            Conversation conversation = new Conversation(Conversation.ConversationType.type(_conversation.getInt("type")), _conversation.getString("target"), _conversation.getInt("line"));
            // A missing "type" leaves content unset; an unrecognised one yields
            // UnknownMessageContent.
            String type = mediaMap.getString("type");
            if (type != null) {
                switch (type) {
                    case "text":
                        message.content = new TextMessageContent(mediaMap.getString("text"));
                        // The extra text comes from the message map's own "extras" key.
                        message.content.extra = mediaMap.getString("extras");
                        break;
                    case "voice":
                        SoundMessageContent soundMessageContent = new SoundMessageContent();
                        soundMessageContent.localPath = mediaMap.getString("path");
                        soundMessageContent.remoteUrl = mediaMap.getString("remote");
                        soundMessageContent.setDuration(mediaMap.getInt("duration"));
                        message.content = soundMessageContent;
                        message.content.extra = mediaMap.getString("extras");
                        break;
                    case "image":
                        ImageMessageContent image = new ImageMessageContent();
                        image.localPath = mediaMap.getString("path");
                        image.remoteUrl = mediaMap.getString("remote");
                        message.content = image;
                        message.content.extra = mediaMap.getString("extras");
                        break;
                    default:
                        message.content = new UnknownMessageContent();
                        message.content.extra = mediaMap.getString("extras");
                }
            }
            // The cast drops any fractional part, so 12.9 becomes 12.
            message.messageId = (long) mediaMap.getDouble("id");
            message.messageUid = (long) mediaMap.getDouble("uid");
            message.serverTime = (long) mediaMap.getDouble("server_time");
            message.sender = mediaMap.getString("from");
            message.direction = MessageDirection.direction(mediaMap.getInt("direction"));
            message.status = MessageStatus.status(mediaMap.getInt("status"));
            message.conversation = conversation;
            // A null "to" array leaves toUsers null.
            message.toUsers = listToString(mediaMap.getArray("to"));
        }
        return message;
    }


    public static WritableMap unreadCount2Map(UnreadCount unreadCount) {
        WritableMap conversationMap = Arguments.createMap();
        // unreadCount must not be null.
        conversationMap.putInt("unread", unreadCount.unread);
        conversationMap.putInt("unreadMention", unreadCount.unreadMention);
        conversationMap.putInt("unreadMentionAll", unreadCount.unreadMentionAll);
        return conversationMap;

    }

    public static WritableMap conversationInfo2Map(ConversationInfo conversationInfo) {
        WritableMap conversationInfoMap = Arguments.createMap();
        if (conversationInfo != null) {
            conversationInfoMap.putMap("conversation", conversationToMap(conversationInfo.conversation));
            // A null lastMessage produces an empty map rather than an absent key.
            conversationInfoMap.putMap("last_message", message2Map(conversationInfo.lastMessage));
            conversationInfoMap.putString("draft", conversationInfo.draft);
            conversationInfoMap.putDouble("timestamp", conversationInfo.timestamp);
            conversationInfoMap.putMap("unread_count", unreadCount2Map(conversationInfo.unreadCount));
            conversationInfoMap.putBoolean("is_top", conversationInfo.isTop);
            conversationInfoMap.putBoolean("is_silent", conversationInfo.isSilent);
        }

        return conversationInfoMap;
    }

    public static WritableArray conversationInfos2List(List<ConversationInfo> infos) {
        WritableArray list = Arguments.createArray();
        // The list must not be null; an empty list gives an empty array.
        if (infos.size() > 0) {
            for (ConversationInfo info : infos) {
                list.pushMap(conversationInfo2Map(info));
            }
        }
        return list;
    }

    public static WritableArray messages2Array(List<Message> messages) {
        WritableArray array = Arguments.createArray();
        // The list must not be null; an empty list gives an empty array.
        if (messages.size() > 0) {
            for (Message message : messages) {
                array.pushMap(message2Map(message));
            }
        }
        return array;
    }

    public static WritableArray users2Array(List<UserInfo> userInfos) {
        WritableArray array = Arguments.createArray();
        // The list must not be null; null entries become empty maps.
        for (UserInfo userInfo : userInfos) {
            array.pushMap(user2Map(userInfo));
        }
        return array;
    }
}
