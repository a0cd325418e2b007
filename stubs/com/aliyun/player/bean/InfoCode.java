// Stand-in for the Aliyun player SDK (a native engine, not served): decodes nothing.
package com.aliyun.player.bean;

public enum InfoCode { CurrentPosition }
