package com.peldafen.barahbatti;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int board_surface = 0x7f040000;
        public static int brass_stone = 0x7f040001;
        public static int heritage_banner = 0x7f040017;
        public static int host_waiting = 0x7f040018;
        public static int ic_banana_leaf = 0x7f040019;
        public static int ic_launcher_foreground = 0x7f040020;
        public static int ic_marigold = 0x7f040021;
        public static int ic_node_ring = 0x7f040022;
        public static int ic_wifi_pulse = 0x7f040023;
        public static int nearby_scan = 0x7f040024;
        public static int obsidian_stone = 0x7f040032;
        public static int rules_parchment = 0x7f040033;
        public static int title_plaque = 0x7f040034;
        public static int victory_celebration = 0x7f040035;
        public static int village_background = 0x7f040036;
        public static int wifi_lantern = 0x7f040037;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f090001;
    }

    public static final class style {
        private style() {}

        public static int Theme_BarahBatti = 0x7f0a000a;
    }

    public static final class color {
        private color() {}

        public static int background = 0x7f020002;
        public static int launcher_maroon = 0x7f020010;
        public static int primary_gold = 0x7f020013;
        public static int surface = 0x7f020014;
    }
}
