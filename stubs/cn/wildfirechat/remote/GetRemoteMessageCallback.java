// Replaces the chat client SDK: the answer to a server message query.
package cn.wildfirechat.remote;

import cn.wildfirechat.message.Message;

import java.util.List;

public interface GetRemoteMessageCallback {
    void onSuccess(List<Message> messages);

    void onFail(int errorCode);
}
