package com.norveren.jankify;

/**
 * Generated resource references.
 */
public final class R {
    private R() {}

    public static final class string {
        public static int action_failed           = 0x7f090000;
        public static int app_name               = 0x7f090002;
        public static int image_load_failed      = 0x7f09000a;
        public static int no_handler             = 0x7f09000b;
        public static int web_content_description = 0x7f09000d;
        private string() {}
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f020004;
        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher            = 0x7f080000;
        public static int ic_launcher_foreground = 0x7f080001;
        public static int ic_launcher_round      = 0x7f080002;
        private mipmap() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040006;
        private drawable() {}
    }

    public static final class style {
        public static int Theme_Jankify = 0x7f0a0005;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules              = 0x7f0c0000;
        public static int data_extraction_rules     = 0x7f0c0001;
        public static int file_paths                = 0x7f0c0002;
        public static int network_security_config   = 0x7f0c0003;
        private xml() {}
    }
}
