package com.prinodor.sdk.library;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int push_icon = 0x7f0800de;
        private drawable() {
        }
    }

    public static final class string {
        public static int default_notification_channel_id = 0x7f11006c;

        private string() {
        }
    }
}
