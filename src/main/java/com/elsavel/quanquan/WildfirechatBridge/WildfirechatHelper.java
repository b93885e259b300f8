/*
 * Converts wildfirechat model objects to React Native bridge maps and arrays, and back.
 * message2Map and mapToMessage use the same keys: "id", "uid", "server_time", "from", "to",
 * "direction", "status", "conversation", "extras", "type", "text", "path", "remote" and
 * "duration". A message map sent to JavaScript can therefore be handed back and rebuilt. Long ids
 * and times cross the bridge as doubles, which have no long type, so these values round-trip
 * exactly only while they stay within 2^53. Most converters return an empty map or array for null
 * input. conversationToMap, unreadCount2Map and the list converters instead expect non-null input.
 */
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

public class WildfirechatHelper {
    /**
     * The conversation must be non-null. The type enum is stored as its int value under "type",
     * the key mapToConversation reads back.
     */
    public static WritableMap conversationToMap(Conversation conversation) {
        WritableMap conversationMap = Arguments.createMap();
        conversationMap.putString("target", conversation.target);
        conversationMap.putInt("line", conversation.line);
        conversationMap.putInt("type", conversation.type.getValue());
        return conversationMap;
    }

    /**
     * Reverses conversationToMap. The map must hold int "type", string "target" and int "line";
     * the constructor takes them in type, target, line order.
     */
    public static Conversation mapToConversation(ReadableMap conversationMap) {
        return new Conversation(Conversation.ConversationType.type(conversationMap.getInt("type")), conversationMap.getString("target"), conversationMap.getInt("line"));
    }

    public static List<Conversation.ConversationType> typesToList(ReadableArray typeArray) {
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (int i = 0; i < typeArray.size(); i++) {
            // Each int becomes an enum through ConversationType.type, and the list keeps the array
            // order.
            types.add(Conversation.ConversationType.type(typeArray.getInt(i)));
        }
        return types;
    }

    public static List<Integer> linesToList(ReadableArray lineArray) {
        List<Integer> lines = new ArrayList<>();
        for (int i = 0; i < lineArray.size(); i++) {
            lines.add(lineArray.getInt(i));
        }
        return lines;
    }

    /**
     * A null array yields an empty list rather than null.
     */
    public static List<String> stringsToList(ReadableArray stringArray) {
        List<String> strings = new ArrayList<>();
        if (stringArray != null) {
            for (int i = 0; i < stringArray.size(); i++) {
                strings.add(stringArray.getString(i));
            }
        }
        return strings;
    }

    /**
     * A null list yields an empty WritableArray. The String[] overload below shares this name but
     * returns null for null input.
     */
    public static WritableArray listToString(List<String> strings) {
        WritableArray array = Arguments.createArray();
        if (strings != null) {
            for (String item : strings) {
                array.pushString(item);
            }
        }
        return array;
    }

    /**
     * Unlike the overload above, a null array gives null. For example, mapToMessage then leaves
     * message.toUsers null when "to" is null.
     */
    public static String[] listToString(ReadableArray stringArray) {
        if (stringArray != null) {
            String[] strings = new String[stringArray.size()];
            for (int i = 0; i < stringArray.size(); i++) {
                strings[i] = stringArray.getString(i);
            }
            return strings;
        }
        return null;
    }

