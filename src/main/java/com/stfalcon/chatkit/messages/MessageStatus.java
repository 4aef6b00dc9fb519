/*
 * Three constants, whose ordinals follow declaration order.
 */
package com.stfalcon.chatkit.messages;

/**
 * 消息的状态,结合本地插入以及服务器响应的结构
 */

public enum MessageStatus {
    LOADING,
    FAIL,
    FINISHED,
}
