// Replaces the chat client SDK: the kind of media a payload carries.
package cn.wildfirechat.message;

public enum MessageContentMediaType {
    GENERAL(0),
    IMAGE(1),
    VOICE(2);

    private final int value;

    MessageContentMediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
