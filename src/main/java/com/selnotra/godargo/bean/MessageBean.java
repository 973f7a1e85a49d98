package com.selnotra.godargo.bean;

/**
 * 我的消息
 */

public class MessageBean {
}
