/*
 * Gathers permission names as string constants, one app-defined push permission and two platform
 * ones, so code can refer to them without literals.
 */
package com.jalvera.cabinet;

public final class Manifest
{
    public static final class permission {
        /**
         * 极光推送私有权限
         */
        public static final String JPUSH_MESSAGE = "com.jalvera.cabinet.permission.JPUSH_MESSAGE";
        public static final String MOUNT_UNMOUNT_FILESYSTEMS = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
        public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    }
}
