// Stand-in for the Aliyun player SDK (a native engine, not served): decodes nothing.
package com.aliyun.player.bean;

public class ErrorCode {
    private final int value;

    public ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
