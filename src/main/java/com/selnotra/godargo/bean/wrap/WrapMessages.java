package com.selnotra.godargo.bean.wrap;

/**
 * 我的消息
 */

public class WrapMessages {
}
