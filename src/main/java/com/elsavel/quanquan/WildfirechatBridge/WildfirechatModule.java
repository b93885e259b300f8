/*
 * Exposes the Wildfirechat ChatManager to React Native JavaScript: each @ReactMethod forwards to
 * the shared static ChatManagerHolder.gChatManager, converts the SDK result through
 * WildfirechatHelper into bridge maps or arrays, and hands it back through a promise when one is
 * taken. The same object registers itself as the receive, recall, connection-status and user-info
 * listener, and turns each SDK callback into a device event whose name starts with
 * "Wildfirechat.". init must run first, because it assigns gChatManager and attaches the
 * listeners. destroy detaches them and clears the holder, so the forwarding methods need init
 * again after it.
 */
package com.elsavel.quanquan.WildfirechatBridge;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.wildfirechat.client.NotInitializedExecption;
import cn.wildfirechat.message.ImageMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.SoundMessageContent;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;
import cn.wildfirechat.remote.GeneralCallback;
import cn.wildfirechat.remote.GetMessageCallback;
import cn.wildfirechat.remote.GetRemoteMessageCallback;
import cn.wildfirechat.remote.OnConnectionStatusChangeListener;
import cn.wildfirechat.remote.OnRecallMessageListener;
import cn.wildfirechat.remote.OnReceiveMessageListener;
import cn.wildfirechat.remote.OnUserInfoUpdateListener;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WildfirechatModule extends ReactContextBaseJavaModule implements OnReceiveMessageListener, OnRecallMessageListener, OnConnectionStatusChangeListener, OnUserInfoUpdateListener {
    /**
     * Used only for its main looper in init, so that SDK initialization can be posted to the UI
     * thread.
     */
    final ReactApplicationContext context;
    /**
     * Passed to ChatManager.init and to isMainProcess for the process check.
     */
    private Application application;

    public WildfirechatModule(ReactApplicationContext reactContext, Application application) {
        super(reactContext);
        this.context = reactContext;
        this.application = application;
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name, as
        // NativeModules.Wildfirechat.
        return "Wildfirechat";
    }

    @Override
    public void onReceiveMessage(List<Message> messages, boolean hasMore) {
        // The whole batch goes out as one event: message holds the converted list and hasMore is
        // passed through unchanged from the SDK.
        WritableMap rtnmap = Arguments.createMap();
        rtnmap.putArray("message", WildfirechatHelper.messages2Array(messages));
        rtnmap.putBoolean("hasMore", hasMore);
        sendEvent(getReactApplicationContext(),"Wildfirechat.onReceiveMessage", rtnmap);
    }

    @Override
    public void onRecallMessage(Message message) {
        WritableMap rtnmap = Arguments.createMap();
        // Only the single recalled message is sent, converted by the same helper used for inserted
        // and fetched messages.
        rtnmap.putMap("message", WildfirechatHelper.message2Map(message));
        sendEvent(getReactApplicationContext(),"Wildfirechat.onRecallMessage", rtnmap);
    }


    @Override
    public void onUserInfoUpdate(List<UserInfo> userInfos) {
        // One event per updated user, so a batch of three users fires
        // Wildfirechat.onUserInfoUpdated three times, each carrying one user map.
        for (UserInfo userInfo : userInfos) {
            WritableMap userInfoMap = WildfirechatHelper.user2Map(userInfo);
            sendEvent(getReactApplicationContext(),"Wildfirechat.onUserInfoUpdated", userInfoMap);
        }
    }


    @Override
    public void onConnectionStatusChange(int status) {
        Log.i("Wildfirechat", "onConnectionStatusChange: " + status);
        WritableMap rtnmap = Arguments.createMap();
        // The raw SDK status code is forwarded as is; any mapping to meaning is left to the
        // JavaScript side.
        rtnmap.putInt("status", status);
        sendEvent(getReactApplicationContext(),"Wildfirechat.onConnectionStatusChanged", rtnmap);
    }

    @ReactMethod
    public void init(final String server_url) {

        Log.d("Wildfirechat", "init: " + server_url);
        try {
            // Written on the main thread and polled on the calling thread, so the value must be
            // visible across threads, which AtomicBoolean provides.
            AtomicBoolean initialized = new AtomicBoolean(false);
            Handler mainHandler = new Handler(context.getMainLooper());

            // ChatManager must be initialized on the main thread; wait here until it has run
            mainHandler.post(() -> {
                        // Outside the app's main process ChatManager.init is skipped, but the flag
                        // is still set below, so the wait loop ends in both cases.
                        if (isMainProcess(this.application)) {
                            ChatManager.init(application, server_url);
                        }
                        initialized.set(true);
                    }
            );
            // Polls every 20 ms until the posted task has run, so the instance lookup and listener
            // setup below start only after the main-thread step.
            while (!initialized.get()) {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                }
            }
            // If any of these calls throws NotInitializedExecption, the steps after it are skipped
            // and the trace is only printed; a throw from Instance() leaves gChatManager with its
            // earlier value.
            ChatManagerHolder.gChatManager = ChatManager.Instance();
            ChatManagerHolder.gChatManager.startLog();
            // Registers this module for all four callback kinds; destroy removes exactly these
            // four.
            ChatManagerHolder.gChatManager.addRecallMessageListener(this);
            ChatManagerHolder.gChatManager.addConnectionChangeListener(this);
            ChatManagerHolder.gChatManager.addOnReceiveMessageListener(this);
            ChatManagerHolder.gChatManager.addUserInfoUpdateListener(this);

        } catch (NotInitializedExecption notInitializedExecption) {
            notInitializedExecption.printStackTrace();
        }
    }


    @ReactMethod
    public void destroy() {
        Log.d("sendEvent测试","destroy:Java层野火销毁");
        // The null check makes destroy before init, or a second destroy, do nothing.
        if (ChatManagerHolder.gChatManager != null) {
            Log.d("sendEvent测试","destroy:销毁执行");
            try {
                ChatManagerHolder.gChatManager.stopLog();
                ChatManagerHolder.gChatManager.removeRecallMessageListener(this);
                ChatManagerHolder.gChatManager.removeConnectionChangeListener(this);
                ChatManagerHolder.gChatManager.removeOnReceiveMessageListener(this);
                ChatManagerHolder.gChatManager.removeUserInfoUpdateListener(this);
                // Cleared last, after the listeners are removed, so every later forwarding call
                // requires init to run again.
                ChatManagerHolder.gChatManager = null;
            } catch (NotInitializedExecption notInitializedExecption) {
            }
        }
    }

    @ReactMethod
    public void getClientID(final Promise promise) {
        // Like every forwarding method below, this needs init to have set gChatManager and destroy
        // not to have cleared it.
        String clientID = ChatManagerHolder.gChatManager.getClientId();
        Log.i("Wildfirechat", "getClientID: " + clientID);
        promise.resolve(clientID);
    }

    @ReactMethod
    public void connect(final String userId, final String token, Promise promise) {
        // Drops any existing connection with both flags false, then resolves with whatever connect
        // returns for the new user and token.
        ChatManagerHolder.gChatManager.disconnect(false, false);
        promise.resolve(ChatManagerHolder.gChatManager.connect(userId, token));

    }

    @ReactMethod
    public void getConnectionStatus(Promise promise) {
        promise.resolve(ChatManagerHolder.gChatManager.getConnectionStatus());

    }

    @ReactMethod
    public void disconnect(boolean clearSession) {

        // The single clearSession flag is passed for both disconnect arguments.
        ChatManagerHolder.gChatManager.disconnect(clearSession, clearSession);
    }

    @ReactMethod
    public void getConversationInfos(final ReadableArray types, final ReadableArray lines, Promise promise) {
        // JavaScript arrays of type codes and line numbers are turned into SDK lists as filters,
        // and the SDK result is converted back for the promise.
        List<Conversation.ConversationType> conversationTypeList = WildfirechatHelper.typesToList(types);
        List<Integer> linesList = WildfirechatHelper.linesToList(lines);
        promise.resolve(WildfirechatHelper.conversationInfos2List(ChatManagerHolder.gChatManager.getConversationList(conversationTypeList, linesList)));
    }

    @ReactMethod
    public void getConversationInfo(final int conversationType, final String target, final int line, Promise promise) {
        // Each per-conversation method builds its key the same way: the numeric type code mapped
        // by ConversationType.type, plus target and line.
        Conversation conversation = new Conversation(
                Conversation.ConversationType.type(conversationType)
                , target
                , line);
        promise.resolve(WildfirechatHelper.conversationInfo2Map(ChatManagerHolder.gChatManager.getConversation(conversation)));
    }


    @ReactMethod
    public void removeConversation(final int type, final String target, final int line, boolean clearMessage) {
        Conversation conversation = new Conversation(Conversation.ConversationType.type(type), target, line);
        ChatManagerHolder.gChatManager.removeConversation(conversation, clearMessage);
    }


    @ReactMethod
    public void setConversationTop(final int conversationType, final String target, final int line
            , boolean top
    ) {
        Conversation conversation = new Conversation(Conversation.ConversationType.type(conversationType), target, line);
        ChatManagerHolder.gChatManager.setConversationTop(conversation, top);
    }


    @ReactMethod
    public void setConversationSilent(final int type, final String target, final int line, boolean silent, Promise promise) {
        Conversation conversation = new Conversation(Conversation.ConversationType.type(type), target, line);
        ChatManagerHolder.gChatManager.setConversationSilent(conversation, silent);
        // Resolves null as soon as the call returns; no result is awaited.
        promise.resolve(null);
    }


    @ReactMethod
    public void getUnreadCountAll(final ReadableArray types, final ReadableArray lines, Promise promise) {
        // Unread counts summed over conversations matching the type and line filters, returned as
        // one map.
        promise.resolve(WildfirechatHelper.unreadCount2Map(ChatManagerHolder.gChatManager.getUnreadCountEx(WildfirechatHelper.typesToList(types), WildfirechatHelper.linesToList(lines))));
    }


    @ReactMethod
    public void getUnreadCount(final int type, final String target, final int line, Promise promise) {
        Conversation conversation = new Conversation(Conversation.ConversationType.type(type), target, line);
        promise.resolve(WildfirechatHelper.unreadCount2Map(ChatManagerHolder.gChatManager.getUnreadCount(conversation)));
    }

    @ReactMethod
    public void clearUnreadStatus(final int type, final String target, final int line) {
        Conversation conversation = new Conversation(Conversation.ConversationType.type(type), target, line);
        ChatManagerHolder.gChatManager.clearUnreadStatus(conversation);
    }

    @ReactMethod
    public void clearAllUnreadStatus() {
        ChatManagerHolder.gChatManager.clearAllUnreadStatus();
    }

    @ReactMethod
    public void setMediaMessagePlayed(final Double messageId) {
        // JavaScript numbers reach Java as Double; longValue drops any fraction, and ids above
        // 2^53 cannot arrive exactly.
        ChatManagerHolder.gChatManager.setMediaMessagePlayed(messageId.longValue());

    }

    @ReactMethod
    public void getMessagesFromConversation(final String target, final int type, final int line, final ReadableArray contentTypes, final Double fromIndex, final int count, final String withUser, Promise promise) {
        Conversation conversation = new Conversation(Conversation.ConversationType.type(type), target, line);

        // The promise settles from the SDK callback, not from this method; on failure the numeric
        // error becomes the reject code, so error 5 rejects with code "5".
        GetMessageCallback callback = new GetMessageCallback() {
            @Override
            public void onSuccess(List<Message> messages, boolean hasMore) {
                WritableArray rtnarray = WildfirechatHelper.messages2Array(messages);
                promise.resolve(rtnarray);
            }

            @Override
            public void onFail(int error) {
                promise.reject("" + error, "errorCode");
            }
        };

        // Loads up to count messages from fromIndex for the conversation, with the third argument
        // fixed to true and withUser passed through.
        ChatManagerHolder.gChatManager.getMessages(conversation, fromIndex.longValue(), true, count, withUser, callback);
    }

    @ReactMethod
    public void getRemoteMessages(int type, String target, int line, Double beforemsguid, int count, Promise promise) {
        Conversation conversation = new Conversation(Conversation.ConversationType.type(type), target, line);
        GetRemoteMessageCallback callback = new GetRemoteMessageCallback() {
            @Override
            public void onSuccess(List<Message> messages) {
                promise.resolve(WildfirechatHelper.messages2Array(messages));
            }

            @Override
            public void onFail(int error) {
                promise.reject("" + error, "errorCode");
            }
        };
        // Fetches server-side history before the given message uid, with the second argument
        // passed as null.
        ChatManagerHolder.gChatManager.getRemoteMessages(conversation, null, beforemsguid.longValue(), count, callback);
    }

    @ReactMethod
    public void listenChannel(String channelID, boolean listen, Promise promise) {
        // Success resolves null and failure rejects with the error code as text; joinChatRoom and
        // quitChatRoom use the same pattern.
        GeneralCallback callback = new GeneralCallback() {
            @Override
            public void onSuccess() {
                promise.resolve(null);
            }

            @Override
            public void onFail(int error) {
                promise.reject("" + error, "errorCode");
            }
        };

        ChatManagerHolder.gChatManager.listenChannel(channelID, listen, callback);
    }

    @ReactMethod
    public void joinChatRoom(String chatRoomID, Promise promise) {
        GeneralCallback callback = new GeneralCallback() {
            @Override
            public void onSuccess() {
                promise.resolve(null);
            }

            @Override
            public void onFail(int error) {
                promise.reject("" + error, "errorCode");
            }
        };

        // The promise settles only when the SDK calls back.
        ChatManagerHolder.gChatManager.joinChatRoom(chatRoomID, callback);
    }

    @ReactMethod
    public void quitChatRoom(String chatRoomID, Promise promise) {
        GeneralCallback callback = new GeneralCallback() {
            @Override
            public void onSuccess() {
                promise.resolve(null);
            }

            @Override
            public void onFail(int error) {
                promise.reject("" + error, "errorCode");
            }
        };

        // The promise settles only when the SDK calls back.
        ChatManagerHolder.gChatManager.quitChatRoom(chatRoomID, callback);
    }


    @ReactMethod
    public void getUserInfo(final String UID, boolean refresh, Promise promise) {
        // refresh is passed straight to the SDK lookup, and the result is converted to a map.
        promise.resolve(WildfirechatHelper.user2Map(ChatManagerHolder.gChatManager.getUserInfo(UID, refresh)));
    }

    @ReactMethod
    public void getUserInfos(final ReadableArray uids, final String MemID, Promise promise) {
        List<UserInfo> userInfos = ChatManagerHolder.gChatManager.getUserInfos(WildfirechatHelper.stringsToList(uids), MemID);
        // A null list from the SDK reaches JavaScript as null, not as an empty array.
        if (userInfos == null)
            promise.resolve(null);
        else {
            promise.resolve(WildfirechatHelper.users2Array(userInfos));
        }
    }

    @ReactMethod
    public void updateMessageUid(final Double messageID, Double messageUid, Double serverTime, Promise promise) {
        // Checks that the local message exists first; a missing id rejects with code 253 and never
        // reaches updateMessageUid.
        Message msg = ChatManagerHolder.gChatManager.getMessage(messageID.longValue());
        if (msg != null) {
            promise.resolve(ChatManagerHolder.gChatManager.updateMessageUid(messageID.longValue(), messageUid.longValue(), serverTime.longValue()));
        } else {
            promise.reject("253", "message not found");
        }
    }

    @ReactMethod
    public void updateMessageStatus(final Double messageID, int status, Promise promise) {
        // Same existence check as updateMessageUid; the int status is mapped through
        // MessageStatus.status before the update.
        Message msg = ChatManagerHolder.gChatManager.getMessage(messageID.longValue());
        if (msg != null) {
            promise.resolve(ChatManagerHolder.gChatManager.updateMessage(messageID.longValue(), MessageStatus.status(status)));
        } else {
            promise.reject("253", "message not found");
        }
    }

    @ReactMethod
    public void insertText(int type, String targetId, int line, String currentUserId, String text, int status, boolean notify, Double serverTime, Promise promise) {
        Conversation conversation = new Conversation(Conversation.ConversationType.type(type), targetId, line);
        TextMessageContent textMessageContent = new TextMessageContent();
        textMessageContent.setContent(text);
        // Resolves with the stored message converted to a map, with the sender, status, notify
        // flag and server time taken from the arguments.
        promise.resolve(WildfirechatHelper.message2Map(ChatManagerHolder.gChatManager.insertMessage(conversation, currentUserId, textMessageContent, MessageStatus.status(status), notify, serverTime.longValue())));
    }

    @ReactMethod
    public void insertImage(int type, String targetId, int line, String currentUserId, String imageuri, int status, boolean notify, Double serverTime, Promise promise) {
        Conversation conversation = new Conversation(Conversation.ConversationType.type(type), targetId, line);
        ImageMessageContent imageMessageContent = new ImageMessageContent(imageuri.substring(7));//srcPath
        promise.resolve(WildfirechatHelper.message2Map(ChatManagerHolder.gChatManager.insertMessage(conversation, currentUserId, imageMessageContent, MessageStatus.status(status), notify, serverTime.longValue())));

    }

    @ReactMethod
    public void insertSound(int type, String targetId, int line, String currentUserId, String url, int duration, int status, boolean notify, Double serverTime, Promise promise) {
        System.out.println("okok");
        Conversation conversation = new Conversation(Conversation.ConversationType.type(type), targetId, line);
        // Same seven-character cut as insertImage; the duration is set on the content before the
        // insert.
        SoundMessageContent soundMessageContent = new SoundMessageContent(url.substring(7));//srcPath
        soundMessageContent.setDuration(duration);
        promise.resolve(WildfirechatHelper.message2Map(ChatManagerHolder.gChatManager.insertMessage(conversation, currentUserId, soundMessageContent, MessageStatus.status(status), notify, serverTime.longValue())));
    }

    @ReactMethod
    public void getMessageByUid(Double messageUid, Promise promise) {
        promise.resolve(WildfirechatHelper.message2Map(ChatManagerHolder.gChatManager.getMessageByUid(messageUid.longValue())));

    }

    @ReactMethod
    public void deleteMessage(Double msgid, Promise promise) {
        Message delmsg = ChatManagerHolder.gChatManager.getMessage(msgid.longValue());
        if (delmsg != null) {
            // Resolves true only when the message exists and deleteMessage reports success; every
            // other case resolves false and never rejects.
            Boolean del = ChatManagerHolder.gChatManager.deleteMessage(delmsg);
            if (del) {
                promise.resolve(del);
            } else {
                promise.resolve(false);
            }
        } else {
            promise.resolve(false);
        }
    }


    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        // Emits through RCTDeviceEventEmitter, so JavaScript receives the event only under the
        // exact eventName it subscribes to.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Finds this pid among the running processes and compares its name with the package name, the
     * default main process name; if the pid is not listed, the result is false.
     */
    public boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        String mainProcessName = context.getApplicationInfo().packageName;

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return mainProcessName.equals(appProcess.processName);
            }
        }
        return false;
    }
}
