package me.dm7.barcodescanner.core;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2131558589;

        private layout() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131427354;
        public static final int viewfinder_border_width = 2131427355;

        private integer() {
        }
    }

    public static final class id {
        public static final int camera_preview = 2131362030;
        public static final int view_finder_view = 2131362897;

        private id() {
        }
    }

    public static final class color {
        public static final int viewfinder_border = 2131099987;
        public static final int viewfinder_laser = 2131099988;
        public static final int viewfinder_mask = 2131099989;

        private color() {
        }
    }
}
