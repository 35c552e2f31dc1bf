package com.jalbedor.dojinc.owl.free;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int flake_imgs=0x7f050004;
        public static final int leave_imgs=0x7f050000;
        public static final int leave_rotation_dir=0x7f050003;
        public static final int leave_xpos=0x7f050001;
        public static final int leave_ypos=0x7f050002;
        public static final int season_titles=0x7f050006;
        public static final int season_values=0x7f050005;
        public static final int timeofday_titles=0x7f050008;
        public static final int timeofday_values=0x7f050007;
    }
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
    }
    public static final class bool {
        public static final int default_enable_touch=0x7f080000;
    }
    public static final class color {
        public static final int black_overlay=0x7f060000;
    }
    public static final class dimen {
        public static final int default_gravity=0x7f070003;
        public static final int default_quantity_of_leaves=0x7f070002;
        public static final int default_quantity_of_snow=0x7f070001;
        public static final int default_wind_speed=0x7f070000;
    }
    public static final class drawable {
        public static final int derevo_l_blur=0x7f020000;
        public static final int derevo_n=0x7f020001;
        public static final int derevo_w=0x7f020002;
        public static final int eye1l=0x7f020003;
        public static final int eye1r=0x7f020004;
        public static final int fon3_w=0x7f020005;
        public static final int fon3_w_n_ph=0x7f020006;
        public static final int foni3a=0x7f020007;
        public static final int foni3a_na=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int l1=0x7f02000a;
        public static final int l2=0x7f02000b;
        public static final int l3=0x7f02000c;
        public static final int l4=0x7f02000d;
        public static final int l5=0x7f02000e;
        public static final int l6=0x7f02000f;
        public static final int lm1=0x7f020010;
        public static final int lm2=0x7f020011;
        public static final int lm3=0x7f020012;
        public static final int lm4=0x7f020013;
        public static final int lmm1=0x7f020014;
        public static final int lmm2=0x7f020015;
        public static final int o1=0x7f020016;
        public static final int o2=0x7f020017;
        public static final int o3=0x7f020018;
        public static final int o4=0x7f020019;
        public static final int o_t1=0x7f02001a;
        public static final int o_t2=0x7f02001b;
        public static final int o_t3=0x7f02001c;
        public static final int obloka=0x7f02001d;
        public static final int obloka_n=0x7f02001e;
        public static final int owl1=0x7f02001f;
        public static final int owl1a=0x7f020020;
        public static final int owl1b=0x7f020021;
        public static final int owl1c=0x7f020022;
        public static final int owl2=0x7f020023;
        public static final int owl3=0x7f020024;
        public static final int owl4=0x7f020025;
        public static final int owl5=0x7f020026;
        public static final int owl6=0x7f020027;
        public static final int pov1=0x7f020028;
        public static final int pov2=0x7f020029;
        public static final int pov3=0x7f02002a;
        public static final int pov4=0x7f02002b;
        public static final int pov5=0x7f02002c;
        public static final int pov5_s=0x7f02002d;
        public static final int pov5_s2=0x7f02002e;
        public static final int pov5_s3=0x7f02002f;
        public static final int pov6=0x7f020030;
        public static final int pov7=0x7f020031;
        public static final int snegok1=0x7f020032;
        public static final int snegok2=0x7f020033;
        public static final int snegok3=0x7f020034;
        public static final int snegok4=0x7f020035;
        public static final int snegok5=0x7f020036;
        public static final int snegok6=0x7f020037;
        public static final int snegok7=0x7f020038;
        public static final int w1=0x7f020039;
        public static final int w2=0x7f02003a;
        public static final int w3=0x7f02003b;
        public static final int w4=0x7f02003c;
        public static final int zvezda1=0x7f02003d;
        public static final int zvezda2=0x7f02003e;
        public static final int zvezda3=0x7f02003f;
        public static final int zvezda4=0x7f020040;
        public static final int zvezda5=0x7f020041;
        public static final int zvezda6=0x7f020042;
    }
    public static final class id {
        public static final int slider_preference_layout=0x7f0b0000;
        public static final int slider_preference_seekbar=0x7f0b0001;
    }
    public static final class layout {
        public static final int mywallpaper=0x7f030000;
        public static final int slider_preference_dialog=0x7f030001;
    }
    public static final class string {
        public static final int Amount_of_Leaves=0x7f090005;
        public static final int Amount_of_Snow=0x7f090003;
        public static final int Autodetect_Season=0x7f09000e;
        public static final int Autodetect_TimeOfDay=0x7f090012;
        public static final int Day=0x7f090010;
        public static final int Enable_Touch=0x7f090002;
        public static final int Night=0x7f090011;
        public static final int Season=0x7f09000b;
        public static final int Summer=0x7f09000d;
        public static final int TimeOfDay=0x7f09000f;
        public static final int Wind_Speed=0x7f090007;
        public static final int Winter=0x7f09000c;
        public static final int app_name=0x7f090013;
        public static final int default_season_selection=0x7f090000;
        public static final int default_timeofday_selection=0x7f090001;
        public static final int gravity_summary=0x7f09000a;
        public static final int gravity_title=0x7f090009;
        public static final int quantity_of_leaves_summary=0x7f090006;
        public static final int quantity_of_snow_summary=0x7f090004;
        public static final int wallpaper_description=0x7f090014;
        public static final int wind_speed_summary=0x7f090008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme={ 0x7f010000, 0x7f010001};
        public static final int SliderPreference_android_summary=0;
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle=1;
        public static final int ButtonBarContainerTheme_buttonBarStyle=0;
        public static final int[] SliderPreference={
            0x010101e9
        };
    };
    public static final class xml {
        public static final int mypref=0x7f040000;
    }
}
