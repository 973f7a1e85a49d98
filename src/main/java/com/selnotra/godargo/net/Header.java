package com.selnotra.godargo.net;

import java.util.HashMap;

/**
 * 请求Headers构建类
 */
public class Header extends HashMap<String, String> {
}
