package com.rensavia.calendarview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int BrandID=2130968576;
        public static final int border_color=2130968706;
        public static final int border_width=2130968707;
        public static final int date_alignment=2130968963;
        public static final int date_cellcolor_noncurrent=2130968964;
        public static final int date_fontbold=2130968965;
        public static final int date_fontcolor=2130968966;
        public static final int date_fontcolor_noncurrent=2130968967;
        public static final int date_fontcolor_weekend=2130968968;
        public static final int date_fontsize=2130968969;
        public static final int grid_color=2130969136;
        public static final int grid_style=2130969145;
        public static final int grid_width=2130969149;
        public static final int header_background=2130969154;
        public static final int header_fontbold=2130969155;
        public static final int header_fontcolor=2130969156;
        public static final int header_fontsize=2130969157;
        public static final int mark_today=2130969365;
        public static final int mark_todaycolor=2130969366;
        public static final int mark_todaystyle=2130969367;
        public static final int marked_daycolor=2130969368;
        public static final int marked_daycurrentmonth=2130969369;
        public static final int marked_dayfontcolor=2130969370;
        public static final int marked_daylinespacing=2130969371;
        public static final int marked_daylinewidth=2130969372;
        public static final int marked_daystyle=2130969373;
        public static final int marked_dayusedaycolor=2130969374;
        public static final int marked_today_line_width=2130969375;
        public static final int selected_cell_line_width=2130969599;
        public static final int selected_cellcolor=2130969600;
        public static final int selected_cellstyle=2130969601;
        public static final int show_text_as_ring=2130969627;
        public static final int tap_color=2130969727;
        public static final int text_fontbold=2130969793;
        public static final int text_fontcolor=2130969794;
        public static final int text_fontsize=2130969795;
        public static final int wrap_text=2130969925;

        private attr() {}
    }
    public static final class drawable {
        public static final int calendar_view_today_icon=2131230936;

        private drawable() {}
    }
    public static final class id {
        public static final int center=2131362084;
        public static final int centertop=2131362089;
        public static final int circle=2131362109;
        public static final int full=2131362275;
        public static final int horizontal=2131362304;
        public static final int icon=2131362309;
        public static final int left=2131362470;
        public static final int none=2131362806;
        public static final int outline=2131362835;
        public static final int right=2131362905;
        public static final int shade=2131362951;
        public static final int spot=2131362975;
        public static final int bold=2131361912;
        public static final int vertical=2131363537;

        private id() {}
    }
    public static final class styleable {
        public static final int[] g2_calendarview={
            2130968576, 2130968706, 2130968707, 2130968963,
            2130968964, 2130968965, 2130968966, 2130968967,
            2130968968, 2130968969, 2130969136, 2130969145,
            2130969149, 2130969154, 2130969155, 2130969156,
            2130969157, 2130969365, 2130969366, 2130969367,
            2130969368, 2130969369, 2130969370, 2130969371,
            2130969372, 2130969373, 2130969374, 2130969375,
            2130969599, 2130969600, 2130969601, 2130969627,
            2130969727, 2130969793, 2130969794, 2130969795,
            2130969925
        };
        public static final int g2_calendarview_BrandID=0;
        public static final int g2_calendarview_border_color=1;
        public static final int g2_calendarview_border_width=2;
        public static final int g2_calendarview_date_alignment=3;
        public static final int g2_calendarview_date_cellcolor_noncurrent=4;
        public static final int g2_calendarview_date_fontbold=5;
        public static final int g2_calendarview_date_fontcolor=6;
        public static final int g2_calendarview_date_fontcolor_noncurrent=7;
        public static final int g2_calendarview_date_fontcolor_weekend=8;
        public static final int g2_calendarview_date_fontsize=9;
        public static final int g2_calendarview_grid_color=10;
        public static final int g2_calendarview_grid_style=11;
        public static final int g2_calendarview_grid_width=12;
        public static final int g2_calendarview_header_background=13;
        public static final int g2_calendarview_header_fontbold=14;
        public static final int g2_calendarview_header_fontcolor=15;
        public static final int g2_calendarview_header_fontsize=16;
        public static final int g2_calendarview_mark_today=17;
        public static final int g2_calendarview_mark_todaycolor=18;
        public static final int g2_calendarview_mark_todaystyle=19;
        public static final int g2_calendarview_marked_daycolor=20;
        public static final int g2_calendarview_marked_daycurrentmonth=21;
        public static final int g2_calendarview_marked_dayfontcolor=22;
        public static final int g2_calendarview_marked_daylinespacing=23;
        public static final int g2_calendarview_marked_daylinewidth=24;
        public static final int g2_calendarview_marked_daystyle=25;
        public static final int g2_calendarview_marked_dayusedaycolor=26;
        public static final int g2_calendarview_marked_today_line_width=27;
        public static final int g2_calendarview_selected_cell_line_width=28;
        public static final int g2_calendarview_selected_cellcolor=29;
        public static final int g2_calendarview_selected_cellstyle=30;
        public static final int g2_calendarview_show_text_as_ring=31;
        public static final int g2_calendarview_tap_color=32;
        public static final int g2_calendarview_text_fontbold=33;
        public static final int g2_calendarview_text_fontcolor=34;
        public static final int g2_calendarview_text_fontsize=35;
        public static final int g2_calendarview_wrap_text=36;

        private styleable() {}
    };
}
