package com.android.volley;

public final class R {
    public static final class color {
        public static final int photo_crop_dim_color = 2131034247;
        public static final int photo_crop_highlight_color = 2131034248;
        public static final int solid_black = 2131034270;
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131099880;
        public static final int photo_crop_width = 2131099881;
        public static final int photo_preview_size = 2131099882;
    }

    public static final class string {
        public static final int auth_failed = 2131689534;
        public static final int generic_error = 2131689624;
        public static final int generic_server_down = 2131689625;
        public static final int generic_server_timeout = 2131689626;
        public static final int no_internet = 2131689659;
        public static final int no_network_connection = 2131689660;
        public static final int parsing_failed = 2131689687;
    }
}
