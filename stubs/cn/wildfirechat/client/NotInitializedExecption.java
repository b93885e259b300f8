// Replaces the chat client SDK: thrown when ChatManager is used before init.
package cn.wildfirechat.client;

public class NotInitializedExecption extends RuntimeException {
    public NotInitializedExecption() {
        super("ChatManager is not initialized");
    }
}
