package com.selnotra.godargo;

public final class Manifest {
    /**
     * The value is "getui.permission.GetuiService.com.selnotra.godargo", the fixed prefix
     * followed by this package name.
     */
    public static final class permission {
        /**
         * 使用 个推SDK 所需配置权限
         */
        public static final java.lang.String godargo = "getui.permission.GetuiService"
                + "." + "com.selnotra.godargo";
    }
}
