package com.gm.android;

public final class R {
    public static final class color {
        public static final int black=0x7f060005;
        public static final int font_blue=0x7f06000b;
        public static final int font_gray=0x7f06000d;
        public static final int font_gray_1=0x7f060010;
        public static final int font_gray_2=0x7f060011;
        public static final int font_gray_3=0x7f060012;
        public static final int font_gray_4=0x7f060013;
        public static final int font_orage_1=0x7f060014;
        public static final int gray=0x7f06000a;
        public static final int pub_bg_color=0x7f06000f;
        public static final int tab_gray=0x7f06000e;
        public static final int tab_orage=0x7f06000c;
        public static final int text_common=0x7f060015;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020063;
    }
    public static final class id {
        public static final int cursor=0x7f0b0142;
        public static final int horizontalScrollView=0x7f0b00b9;
        public static final int line_v=0x7f0b0121;
        public static final int message_tip=0x7f0b0123;
        public static final int tab_content_val=0x7f0b0122;
        public static final int tab_head=0x7f0b0141;
        public static final int tab_head_layout=0x7f0b0140;
    }
    public static final class layout {
        public static final int tab_head_item=0x7f03005f;
        public static final int widget_tab_head=0x7f030071;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
