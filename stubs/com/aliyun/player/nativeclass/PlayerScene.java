// Stand-in for the Aliyun player SDK (a native engine, not served): decodes nothing.
package com.aliyun.player.nativeclass;

public enum PlayerScene { LONG }
