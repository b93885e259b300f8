/*
 * Exercises WildfirechatModule end to end against the chat manager kept in ChatManagerHolder.
 * initChat initialises and connects before every test, then clears events, so each test sees only
 * the events its own calls cause. Promise calls go through ask, which requires them to settle
 * before returning. Messages seeded with text or the insert methods get ids 1, 2, 3 in insertion
 * order. Results arrive in React Native shapes, with ids and times as doubles, and are compared as
 * strings or JSON.
 */
package com.elsavel.quanquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elsavel.quanquan.WildfirechatBridge.ChatManagerHolder;
import com.elsavel.quanquan.WildfirechatBridge.WildfirechatHelper;
import com.elsavel.quanquan.WildfirechatBridge.WildfirechatModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import cn.wildfirechat.message.MediaMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class WildfirechatModuleTest extends AppTest {
    /**
     * Conversation types and lines as JavaScript passes them, numbers as doubles. Holding only 0,
     * it keeps the type 1 team conversation out of the lists and counts below.
     */
    private static final JavaOnlyArray SINGLE = JavaOnlyArray.from(List.of(0.0));
    private WildfirechatModule chat;

    @Before
    public void initChat() {
        chat = module(WildfirechatModule.class);
        // init goes through inBackground so anything it posts to the main looper has run before
        // connect.
        inBackground(() -> chat.init("http://localhost:8080"));
        chat.connect("alice", "t0k", new Answer());
        // Drops the events from setup so that tests count only their own.
        events.clear();
    }

    private static Object ask(Consumer<Promise> call) {
        Answer answer = new Answer();
        call.accept(answer);
        // Every call here must settle synchronously; one that answers later fails at this point.
        assertTrue(answer.settled);
        // A rejection becomes reject plus its code, so a test compares it with a single equals, as
        // in reject 253.
        return answer.code != null ? "reject " + answer.code : answer.value;
    }

    private ReadableMap text(String target, String sender, String text, MessageStatus status, long time) {
        return (ReadableMap) ask(p -> chat.insertText(0, target, 0, sender, text, status.value(), false, (double) time, p));
    }

    private List<Object> eventData(String name) {
        List<Object> data = new ArrayList<>();
        // Payloads are rendered as JSON text in emission order, so whole event sequences compare
        // as strings.
        events.stream().filter(e -> e.name().equals(name)).forEach(e -> data.add(json(e.data())));
        return data;
    }

    @Test
    public void initAddsTheListenersAndDestroyRemovesThem() {
        ChatManager manager = ChatManagerHolder.gChatManager;
        // With the listeners in place, one user info refresh emits exactly one event.
        manager.getUserInfo("bob", true);
        assertEquals(1, events.size());
        chat.destroy();
        // destroy also clears the holder, while the manager kept in this local still accepts the
        // calls below.
        assertNull(ChatManagerHolder.gChatManager);
        // Disconnecting, refreshing and inserting on the old manager emit nothing, so the count
        // stays at 1 because its listeners are gone.
        manager.disconnect(false, false);
        manager.getUserInfo("bob", true);
        manager.insertMessage(new Conversation(Conversation.ConversationType.Single, "bob", 0), "bob",
                new TextMessageContent("hi"), MessageStatus.Unread, true, 1);
        assertEquals(1, events.size());
    }

    @Test
    public void connectDisconnectAndClientId() {
        // Repeated calls return the same client id.
        String clientId = (String) ask(chat::getClientID);
        assertNotNull(clientId);
        assertEquals(clientId, ask(chat::getClientID));
        // Connection status is 1 after setup's connect.
        assertEquals(1, ask(chat::getConnectionStatus));
        text("bob", "bob", "hi", MessageStatus.Unread, 1);
        // disconnect(false) keeps local data, so message 1 can still be updated; after
        // disconnect(true), the same update rejects.
        chat.disconnect(false);
        assertEquals(true, ask(p -> chat.updateMessageStatus(1.0, 6, p)));
        // An empty token resolves false rather than rejecting; the real token reconnects and
        // resolves true.
        assertEquals(false, ask(p -> chat.connect("alice", "", p)));
        assertEquals(true, ask(p -> chat.connect("alice", "t0k", p)));
        chat.disconnect(true);
        assertEquals("reject 253", ask(p -> chat.updateMessageStatus(1.0, 6, p)));
        // One status event per change, in order, across both disconnects and both connect
        // attempts.
        assertEquals(List.of("{\"status\":-1}", "{\"status\":-5}",
                        "{\"status\":-1}", "{\"status\":0}", "{\"status\":1}", "{\"status\":-2}"),
                eventData("Wildfirechat.onConnectionStatusChanged"));
    }

    @Test
    public void insertTextImageAndSound() {
        // Only this insert passes true, and it is the one that onReceiveMessage carries, with
        // hasMore false.
        ReadableMap text = (ReadableMap) ask(p -> chat.insertText(0, "bob", 0, "bob", "hi alice", 5, true, 1700000000000.0, p));
        ReadableMap image = (ReadableMap) ask(p -> chat.insertImage(0, "bob", 0, "alice", "file:///sdcard/a.jpg", 1, false, 2.0, p));
        ReadableMap sound = (ReadableMap) ask(p -> chat.insertSound(1, "team", 0, "alice", "file:///sdcard/a.amr", 3, 1, false, 3.0, p));
        // Sender bob gives direction 1 and the connected user as sender gives 0; status 5 and
        // target bob come back unchanged.
        assertEquals("text hi alice 1 5 bob", text.getString("type") + " " + text.getString("text") + " "
                + text.getInt("direction") + " " + text.getInt("status") + " " + text.getMap("conversation").getString("target"));
        assertEquals("image /sdcard/a.jpg 0", image.getString("type") + " " + image.getString("path") + " " + image.getInt("direction"));
        assertEquals("voice /sdcard/a.amr 1", sound.getString("type") + " " + sound.getString("path") + " " + sound.getMap("conversation").getInt("type"));
        assertEquals(List.of("{\"hasMore\":false,\"message\":[" + json(text) + "]}"), eventData("Wildfirechat.onReceiveMessage"));
    }

    @Test
    public void messageMapsConvertBack() {
        ask(p -> chat.insertText(0, "bob", 0, "bob", "hi", 5, false, 1.0, p));
        ask(p -> chat.insertImage(0, "bob", 0, "alice", "file:///sdcard/a.jpg", 1, false, 2.0, p));
        ask(p -> chat.insertSound(0, "bob", 0, "alice", "file:///sdcard/a.amr", 3, 1, false, 3.0, p));
        // Only message 1 gets a uid, so the other two read back uid 0.
        ask(p -> chat.updateMessageUid(1.0, 900001.0, 1500.0, p));
        StringBuilder back = new StringBuilder();
        for (long id = 1; id <= 3; id++) {
            Message message = ChatManagerHolder.gChatManager.getMessage(id);
            // extra and remoteUrl are set on the stored messages first, so the round trip through
            // message2Map and mapToMessage has to carry them.
            message.content.extra = "x" + id;
            if (message.content instanceof MediaMessageContent) {
                ((MediaMessageContent) message.content).remoteUrl = "http://localhost/" + id;
            }
            Message read = WildfirechatHelper.mapToMessage(WildfirechatHelper.message2Map(message));
            back.append(read.messageUid).append(' ').append(read.content.extra).append(' ');
            if (read.content instanceof MediaMessageContent) {
                back.append(((MediaMessageContent) read.content).localPath).append(' ').append(((MediaMessageContent) read.content).remoteUrl).append(' ');
            }
        }
        assertEquals("900001 x1 0 x2 /sdcard/a.jpg http://localhost/2 0 x3 /sdcard/a.amr http://localhost/3", back.toString().trim());
    }

    private String ids(Object messages) {
        StringBuilder ids = new StringBuilder();
        ((JavaOnlyArray) messages).toArrayList().forEach(m -> ids.append(((Map<?, ?>) m).get("id")).append(' '));
        return ids.toString().trim();
    }

    @Test
    public void getMessagesFromConversationPagesBackwards() {
        for (int i = 1; i <= 5; i++) {
            // Ids 1 to 5 go to bob's conversation with times 1 to 5, and message 3 is sent by the
            // connected user. carol's message is id 6 and must never appear.
            text("bob", i == 3 ? "alice" : "bob", "m" + i, MessageStatus.Readed, i);
        }
        text("carol", "carol", "other", MessageStatus.Readed, 6);
        // Paging goes backwards from an exclusive start id, where 0 means newest, and each page is
        // in ascending order. With count 2, from 0 gives 4 and 5, from 4 gives 2 and 3, and from 2
        // only 1 is left. An empty sender and null both mean no filter.
        assertEquals("4.0 5.0", ids(ask(p -> chat.getMessagesFromConversation("bob", 0, 0, null, 0.0, 2, "", p))));
        assertEquals("2.0 3.0", ids(ask(p -> chat.getMessagesFromConversation("bob", 0, 0, null, 4.0, 2, null, p))));
        assertEquals("1.0", ids(ask(p -> chat.getMessagesFromConversation("bob", 0, 0, null, 2.0, 2, null, p))));
        // The sender filter keeps only message 3, even with room for 9.
        assertEquals("3.0", ids(ask(p -> chat.getMessagesFromConversation("bob", 0, 0, null, 0.0, 9, "alice", p))));
        // An empty target rejects with code 400.
        assertEquals("reject 400", ask(p -> chat.getMessagesFromConversation("", 0, 0, null, 0.0, 2, null, p)));
    }

    @Test
    public void updateMessageUidMakesTheMessageRemote() {
        text("bob", "bob", "one", MessageStatus.Readed, 1);
        text("bob", "bob", "two", MessageStatus.Readed, 2);
        text("bob", "bob", "three", MessageStatus.Readed, 3);
        // The uid call also sets the server time, so 1500 is read back through getMessageByUid.
        assertEquals(true, ask(p -> chat.updateMessageUid(1.0, 900001.0, 1500.0, p)));
        assertEquals(true, ask(p -> chat.updateMessageUid(3.0, 900003.0, 3500.0, p)));
        // An unknown local id rejects.
        assertEquals("reject 253", ask(p -> chat.updateMessageUid(9.0, 900009.0, 1.0, p)));
        ReadableMap found = (ReadableMap) ask(p -> chat.getMessageByUid(900001.0, p));
        assertEquals("one 1500", found.getString("text") + " " + (long) found.getDouble("server_time"));
        // Remote listing returns only messages that have a uid, so 2 is skipped. From uid 900003,
        // only those before it remain, here 1.
        assertEquals("1.0 3.0", ids(ask(p -> chat.getRemoteMessages(0, "bob", 0, 0.0, 5, p))));
        assertEquals("1.0", ids(ask(p -> chat.getRemoteMessages(0, "bob", 0, 900003.0, 5, p))));
    }

    @Test
    public void updateMessageStatusPlayedAndDelete() {
        ask(p -> chat.insertSound(0, "bob", 0, "bob", "file:///sdcard/a.amr", 3, 5, false, 1.0, p));
        // The status moves from 5 to 6, and setMediaMessagePlayed then leaves 7 in the stored
        // message.
        assertEquals(true, ask(p -> chat.updateMessageStatus(1.0, 6, p)));
        chat.setMediaMessagePlayed(1.0);
        assertEquals(7, ChatManagerHolder.gChatManager.getMessage(1).status.value());
        // Id 2 was never inserted, so the update rejects.
        assertEquals("reject 253", ask(p -> chat.updateMessageStatus(2.0, 6, p)));
        assertEquals(true, ask(p -> chat.deleteMessage(1.0, p)));
        // A second delete of the same id resolves false instead of rejecting.
        assertEquals(false, ask(p -> chat.deleteMessage(1.0, p)));
    }

    private String conversations() {
        StringBuilder list = new StringBuilder();
        for (Object info : ((JavaOnlyArray) ask(p -> chat.getConversationInfos(SINGLE, SINGLE, p))).toArrayList()) {
            Map<?, ?> map = (Map<?, ?>) info;
            list.append(((Map<?, ?>) map.get("conversation")).get("target")).append(map.get("is_top").equals(true) ? "^ " : " ");
        }
        return list.toString().trim();
    }

    @Test
    public void conversationsListTopSilentAndRemove() {
        text("bob", "bob", "old", MessageStatus.Readed, 1);
        text("carol", "carol", "new", MessageStatus.Readed, 2);
        ask(p -> chat.insertText(1, "team", 0, "bob", "group", 5, false, 3.0, p));
        // Newest last message comes first, so carol at time 2 comes before bob at time 1; SINGLE
        // filters out the type 1 team conversation.
        assertEquals("carol bob", conversations());
        chat.setConversationTop(0, "bob", 0, true);
        // A top conversation goes first regardless of time.
        assertEquals("bob^ carol", conversations());
        // setConversationSilent resolves null, and the flag then shows in getConversationInfo.
        assertEquals(null, ask(p -> chat.setConversationSilent(0, "carol", 0, true, p)));
        assertEquals(true, ((ReadableMap) ask(p -> chat.getConversationInfo(0, "carol", 0, p))).toHashMap().get("is_silent"));
        // Both removals take the conversations off the list. true also deletes bob's messages, so
        // his last_message is an empty map, while false keeps carol's.
        chat.removeConversation(0, "bob", 0, true);
        chat.removeConversation(0, "carol", 0, false);
        assertEquals("", conversations());
        ReadableMap bob = (ReadableMap) ask(p -> chat.getConversationInfo(0, "bob", 0, p));
        assertEquals("{}", json(bob.getMap("last_message")));
        assertEquals("new", ((ReadableMap) ask(p -> chat.getConversationInfo(0, "carol", 0, p))).getMap("last_message").getString("text"));
    }

    @Test
    public void unreadCountsAndClearing() {
        text("bob", "bob", "a", MessageStatus.Unread, 1);
        text("bob", "bob", "b", MessageStatus.Mentioned, 2);
        text("bob", "bob", "c", MessageStatus.AllMentioned, 3);
        text("bob", "bob", "d", MessageStatus.Readed, 4);
        text("bob", "alice", "e", MessageStatus.Unread, 5);
        text("carol", "carol", "f", MessageStatus.Unread, 6);
        // In bob's conversation, a, b and c are unread from others, d is read and e was sent by
        // the connected user. That gives unread 3, with one mention and one mention of all.
        String bob = "{\"unreadMention\":1,\"unread\":3,\"unreadMentionAll\":1}";
        assertEquals(bob, json(ask(p -> chat.getUnreadCount(0, "bob", 0, p))));
        // Across all single conversations, carol's f adds one more, making unread 4.
        assertEquals("{\"unreadMention\":1,\"unread\":4,\"unreadMentionAll\":1}", json(ask(p -> chat.getUnreadCountAll(SINGLE, SINGLE, p))));
        chat.clearUnreadStatus(0, "bob", 0);
        // Clearing bob leaves only carol's 1; clearing everything then gives 0.
        assertEquals(1, ((ReadableMap) ask(p -> chat.getUnreadCountAll(SINGLE, SINGLE, p))).getInt("unread"));
        chat.clearAllUnreadStatus();
        assertEquals(0, ((ReadableMap) ask(p -> chat.getUnreadCountAll(SINGLE, SINGLE, p))).getInt("unread"));
    }

    @Test
    public void chatRoomsAndChannels() {
        // Join and quit resolve null. Quitting a room that is not joined rejects with 404, and an
        // empty id rejects with 400.
        assertEquals(null, ask(p -> chat.joinChatRoom("room-1", p)));
        assertEquals(null, ask(p -> chat.quitChatRoom("room-1", p)));
        assertEquals("reject 404", ask(p -> chat.quitChatRoom("room-1", p)));
        assertEquals("reject 400", ask(p -> chat.joinChatRoom("", p)));
        // listenChannel resolves null for a real id and rejects with 400 for an empty one,
        // whichever flag is passed.
        assertEquals(null, ask(p -> chat.listenChannel("channel-1", true, p)));
        assertEquals("reject 400", ask(p -> chat.listenChannel("", false, p)));
    }

    @Test
    public void userInfosAndTheirRefresh() {
        // A refreshed user comes back with its id as display name and is announced once through
        // onUserInfoUpdated.
        ReadableMap bob = (ReadableMap) ask(p -> chat.getUserInfo("bob", true, p));
        assertEquals("bob bob", bob.getString("user_id") + " " + bob.getString("display_name"));
        assertEquals(List.of(json(bob)), eventData("Wildfirechat.onUserInfoUpdated"));
        // Users come back in the order requested, and bob's entry equals the earlier map. The
        // batch call emits no event, so the count stays at 1.
        JavaOnlyArray users = (JavaOnlyArray) ask(p -> chat.getUserInfos(JavaOnlyArray.from(List.of("carol", "bob")), "team", p));
        assertEquals("carol", ((Map<?, ?>) users.toArrayList().get(0)).get("user_id"));
        assertEquals(bob.toHashMap(), users.toArrayList().get(1));
        assertEquals(1, events.size());
    }

    @Test
    public void recalledMessageGoesToJavaScript() {
        // The message is inserted straight through the manager and handed to the recall method
        // directly, so no promise call is involved.
        Message message = ChatManagerHolder.gChatManager.insertMessage(new Conversation(Conversation.ConversationType.Single, "bob", 0),
                "bob", new TextMessageContent("oops"), MessageStatus.Readed, false, 1);
        chat.onRecallMessage(message);
        // The event carries the message map under message, including its text.
        assertEquals("oops", ((ReadableMap) events.get(0).data()).getMap("message").getString("text"));
        assertEquals("Wildfirechat.onRecallMessage", events.get(0).name());
    }
}
