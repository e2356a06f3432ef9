package com.solvevex.android.camerakit;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131099704;
        public static final int colorPrimary = 2131099705;
        public static final int colorPrimaryDark = 2131099706;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131231078;
        public static final int ic_launcher_foreground = 2131231079;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131755008;
        public static final int ic_launcher_round = 2131755009;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int Front_Camera = 2131951666;
        public static final int Rear_Camera = 2131951708;
        public static final int app_name = 2131951821;

        private string() {
        }
    }

    public static final class xml {
        public static final int backup_descriptor = 2132148224;
        public static final int network_security_config = 2132148231;

        private xml() {
        }
    }
}
