/*
 * Holds one ChatManager in a static field that the app shares.
 */
package com.elsavel.quanquan.WildfirechatBridge;

import cn.wildfirechat.remote.ChatManager;

public class ChatManagerHolder {
    public static ChatManager gChatManager;
}
