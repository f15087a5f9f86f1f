/*
 * Maps the integer show-frequency codes 0, 1 and 2, which NotificationMessageManager compares
 * against each message's stored showType, to named constants.
 */
package com.zeus.core.impl.notification;

public enum MessageType {

    // 每次进入游戏显示一次
    TYPE_EVERY_TIME_LAUNCH(2),
    // 每天显示一次
    TYPE_EVERY_DAY_ONCE(1),
    // 只显示一次
    TYPE_ONLY_ONCE(0),
    ;

    private int type;

    MessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Any code other than 0, 1 or 2 misses every case and returns the default, so valueOf(5)
     * yields TYPE_EVERY_TIME_LAUNCH.
     */
    public MessageType valueOf(int type) {
        MessageType messageType = TYPE_EVERY_TIME_LAUNCH;
        switch (type) {
            case 0:
                messageType = TYPE_ONLY_ONCE;
                break;
            case 1:
                messageType = TYPE_EVERY_DAY_ONCE;
                break;
            case 2:
                messageType = TYPE_EVERY_TIME_LAUNCH;
                break;
        }
        return messageType;
    }

}
