package com.jalbedor.dojinc.owl.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int flake_imgs;
        public static final int leave_imgs;
        public static final int leave_rotation_dir;
        public static final int leave_xpos;
        public static final int leave_ypos;
        public static final int season_titles=0x7f050006;
        public static final int season_values=0x7f050005;
        public static final int timeofday_titles=0x7f050008;
        public static final int timeofday_values=0x7f050007;
        static {
            flake_imgs=0x7f050004;
            leave_imgs=0x7f050000;
            leave_rotation_dir=0x7f050003;
            leave_xpos=0x7f050001;
            leave_ypos=0x7f050002;
        }
    }
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
    }
    public static final class bool {
        public static final int default_enable_touch;
        static {
            default_enable_touch=0x7f080000;
        }
    }
    public static final class color {
        public static final int black_overlay=0x7f060000;
    }
    public static final class dimen {
        public static final int default_gravity;
        public static final int default_quantity_of_leaves;
        public static final int default_quantity_of_snow;
        public static final int default_wind_speed;
        static {
            default_gravity=0x7f070003;
            default_quantity_of_leaves=0x7f070002;
            default_quantity_of_snow=0x7f070001;
            default_wind_speed=0x7f070000;
        }
    }
    public static final class drawable {
        public static final int derevo_l_blur;
        public static final int derevo_n;
        public static final int derevo_w;
        public static final int eye1l;
        public static final int eye1r;
        public static final int fon3_w;
        public static final int fon3_w_n_ph;
        public static final int foni3a;
        public static final int foni3a_na;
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
        public static final int o1;
        public static final int o2;
        public static final int o3;
        public static final int o4;
        public static final int o_t1;
        public static final int o_t2;
        public static final int o_t3;
        public static final int obloka;
        public static final int obloka_n;
        public static final int owl1;
        public static final int owl1a;
        public static final int owl1b;
        public static final int owl1c;
        public static final int owl2;
        public static final int owl3;
        public static final int owl4;
        public static final int owl5;
        public static final int owl6;
        public static final int pov1;
        public static final int pov2;
        public static final int pov3;
        public static final int pov4;
        public static final int pov5;
        public static final int pov5_s;
        public static final int pov5_s2;
        public static final int pov5_s3;
        public static final int pov6;
        public static final int pov7;
        public static final int snegok1=0x7f020032;
        public static final int snegok2=0x7f020033;
        public static final int snegok3=0x7f020034;
        public static final int snegok4=0x7f020035;
        public static final int snegok5=0x7f020036;
        public static final int snegok6=0x7f020037;
        public static final int snegok7=0x7f020038;
        public static final int w1;
        public static final int w2;
        public static final int w3;
        public static final int w4;
        public static final int zvezda1;
        public static final int zvezda2;
        public static final int zvezda3;
        public static final int zvezda4;
        public static final int zvezda5;
        public static final int zvezda6;
        static {
            derevo_l_blur=0x7f020000;
            derevo_n=0x7f020001;
            derevo_w=0x7f020002;
            eye1l=0x7f020003;
            eye1r=0x7f020004;
            fon3_w=0x7f020005;
            fon3_w_n_ph=0x7f020006;
            foni3a=0x7f020007;
            foni3a_na=0x7f020008;
            o1=0x7f020016;
            o2=0x7f020017;
            o3=0x7f020018;
            o4=0x7f020019;
            o_t1=0x7f02001a;
            o_t2=0x7f02001b;
            o_t3=0x7f02001c;
            obloka=0x7f02001d;
            obloka_n=0x7f02001e;
            owl1=0x7f02001f;
            owl1a=0x7f020020;
            owl1b=0x7f020021;
            owl1c=0x7f020022;
            owl2=0x7f020023;
            owl3=0x7f020024;
            owl4=0x7f020025;
            owl5=0x7f020026;
            owl6=0x7f020027;
            pov1=0x7f020028;
            pov2=0x7f020029;
            pov3=0x7f02002a;
            pov4=0x7f02002b;
            pov5=0x7f02002c;
            pov5_s=0x7f02002d;
            pov5_s2=0x7f02002e;
            pov5_s3=0x7f02002f;
            pov6=0x7f020030;
            pov7=0x7f020031;
            w1=0x7f020039;
            w2=0x7f02003a;
            w3=0x7f02003b;
            w4=0x7f02003c;
            zvezda1=0x7f02003d;
            zvezda2=0x7f02003e;
            zvezda3=0x7f02003f;
            zvezda4=0x7f020040;
            zvezda5=0x7f020041;
            zvezda6=0x7f020042;
        }
    }
    public static final class id {
        public static final int slider_preference_layout=0x7f0b0000;
        public static final int slider_preference_seekbar=0x7f0b0001;
    }
    public static final class layout {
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
        public static final int default_season_selection;
        public static final int default_timeofday_selection;
        public static final int gravity_summary=0x7f09000a;
        public static final int gravity_title=0x7f090009;
        public static final int quantity_of_leaves_summary=0x7f090006;
        public static final int quantity_of_snow_summary=0x7f090004;
        public static final int wind_speed_summary=0x7f090008;
        static {
            default_season_selection=0x7f090000;
            default_timeofday_selection=0x7f090001;
        }
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme;
        public static final int SliderPreference_android_summary=0;
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle=1;
        public static final int ButtonBarContainerTheme_buttonBarStyle=0;
        public static final int[] SliderPreference;
        static {
            int[] buttonBarAttrs=new int[2];
            buttonBarAttrs[0]=0x7f010000;
            buttonBarAttrs[1]=0x7f010001;
            ButtonBarContainerTheme=buttonBarAttrs;
            int[] sliderAttrs=new int[1];
            sliderAttrs[0]=0x010101e9;
            SliderPreference=sliderAttrs;
        }
    };
    public static final class xml {
        public static final int mypref=0x7f040000;
    }
}
