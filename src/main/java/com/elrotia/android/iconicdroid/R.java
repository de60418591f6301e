package com.elrotia.android.iconicdroid;

public final class R {

    public static final class string {
        public static final int app_name = 2131099648;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837569;
    }

    public static final class raw {
        public static final int entypo;
        public static final int entypo_social;
        public static final int font_awesome;
        public static final int iconic;

        static {
            entypo = 2131034112;
            entypo_social = 2131034113;
            font_awesome = 2131034114;
            iconic = 2131034115;
        }
    }
}
