// Replaces the chat client SDK: the answer to a local message query.
package cn.wildfirechat.remote;

import cn.wildfirechat.message.Message;

import java.util.List;

public interface GetMessageCallback {
    void onSuccess(List<Message> messages, boolean hasMore);

    void onFail(int errorCode);
}
