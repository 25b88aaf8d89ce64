package lol.dawgcord.android;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int brand = 2131034145;
        public static int chat_bg = 2131034156;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_bg_blurple = 2131165319;
        public static int ic_launcher_bg_bubblegum = 2131165320;
        public static int ic_launcher_bg_chroma = 2131165321;
        public static int ic_launcher_bg_citrus = 2131165322;
        public static int ic_launcher_bg_crimson = 2131165323;
        public static int ic_launcher_bg_default = 2131165324;
        public static int ic_launcher_bg_dusk = 2131165325;
        public static int ic_launcher_bg_forest = 2131165326;
        public static int ic_launcher_bg_grape = 2131165327;
        public static int ic_launcher_bg_green = 2131165328;
        public static int ic_launcher_bg_lemon = 2131165329;
        public static int ic_launcher_bg_light = 2131165330;
        public static int ic_launcher_bg_midnight = 2131165331;
        public static int ic_launcher_bg_mono = 2131165332;
        public static int ic_launcher_bg_neon = 2131165333;
        public static int ic_launcher_bg_ocean = 2131165334;
        public static int ic_launcher_bg_pink = 2131165335;
        public static int ic_launcher_bg_sakura = 2131165336;
        public static int ic_launcher_bg_sea = 2131165337;
        public static int ic_launcher_bg_strawberry = 2131165338;
        public static int ic_launcher_bg_sunset = 2131165339;
        public static int ic_launcher_fg_blurple = 2131165340;
        public static int ic_launcher_fg_bubblegum = 2131165341;
        public static int ic_launcher_fg_chroma = 2131165342;
        public static int ic_launcher_fg_citrus = 2131165343;
        public static int ic_launcher_fg_crimson = 2131165344;
        public static int ic_launcher_fg_default = 2131165345;
        public static int ic_launcher_fg_dusk = 2131165346;
        public static int ic_launcher_fg_forest = 2131165347;
        public static int ic_launcher_fg_grape = 2131165348;
        public static int ic_launcher_fg_green = 2131165349;
        public static int ic_launcher_fg_lemon = 2131165350;
        public static int ic_launcher_fg_light = 2131165351;
        public static int ic_launcher_fg_midnight = 2131165352;
        public static int ic_launcher_fg_mono = 2131165353;
        public static int ic_launcher_fg_neon = 2131165354;
        public static int ic_launcher_fg_ocean = 2131165355;
        public static int ic_launcher_fg_pink = 2131165356;
        public static int ic_launcher_fg_sakura = 2131165357;
        public static int ic_launcher_fg_sea = 2131165358;
        public static int ic_launcher_fg_strawberry = 2131165359;
        public static int ic_launcher_fg_sunset = 2131165360;
        public static int ic_launcher_mono = 2131165361;
        public static int ic_paw = 2131165362;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_blurple = 2131558401;
        public static int ic_launcher_bubblegum = 2131558402;
        public static int ic_launcher_chroma = 2131558403;
        public static int ic_launcher_citrus = 2131558404;
        public static int ic_launcher_classic = 2131558405;
        public static int ic_launcher_crimson = 2131558406;
        public static int ic_launcher_default = 2131558407;
        public static int ic_launcher_dusk = 2131558408;
        public static int ic_launcher_forest = 2131558409;
        public static int ic_launcher_grape = 2131558410;
        public static int ic_launcher_green = 2131558411;
        public static int ic_launcher_lemon = 2131558412;
        public static int ic_launcher_light = 2131558413;
        public static int ic_launcher_midnight = 2131558414;
        public static int ic_launcher_mono = 2131558415;
        public static int ic_launcher_neon = 2131558416;
        public static int ic_launcher_ocean = 2131558417;
        public static int ic_launcher_pink = 2131558418;
        public static int ic_launcher_round = 2131558419;
        public static int ic_launcher_sakura = 2131558420;
        public static int ic_launcher_sea = 2131558421;
        public static int ic_launcher_strawberry = 2131558422;
        public static int ic_launcher_sunset = 2131558423;
    }

    public static final class raw {
        private raw() {}
        public static int message_ping = 2131623937;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
        public static int update_public_key = 2131689608;
        public static int desc_move_down = 2131689609;
        public static int desc_move_up = 2131689610;
    }

    public static final class style {
        private style() {}
        public static int Theme_Dawgcord = 2131755279;
        public static int Theme_Dawgcord_Player = 2131755280;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131886080;
    }

    public static final class font {
        private font() {}
        public static int name_8bit = 2131230720;
        public static int name_jellybean = 2131230721;
        public static int name_journal = 2131230722;
        public static int name_mainframe = 2131230723;
        public static int name_modern = 2131230724;
        public static int name_monkey_bars = 2131230725;
        public static int name_sakura = 2131230726;
        public static int name_tempo = 2131230727;
        public static int name_vampyre = 2131230728;
    }
}