    /**
     * A null payload gives an empty map. The string and int fields are always written, even when
     * their values are null.
     */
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
            // localMediaPath and mediaType are written only when set, so JavaScript sees those
            // keys absent instead of null.
            if (payload.localMediaPath != null) {
                map.putString("localMediaPath", payload.localMediaPath);
            }
            if (payload.mediaType != null) {
                map.putInt("mediaType", payload.mediaType.getValue());
            }
            // Both null and zero-length byte arrays leave "binaryContent" absent. Base64 turns 5
            // bytes into 8 characters with padding, and the DEFAULT flags also wrap long output
            // into lines.
            if (payload.binaryContent != null && payload.binaryContent.length > 0) {
                map.putString("binaryContent", Base64.encodeToString(payload.binaryContent, Base64.DEFAULT));
            }
        }
        return map;
    }


    /**
     * A null user gives an empty map. Keys are snake_case, and update_dt travels as a double.
     */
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
            info.putDouble("update_dt", userInfo.updateDt);
            info.putInt("type", userInfo.type);
            info.putInt("deleted", userInfo.deleted);
        }
        return info;

    }

    /**
     * A null array yields an empty WritableArray, and entries keep their order.
     */
    public static WritableArray stringToList(String[] strings) {
        WritableArray array = Arguments.createArray();
        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                array.pushString(strings[i]);
            }
        }
        return array;
    }

    /**
     * A null message gives an empty map. A non-null message must have non-null content, direction,
     * status and conversation, since each is read unconditionally.
     */
    public static WritableMap message2Map(Message message) {
        WritableMap messageMap = Arguments.createMap();
        if (message != null) {
            messageMap.putDouble("id", message.messageId);
            messageMap.putDouble("uid", message.messageUid);
            messageMap.putDouble("server_time", message.serverTime);
            messageMap.putString("from", message.sender);
            messageMap.putArray("to", stringToList(message.toUsers));
            messageMap.putInt("direction", message.direction.value());
            messageMap.putInt("status", message.status.value());
            messageMap.putMap("conversation", conversationToMap(message.conversation));
            messageMap.putString("extras", message.content.extra);

            // The content type picks the extra keys: 0 gives "unknown", 1 gives "text", 2 gives
            // "voice" and 3 gives "image". For example, type 3 adds "path", "remote" and "payload"
            // but no "duration". Any other value leaves "type" absent, so only the common fields
            // are sent.
            switch (message.content.getMessageContentType()) {
                case 0:
                    messageMap.putString("type", "unknown");
                    break;
                case 1:
                    messageMap.putString("type", "text");
                    // The cast relies on content type 1 always being a TextMessageContent;
                    // likewise 2 is sound content and 3 is image content.
                    TextMessageContent textContent = (TextMessageContent) message.content;
                    messageMap.putString("text", textContent.getContent());
                    // encode() produces the wire payload, which messagePayload2Map flattens the
                    // same way for every content type.
                    messageMap.putMap("payload", messagePayload2Map(textContent.encode()));
                    break;
                case 2:
                    messageMap.putString("type", "voice");
                    SoundMessageContent soundContent = (SoundMessageContent) message.content;
                    messageMap.putString("path", soundContent.localPath);
                    messageMap.putInt("duration", soundContent.getDuration());
                    messageMap.putString("remote", soundContent.remoteUrl);
                    messageMap.putMap("payload", messagePayload2Map(soundContent.encode()));
                    break;
                case 3:
                    messageMap.putString("type", "image");
                    ImageMessageContent imageContent = (ImageMessageContent) message.content;
                    messageMap.putString("path", imageContent.localPath);
                    messageMap.putString("remote", imageContent.remoteUrl);
                    messageMap.putMap("payload", messagePayload2Map(imageContent.encode()));
                    break;
            }
        }
        return messageMap;
    }

    /**
     * If "conversation" is null, the method returns a blank Message and reads no other key. If
     * "type" is null, content stays null while the remaining fields are still filled in.
     */
    public static Message mapToMessage(ReadableMap messageMap) {
        Message message = new Message();
        ReadableMap conversationMap = messageMap.getMap("conversation");
        if (conversationMap != null) {
            // This builds the conversation the same way as mapToConversation, from the same three
            // keys.
            Conversation conversation = new Conversation(Conversation.ConversationType.type(conversationMap.getInt("type")), conversationMap.getString("target"), conversationMap.getInt("line"));
            String type = messageMap.getString("type");
            if (type != null) {
                switch (type) {
                    case "text":
                        message.content = new TextMessageContent(messageMap.getString("text"));
                        // The extra text comes from the message map's own "extras" key.
                        message.content.extra = messageMap.getString("extras");
                        break;
                    case "voice":
                        SoundMessageContent soundMessageContent = new SoundMessageContent();
                        soundMessageContent.localPath = messageMap.getString("path");
                        soundMessageContent.remoteUrl = messageMap.getString("remote");
                        soundMessageContent.setDuration(messageMap.getInt("duration"));
                        message.content = soundMessageContent;
                        message.content.extra = messageMap.getString("extras");
                        break;
                    case "image":
                        ImageMessageContent image = new ImageMessageContent();
                        image.localPath = messageMap.getString("path");
                        image.remoteUrl = messageMap.getString("remote");
                        message.content = image;
                        message.content.extra = messageMap.getString("extras");
                        break;
                    // Any unrecognized type string, including the "unknown" that message2Map
                    // emits, becomes UnknownMessageContent.
                    default:
                        message.content = new UnknownMessageContent();
                        message.content.extra = messageMap.getString("extras");
                }
            }
            // The doubles are cast to long, which drops any fraction; for example, 12.9 becomes
            // 12.
            message.messageId = (long) messageMap.getDouble("id");
            message.messageUid = (long) messageMap.getDouble("uid");
            message.serverTime = (long) messageMap.getDouble("server_time");
            message.sender = messageMap.getString("from");
            // The int codes written by message2Map through value() are turned back into enums
            // here.
            message.direction = MessageDirection.direction(messageMap.getInt("direction"));
            message.status = MessageStatus.status(messageMap.getInt("status"));
            message.conversation = conversation;
            // This calls the String[] overload, so a null "to" array leaves toUsers null.
            message.toUsers = listToString(messageMap.getArray("to"));
        }
        return message;
    }


    /**
     * unreadCount must be non-null. All three counters are copied as ints.
     */
    public static WritableMap unreadCount2Map(UnreadCount unreadCount) {
        WritableMap unreadCountMap = Arguments.createMap();
        unreadCountMap.putInt("unread", unreadCount.unread);
        unreadCountMap.putInt("unreadMention", unreadCount.unreadMention);
        unreadCountMap.putInt("unreadMentionAll", unreadCount.unreadMentionAll);
        return unreadCountMap;

    }

    /**
     * A null info gives an empty map. A null lastMessage becomes an empty map through message2Map,
     * but unreadCount must be non-null.
     */
    public static WritableMap conversationInfo2Map(ConversationInfo conversationInfo) {
        WritableMap conversationInfoMap = Arguments.createMap();
        if (conversationInfo != null) {
            conversationInfoMap.putMap("conversation", conversationToMap(conversationInfo.conversation));
            conversationInfoMap.putMap("last_message", message2Map(conversationInfo.lastMessage));
            conversationInfoMap.putString("draft", conversationInfo.draft);
            conversationInfoMap.putDouble("timestamp", conversationInfo.timestamp);
            conversationInfoMap.putMap("unread_count", unreadCount2Map(conversationInfo.unreadCount));
            conversationInfoMap.putBoolean("is_top", conversationInfo.isTop);
            conversationInfoMap.putBoolean("is_silent", conversationInfo.isSilent);
        }

        return conversationInfoMap;
    }

    /**
     * infos must be non-null; an empty list yields an empty array. Output order matches input
     * order.
     */
    public static WritableArray conversationInfos2List(List<ConversationInfo> infos) {
        WritableArray list = Arguments.createArray();
        if (infos.size() > 0) {
            for (ConversationInfo info : infos) {
                list.pushMap(conversationInfo2Map(info));
            }
        }
        return list;
    }

    /**
     * messages must be non-null. Null entries become empty maps through message2Map.
     */
    public static WritableArray messages2Array(List<Message> messages) {
        WritableArray array = Arguments.createArray();
        if (messages.size() > 0) {
            for (Message message : messages) {
                array.pushMap(message2Map(message));
            }
        }
        return array;
    }

    /**
     * The list must be non-null. Null entries become empty maps through user2Map.
     */
    public static WritableArray users2Array(List<UserInfo> userInfos) {
        WritableArray array = Arguments.createArray();
        for (UserInfo userInfo : userInfos) {
            array.pushMap(user2Map(userInfo));
        }
        return array;
    }
}
