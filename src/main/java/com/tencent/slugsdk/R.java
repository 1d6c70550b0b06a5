package com.tencent.slugsdk;

@SuppressWarnings("all")
public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int slugsdk_alpha_in = 2130772008;
    public static int slugsdk_alpha_out = 2130772009;
    public static int slugsdk_translate_down = 2130772010;
    public static int slugsdk_translate_in = 2130772011;
    public static int slugsdk_translate_none = 2130772012;
    public static int slugsdk_translate_out = 2130772013;
    public static int slugsdk_translate_up = 2130772014;
    public static int tga_right_in = 2130772015;
    public static int tga_right_out = 2130772016;
    public static int tga_video_bottom_in = 2130772017;
    public static int tga_video_bottom_out = 2130772018;
  }

  public static final class color {
    private color() {}

    public static int slugsdk_input_text_hint = 2131099926;
    public static int slugsdk_svideo_time_gray = 2131099927;
  }

  public static final class dimen {
    private dimen() {}

    public static int slugsdk_main_right_height = 2131165603;
    public static int slugsdk_main_right_width = 2131165604;
    public static int slugsdk_svideo_define_width = 2131165605;
  }

  public static final class drawable {
    private drawable() {}

    public static int slugsdk_bg_border_panel_icon = 2131230953;
    public static int slugsdk_bg_border_right_dialog = 2131230954;
    public static int slugsdk_bg_border_top_dialog = 2131230955;
    public static int slugsdk_bg_border_top_panel = 2131230956;
    public static int slugsdk_bg_border_top_panel_cancel = 2131230957;
    public static int slugsdk_bg_corners_dialog = 2131230958;
    public static int slugsdk_bg_corners_panel = 2131230959;
    public static int slugsdk_btn_back = 2131230960;
    public static int slugsdk_btn_close = 2131230961;
    public static int slugsdk_btn_group1_close = 2131230962;
    public static int slugsdk_btn_group1_close_hover = 2131230963;
    public static int slugsdk_btn_group1_close_style = 2131230964;
    public static int slugsdk_btn_group1_menu = 2131230965;
    public static int slugsdk_btn_group1_menu_hover = 2131230966;
    public static int slugsdk_btn_group1_menu_style = 2131230967;
    public static int slugsdk_btn_group2_close = 2131230968;
    public static int slugsdk_btn_group2_close_hover = 2131230969;
    public static int slugsdk_btn_group2_close_style = 2131230970;
    public static int slugsdk_btn_group2_menu = 2131230971;
    public static int slugsdk_btn_group2_menu_hover = 2131230972;
    public static int slugsdk_btn_group2_menu_style = 2131230973;
    public static int slugsdk_btn_grouping_back = 2131230974;
    public static int slugsdk_btn_grouping_close = 2131230975;
    public static int slugsdk_btn_refresh = 2131230976;
    public static int slugsdk_loading = 2131230977;
    public static int slugsdk_player_controller_danma_close = 2131230978;
    public static int slugsdk_player_controller_danma_open = 2131230979;
    public static int slugsdk_svideo_adult_ban_landscape = 2131230980;
    public static int slugsdk_svideo_animation_0 = 2131230981;
    public static int slugsdk_svideo_animation_1 = 2131230982;
    public static int slugsdk_svideo_animation_2 = 2131230983;
    public static int slugsdk_svideo_animation_3 = 2131230984;
    public static int slugsdk_svideo_animation_4 = 2131230985;
    public static int slugsdk_svideo_animation_5 = 2131230986;
    public static int slugsdk_svideo_animation_6 = 2131230987;
    public static int slugsdk_svideo_bg_error = 2131230988;
    public static int slugsdk_svideo_btn_back = 2131230989;
    public static int slugsdk_svideo_btn_pause = 2131230990;
    public static int slugsdk_svideo_btn_share = 2131230991;
    public static int slugsdk_svideo_controller_btn_pause = 2131230992;
    public static int slugsdk_svideo_controller_btn_play = 2131230993;
    public static int slugsdk_svideo_danmu_switch_btn = 2131230994;
    public static int slugsdk_svideo_error_retry = 2131230995;
    public static int slugsdk_svideo_loading = 2131230996;
    public static int slugsdk_svideo_player_seekbar_thumb = 2131230997;
    public static int slugsdk_svideo_progress_seek = 2131230998;
    public static int slugsdk_svideo_share_friends = 2131230999;
    public static int slugsdk_svideo_share_qq = 2131231000;
    public static int slugsdk_svideo_share_qzone = 2131231001;
    public static int slugsdk_svideo_share_wechat = 2131231002;
    public static int slugsdk_svideo_vote_select = 2131231003;
    public static int slugsdk_svideo_vote_unselect = 2131231004;
    public static int slugsdk_sview_controller_bg = 2131231005;
    public static int slugsdk_sview_title_bg = 2131231006;
    public static int slugsdk_title_user_icon = 2131231007;
    public static int slugsdk_video_btn__play = 2131231008;
    public static int slugsdk_video_btn_back = 2131231009;
    public static int slugsdk_video_btn_enter_fullscreen = 2131231010;
    public static int slugsdk_video_btn_exit_fullscreen = 2131231011;
    public static int slugsdk_video_btn_pause = 2131231012;
    public static int slugsdk_video_btn_progress = 2131231013;
    public static int slugsdk_video_btn_replay = 2131231014;
    public static int slugsdk_video_loading = 2131231015;
    public static int slugsdk_video_loading_animation = 2131231016;
    public static int slugsdk_video_player_seekbar_thumb = 2131231017;
  }

  public static final class id {
    private id() {}

    public static int edit_text = 2131296467;
    public static int empty_view = 2131296470;
    public static int pop_chat_tainer = 2131296671;
    public static int sVideoControllerLayout = 2131296694;
    public static int sVideoControllerSeek = 2131296695;
    public static int sVideoCurrentPlayTime = 2131296696;
    public static int sVideoDefinition = 2131296697;
    public static int sVideoDefinitionLayout = 2131296698;
    public static int sVideoDefinitionList = 2131296699;
    public static int sVideoLayout = 2131296700;
    public static int sVideoProgressBar = 2131296701;
    public static int sVideoShare = 2131296702;
    public static int sVideoShareImg = 2131296703;
    public static int sVideoShareText = 2131296704;
    public static int sVideoStartPauseBtn = 2131296705;
    public static int sVideoTotalTime = 2131296706;
    public static int sVideoVote = 2131296707;
    public static int sVideoVoteImg = 2131296708;
    public static int sVideoVoteText = 2131296709;
    public static int slugsdkVideoBackBtn = 2131296745;
    public static int slugsdkVideoCurrentPlayTime = 2131296746;
    public static int slugsdkVideoDefinition = 2131296747;
    public static int slugsdkVideoDefinitionList = 2131296748;
    public static int slugsdkVideoFullScreenBtn = 2131296749;
    public static int slugsdkVideoProgressBar = 2131296750;
    public static int slugsdkVideoStartPauseBtn = 2131296751;
    public static int slugsdkVideoTitle = 2131296752;
    public static int slugsdkVideoTotalTime = 2131296753;
    public static int sv_danmaku = 2131296788;
  }

  public static final class layout {
    private layout() {}

    public static int slugsdk_svideo_chat_window = 2131493009;
    public static int slugsdk_svideo_play_right_view = 2131493010;
    public static int slugsdk_svideo_play_status_view = 2131493011;
    public static int slugsdk_svideo_player_controller = 2131493012;
    public static int slugsdk_svideo_player_definition = 2131493013;
    public static int slugsdk_video_player_controller = 2131493014;
    public static int slugsdk_video_player_definition = 2131493015;
    public static int slugsdk_video_player_title = 2131493016;
  }
}
