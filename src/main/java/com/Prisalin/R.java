package com.Prisalin;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int clase=0x7f060000;
        public static final int clase_int=0x7f060001;
        public static final int comparacion_vuelta=0x7f060002;
        public static final int comparacion_vuelta_int=0x7f060003;
        public static final int menuTiempos=0x7f060004;
        public static final int menuTiemposEX=0x7f060005;
        public static final int menu_opciones1=0x7f060006;
        public static final int menu_opciones2=0x7f060007;
        public static final int menu_opciones3=0x7f060008;
        public static final int menu_opciones4=0x7f060009;
        public static final int privacidad=0x7f06000a;
        public static final int privacidad_int=0x7f06000b;
    }
    public static final class anim {
        public static final int contrariorelog=0x7f040000;
        public static final int dentro=0x7f040001;
        public static final int desaparece=0x7f040002;
        public static final int fuera=0x7f040003;
        public static final int left_in=0x7f040004;
        public static final int left_out=0x7f040005;
        public static final int mostrar=0x7f040006;
        public static final int ocultar=0x7f040007;
        public static final int relog=0x7f040008;
        public static final int slide_in_from_bottom=0x7f040009;
        public static final int slide_in_from_top=0x7f04000a;
        public static final int slide_out_to_bottom=0x7f04000b;
        public static final int slide_out_to_top=0x7f04000c;
        public static final int vision=0x7f04000d;
    }
    public static final class attr {
        /**  For the AdsAttrs 
         */
        public static final int adSize=0x7f010001;
        /**  For the AdsAttrs 
         */
        public static final int adSizes=0x7f010002;
        /**  For the AdsAttrs 
         */
        public static final int adUnitId=0x7f010003;
        public static final int autoScaleTextViewStyle=0x7f010000;
        public static final int minTextSize=0x7f010004;
        /**  For the LoadingImageView 
         */
        public static final int circleCrop=0x7f010007;
        public static final int imageAspectRatio=0x7f010006;
        public static final int imageAspectRatioAdjust=0x7f010005;
        /**  For the MapAttrs 
         */
        public static final int ambientEnabled=0x7f010018;
        public static final int cameraBearing=0x7f010009;
        public static final int cameraTargetLat=0x7f01000a;
        public static final int cameraTargetLng=0x7f01000b;
        public static final int cameraTilt=0x7f01000c;
        public static final int cameraZoom=0x7f01000d;
        public static final int liteMode=0x7f01000e;
        public static final int mapType=0x7f010008;
        public static final int uiCompass=0x7f01000f;
        public static final int uiMapToolbar=0x7f010017;
        public static final int uiRotateGestures=0x7f010010;
        public static final int uiScrollGestures=0x7f010011;
        public static final int uiTiltGestures=0x7f010012;
        public static final int uiZoomControls=0x7f010013;
        public static final int uiZoomGestures=0x7f010014;
        public static final int useViewLifecycle=0x7f010015;
        public static final int zOrderOnTop=0x7f010016;
        public static final int ptrAdapterViewBackground=0x7f010019;
        public static final int ptrDrawable=0x7f01001f;
        public static final int ptrHeaderBackground=0x7f01001a;
        public static final int ptrHeaderSubTextColor=0x7f01001c;
        public static final int ptrHeaderTextAppearance=0x7f010021;
        public static final int ptrHeaderTextColor=0x7f01001b;
        public static final int ptrMode=0x7f01001d;
        public static final int ptrOverScroll=0x7f010020;
        public static final int ptrShowIndicator=0x7f01001e;
        public static final int ptrSubHeaderTextAppearance=0x7f010022;
        public static final int buttonSize=0x7f010023;
        public static final int colorScheme=0x7f010024;
        public static final int scopeUris=0x7f010025;
    }
    public static final class color {
        public static final int alto=0x7f0a0000;
        public static final int backcolor_crono=0x7f0a0001;
        public static final int backcolor_normal=0x7f0a0002;
        public static final int backcolor_overspeed=0x7f0a0003;
        public static final int bueno=0x7f0a0004;
        public static final int child_separator_color=0x7f0a0005;
        public static final int cifranegativa=0x7f0a0006;
        public static final int cifranegativa_azul=0x7f0a0007;
        public static final int cifranegativa_blanco=0x7f0a0008;
        public static final int cifrapositiva=0x7f0a0009;
        public static final int cifrapositiva_azul=0x7f0a000a;
        public static final int cifrapositiva_blanco=0x7f0a000b;
        public static final int color_grisc4=0x7f0a000c;
        public static final int common_action_bar_splitter=0x7f0a000d;
        public static final int common_google_signin_btn_text_dark_default=0x7f0a000e;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f0a000f;
        public static final int common_google_signin_btn_text_dark_focused=0x7f0a0010;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f0a0011;
        public static final int common_google_signin_btn_text_light_default=0x7f0a0012;
        public static final int common_google_signin_btn_text_light_disabled=0x7f0a0013;
        public static final int common_google_signin_btn_text_light_focused=0x7f0a0014;
        public static final int common_google_signin_btn_text_light_pressed=0x7f0a0015;
        public static final int common_plus_signin_btn_text_dark_default=0x7f0a0016;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f0a0017;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f0a0018;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f0a0019;
        public static final int common_plus_signin_btn_text_light_default=0x7f0a001a;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f0a001b;
        public static final int common_plus_signin_btn_text_light_focused=0x7f0a001c;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f0a001d;
        public static final int fondo_azul=0x7f0a001e;
        public static final int fondo_blanco=0x7f0a001f;
        public static final int gps1=0x7f0a0020;
        public static final int gps2=0x7f0a0021;
        public static final int gps3=0x7f0a0022;
        public static final int gps4=0x7f0a0023;
        public static final int gps5=0x7f0a0024;
        public static final int gris_disable_trans=0x7f0a0025;
        public static final int info_bar=0x7f0a0026;
        public static final int lila_cronos=0x7f0a0027;
        public static final int medio=0x7f0a0028;
        public static final int nick_amarillo=0x7f0a0029;
        public static final int nick_gris=0x7f0a002a;
        public static final int place_autocomplete_prediction_primary_text=0x7f0a002b;
        public static final int place_autocomplete_prediction_primary_text_highlight=0x7f0a002c;
        public static final int place_autocomplete_prediction_secondary_text=0x7f0a002d;
        public static final int place_autocomplete_search_hint=0x7f0a002e;
        public static final int place_autocomplete_search_text=0x7f0a002f;
        public static final int place_autocomplete_separator=0x7f0a0030;
        public static final int separador=0x7f0a0031;
        public static final int textcolor_normal=0x7f0a0032;
        public static final int textcolor_overspeed=0x7f0a0033;
        public static final int transparent_color=0x7f0a0034;
        public static final int common_google_signin_btn_text_dark=0x7f0a0035;
        public static final int common_google_signin_btn_text_light=0x7f0a0036;
        public static final int common_plus_signin_btn_text_dark=0x7f0a0037;
        public static final int common_plus_signin_btn_text_light=0x7f0a0038;
        public static final int registrarse=0x7f0a0039;
        public static final int terminos=0x7f0a003a;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int alto_cerrar_usuario=0x7f080002;
        public static final int ancho_cerrar_usuario=0x7f080003;
        public static final int axis_margin_left=0x7f080004;
        public static final int crono_text_size=0x7f080005;
        public static final int general_crono_margin=0x7f080006;
        public static final int gps_title_text_size=0x7f080007;
        public static final int header_footer_internal_padding=0x7f080008;
        public static final int header_footer_left_right_padding=0x7f080009;
        public static final int header_footer_top_bottom_padding=0x7f08000a;
        public static final int horizontal_crono_text_size=0x7f08000b;
        public static final int horizontal_general_crono_margin=0x7f08000c;
        public static final int horizontal_label_last_lap_time_margin_top=0x7f08000d;
        public static final int horizontal_label_sector_margin_top=0x7f08000e;
        public static final int horizontal_label_sector_time_margin_top=0x7f08000f;
        public static final int horizontal_lap_count_margin_top=0x7f080010;
        public static final int horizontal_last_best_crono_text_size=0x7f080011;
        public static final int horizontal_last_best_margin_bottom=0x7f080012;
        public static final int horizontal_last_best_margin_top=0x7f080013;
        public static final int horizontal_layout_small_margin=0x7f080014;
        public static final int horizontal_sector_time_text_size=0x7f080015;
        public static final int indicator_corner_radius=0x7f080016;
        public static final int indicator_internal_padding=0x7f080017;
        public static final int indicator_right_padding=0x7f080018;
        public static final int km_title_text_size=0x7f080019;
        public static final int label_best_margin_bottom=0x7f08001a;
        public static final int label_best_margin_top=0x7f08001b;
        public static final int label_lap_count_text_size=0x7f08001c;
        public static final int label_last_lap_time_margin_bottom=0x7f08001d;
        public static final int label_last_lap_time_margin_top=0x7f08001e;
        public static final int label_last_margin_bottom=0x7f08001f;
        public static final int label_last_text_size=0x7f080020;
        public static final int label_sector_margin_top=0x7f080021;
        public static final int label_sector_text_size=0x7f080022;
        public static final int label_sector_time_margin_top=0x7f080023;
        public static final int last_title_margin_top=0x7f080024;
        public static final int laterales_horizontal=0x7f080025;
        public static final int laterales_tiempo=0x7f080026;
        public static final int laterales_tiempo_top=0x7f080027;
        public static final int laterales_tiempo_vertical=0x7f080028;
        public static final int laterales_vertical=0x7f080029;
        public static final int margen_lateral_letra=0x7f08002a;
        public static final int rotate_margin_left=0x7f08002b;
        public static final int sector_margin_top=0x7f08002c;
        public static final int small_margin=0x7f08002d;
        public static final int speed_text_size=0x7f08002e;
        public static final int tamano_titulo_lista=0x7f08002f;
        public static final int tamano_titulo_tabs=0x7f080030;
        public static final int text_size=0x7f080031;
        public static final int text_size_dif=0x7f080032;
        public static final int text_size_max=0x7f080033;
        public static final int text_size_max1=0x7f080034;
        public static final int text_size_ultimat=0x7f080035;
        public static final int texxt_resta=0x7f080036;
        public static final int texxt_size_dif_resta=0x7f080037;
        public static final int texxt_size_dif_resta2=0x7f080038;
        public static final int texxt_size_num_max=0x7f080039;
        public static final int texxt_size_resta=0x7f08003a;
        public static final int boton_tama=0x7f08003b;
        public static final int esquinas=0x7f08003c;
        public static final int place_autocomplete_button_padding=0x7f08003d;
        public static final int place_autocomplete_powered_by_google_height=0x7f08003e;
        public static final int place_autocomplete_powered_by_google_start=0x7f08003f;
        public static final int place_autocomplete_prediction_height=0x7f080040;
        public static final int place_autocomplete_prediction_horizontal_margin=0x7f080041;
        public static final int place_autocomplete_prediction_primary_text=0x7f080042;
        public static final int place_autocomplete_prediction_secondary_text=0x7f080043;
        public static final int place_autocomplete_progress_horizontal_margin=0x7f080044;
        public static final int place_autocomplete_progress_size=0x7f080045;
        public static final int place_autocomplete_separator_start=0x7f080046;
    }
    public static final class drawable {
        public static final int acc=0x7f020000;
        public static final int acc_b=0x7f020001;
        public static final int acc_n=0x7f020002;
        public static final int acelerometro=0x7f020003;
        public static final int acelerometro_hd=0x7f020004;
        public static final int aguja1=0x7f020005;
        public static final int aguja_hd=0x7f020006;
        public static final int apptheme_spinner_background_holo_dark=0x7f020007;
        public static final int apptheme_spinner_default_holo_dark=0x7f020008;
        public static final int apptheme_spinner_disabled_holo_dark=0x7f020009;
        public static final int apptheme_spinner_focused_holo_dark=0x7f02000a;
        public static final int apptheme_spinner_pressed_holo_dark=0x7f02000b;
        public static final int arrow_down=0x7f02000c;
        public static final int arrow_up=0x7f02000d;
        public static final int back=0x7f02000e;
        public static final int back1=0x7f02000f;
        public static final int back2=0x7f020010;
        public static final int bluetootha=0x7f020011;
        public static final int bluetoothaa=0x7f020012;
        public static final int bluetoothb=0x7f020013;
        public static final int bluetoothbb=0x7f020014;
        public static final int bluetoothc=0x7f020015;
        public static final int bluetoothcc=0x7f020016;
        public static final int borde=0x7f020017;
        public static final int boton1=0x7f020018;
        public static final int boton2=0x7f020019;
        public static final int boton3=0x7f02001a;
        public static final int boton4=0x7f02001b;
        public static final int boton44=0x7f02001c;
        public static final int boton444=0x7f02001d;
        public static final int boton_close0=0x7f02001e;
        public static final int boton_close1=0x7f02001f;
        public static final int boton_close2=0x7f020020;
        public static final int boton_login0=0x7f020021;
        public static final int boton_login1=0x7f020022;
        public static final int boton_login2=0x7f020023;
        public static final int boton_start0=0x7f020024;
        public static final int boton_start1=0x7f020025;
        public static final int boton_start2=0x7f020026;
        public static final int botonlog=0x7f020027;
        public static final int btn_check=0x7f020028;
        public static final int btn_check_off=0x7f020029;
        public static final int btn_check_off_disable=0x7f02002a;
        public static final int btn_check_off_disable_focused=0x7f02002b;
        public static final int btn_check_off_pressed=0x7f02002c;
        public static final int btn_check_off_selected=0x7f02002d;
        public static final int btn_check_on=0x7f02002e;
        public static final int btn_check_on_disable=0x7f02002f;
        public static final int btn_check_on_disable_focused=0x7f020030;
        public static final int btn_check_on_pressed=0x7f020031;
        public static final int btn_check_on_selected=0x7f020032;
        public static final int btn_default=0x7f020033;
        public static final int btn_default_normal=0x7f020034;
        public static final int btn_default_normal_disable=0x7f020035;
        public static final int btn_default_normal_disable_focused=0x7f020036;
        public static final int btn_default_pressed=0x7f020037;
        public static final int btn_default_selected=0x7f020038;
        public static final int btn_dropdown=0x7f020039;
        public static final int btn_dropdown_disabled=0x7f02003a;
        public static final int btn_dropdown_disabled_focused=0x7f02003b;
        public static final int btn_dropdown_normal=0x7f02003c;
        public static final int btn_dropdown_pressed=0x7f02003d;
        public static final int btn_dropdown_selected=0x7f02003e;
        public static final int btn_radio=0x7f02003f;
        public static final int btn_radio_off=0x7f020040;
        public static final int btn_radio_off_pressed=0x7f020041;
        public static final int btn_radio_off_selected=0x7f020042;
        public static final int btn_radio_on=0x7f020043;
        public static final int btn_radio_on_pressed=0x7f020044;
        public static final int btn_radio_on_selected=0x7f020045;
        public static final int c_128=0x7f020046;
        public static final int c_32=0x7f020047;
        public static final int c_64=0x7f020048;
        public static final int child_separator=0x7f020049;
        public static final int clase=0x7f02004a;
        public static final int common_full_open_on_phone=0x7f02004b;
        public static final int common_google_signin_btn_icon_dark=0x7f02004c;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f02004d;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f02004e;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f02004f;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f020050;
        public static final int common_google_signin_btn_icon_light=0x7f020051;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f020052;
        public static final int common_google_signin_btn_icon_light_focused=0x7f020053;
        public static final int common_google_signin_btn_icon_light_normal=0x7f020054;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f020055;
        public static final int common_google_signin_btn_text_dark=0x7f020056;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f020057;
        public static final int common_google_signin_btn_text_dark_focused=0x7f020058;
        public static final int common_google_signin_btn_text_dark_normal=0x7f020059;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f02005a;
        public static final int common_google_signin_btn_text_light=0x7f02005b;
        public static final int common_google_signin_btn_text_light_disabled=0x7f02005c;
        public static final int common_google_signin_btn_text_light_focused=0x7f02005d;
        public static final int common_google_signin_btn_text_light_normal=0x7f02005e;
        public static final int common_google_signin_btn_text_light_pressed=0x7f02005f;
        public static final int common_ic_googleplayservices=0x7f020060;
        public static final int common_plus_signin_btn_icon_dark=0x7f020061;
        public static final int common_plus_signin_btn_icon_dark_disabled=0x7f020062;
        public static final int common_plus_signin_btn_icon_dark_focused=0x7f020063;
        public static final int common_plus_signin_btn_icon_dark_normal=0x7f020064;
        public static final int common_plus_signin_btn_icon_dark_pressed=0x7f020065;
        public static final int common_plus_signin_btn_icon_light=0x7f020066;
        public static final int common_plus_signin_btn_icon_light_disabled=0x7f020067;
        public static final int common_plus_signin_btn_icon_light_focused=0x7f020068;
        public static final int common_plus_signin_btn_icon_light_normal=0x7f020069;
        public static final int common_plus_signin_btn_icon_light_pressed=0x7f02006a;
        public static final int common_plus_signin_btn_text_dark=0x7f02006b;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f02006c;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f02006d;
        public static final int common_plus_signin_btn_text_dark_normal=0x7f02006e;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f02006f;
        public static final int common_plus_signin_btn_text_light=0x7f020070;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f020071;
        public static final int common_plus_signin_btn_text_light_focused=0x7f020072;
        public static final int common_plus_signin_btn_text_light_normal=0x7f020073;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f020074;
        public static final int con_=0x7f020075;
        public static final int continue_ic=0x7f020076;
        public static final int default_ptr_drawable=0x7f020077;
        public static final int edit_text=0x7f020078;
        public static final int edit_text_holo_dark=0x7f020079;
        public static final int entrada=0x7f02007a;
        public static final int error_=0x7f02007b;
        public static final int expander_group=0x7f02007c;
        public static final int expander_group_holo_dark=0x7f02007d;
        public static final int expander_ic_maximized=0x7f02007e;
        public static final int expander_ic_minimized=0x7f02007f;
        public static final int expander_ic_minimized1=0x7f020080;
        public static final int fle_derecha=0x7f020081;
        public static final int fle_izq=0x7f020082;
        public static final int fondo=0x7f020083;
        public static final int gpoint=0x7f020084;
        public static final int gpoint_hd=0x7f020085;
        public static final int ic_launcher=0x7f020086;
        public static final int ic_pulltorefresh_arrow=0x7f020087;
        public static final int ic_search_api_holo_light=0x7f020088;
        public static final int indicator_bg_bottom=0x7f020089;
        public static final int indicator_bg_top=0x7f02008a;
        public static final int kmh=0x7f02008b;
        public static final int log_off=0x7f02008c;
        public static final int log_on=0x7f02008d;
        public static final int logo_p_800=0x7f02008e;
        public static final int m_128=0x7f02008f;
        public static final int m_32=0x7f020090;
        public static final int m_64=0x7f020091;
        public static final int mph=0x7f020092;
        public static final int noti=0x7f020093;
        public static final int noti_active=0x7f020094;
        public static final int noti_active1=0x7f020095;
        public static final int places_ic_clear=0x7f020096;
        public static final int places_ic_search=0x7f020097;
        public static final int powered_by_google_dark=0x7f020098;
        public static final int powered_by_google_light=0x7f020099;
        public static final int pull_to_refresh_header_background=0x7f02009a;
        public static final int race_off=0x7f02009b;
        public static final int race_on=0x7f02009c;
        public static final int rec_off=0x7f02009d;
        public static final int rec_on=0x7f02009e;
        public static final int ses_off=0x7f02009f;
        public static final int ses_on=0x7f0200a0;
        public static final int setting_off=0x7f0200a1;
        public static final int setting_on=0x7f0200a2;
        public static final int tab_holo=0x7f0200a3;
        public static final int tab_selected_focused_holo=0x7f0200a4;
        public static final int tab_selected_holo=0x7f0200a5;
        public static final int tab_selected_pressed_holo=0x7f0200a6;
        public static final int tab_unselected_focused_holo=0x7f0200a7;
        public static final int tab_unselected_holo=0x7f0200a8;
        public static final int tab_unselected_pressed_holo=0x7f0200a9;
        public static final int tacometro=0x7f0200aa;
        public static final int tacometro_hd=0x7f0200ab;
        public static final int textfield_activated_holo_dark=0x7f0200ac;
        public static final int textfield_default=0x7f0200ad;
        public static final int textfield_default_holo_dark=0x7f0200ae;
        public static final int textfield_disabled=0x7f0200af;
        public static final int textfield_disabled_focused_holo_dark=0x7f0200b0;
        public static final int textfield_disabled_holo_dark=0x7f0200b1;
        public static final int textfield_disabled_selected=0x7f0200b2;
        public static final int textfield_focused_holo_dark=0x7f0200b3;
        public static final int textfield_multiline_activated_holo_dark=0x7f0200b4;
        public static final int textfield_multiline_default_holo_dark=0x7f0200b5;
        public static final int textfield_multiline_disabled_focused_holo_dark=0x7f0200b6;
        public static final int textfield_multiline_disabled_holo_dark=0x7f0200b7;
        public static final int textfield_multiline_focused_holo_dark=0x7f0200b8;
        public static final int textfield_selected=0x7f0200b9;
        public static final int wait_=0x7f0200ba;
    }
    public static final class id {
        public static final int Anuncio=0x7f0b0071;
        public static final int BloqueoPantalla=0x7f0b00c8;
        public static final int CheckBox01=0x7f0b00bb;
        public static final int CheckBox02=0x7f0b00c6;
        public static final int CheckBox1=0x7f0b0060;
        public static final int CheckBox10=0x7f0b00b2;
        public static final int CheckBox2=0x7f0b00d2;
        public static final int CheckDebug=0x7f0b00d7;
        public static final int Ciudad=0x7f0b004f;
        public static final int Coche=0x7f0b0074;
        public static final int Diferencia=0x7f0b0019;
        public static final int EditText01=0x7f0b005d;
        public static final int EditText02=0x7f0b005f;
        public static final int ImageButton1=0x7f0b0070;
        public static final int ImageView01=0x7f0b00ab;
        public static final int ImageView02=0x7f0b00b0;
        public static final int ImageView03=0x7f0b009e;
        public static final int ImageView04=0x7f0b00a4;
        public static final int ImageView05=0x7f0b0051;
        public static final int ImageView06=0x7f0b00e8;
        public static final int ImageView07=0x7f0b009a;
        public static final int ImageView08=0x7f0b00dd;
        public static final int LblFecha=0x7f0b007e;
        public static final int LblFecha1=0x7f0b0077;
        public static final int LblMarca=0x7f0b0053;
        public static final int LblMarcaCar=0x7f0b0057;
        public static final int LblMetros=0x7f0b004e;
        public static final int LblNombre=0x7f0b004c;
        public static final int LblNombre1=0x7f0b0076;
        public static final int LblNombreCar=0x7f0b0056;
        public static final int LblPais=0x7f0b004d;
        public static final int LblRank1Car=0x7f0b0059;
        public static final int LblRankCar=0x7f0b0058;
        public static final int LblTiempo=0x7f0b0080;
        public static final int LblTiempo1=0x7f0b007a;
        public static final int LblTiempo2=0x7f0b007f;
        public static final int LblVueltas=0x7f0b0081;
        public static final int LblVueltas1=0x7f0b007b;
        public static final int LinearLayout1=0x7f0b0016;
        public static final int LstOpciones=0x7f0b0072;
        public static final int LstOpciones1=0x7f0b006c;
        public static final int LstOpciones2=0x7f0b006d;
        public static final int Nombre=0x7f0b0075;
        public static final int Opcion1=0x7f0b00a5;
        public static final int Opcion10=0x7f0b00b1;
        public static final int Opcion2=0x7f0b00a7;
        public static final int Opcion3=0x7f0b00ac;
        public static final int Opcion4=0x7f0b00bc;
        public static final int Opcion5=0x7f0b00b7;
        public static final int Opcion6=0x7f0b00e9;
        public static final int Opcion7=0x7f0b00c2;
        public static final int Posicion=0x7f0b0073;
        public static final int ScrollView1=0x7f0b0094;
        public static final int TO1=0x7f0b00a6;
        public static final int TO2=0x7f0b00aa;
        public static final int TO3=0x7f0b00af;
        public static final int TextView005=0x7f0b00c7;
        public static final int TextView01=0x7f0b0038;
        public static final int TextView02=0x7f0b0039;
        public static final int TextView03=0x7f0b009d;
        public static final int TextView04=0x7f0b003a;
        public static final int TextView05=0x7f0b003b;
        public static final int TextView06=0x7f0b00cb;
        public static final int TextView07=0x7f0b00cc;
        public static final int TextView08=0x7f0b00d1;
        public static final int TextView09=0x7f0b00d0;
        public static final int TextView10=0x7f0b00a8;
        public static final int TextView11=0x7f0b00a9;
        public static final int TextView12=0x7f0b00ad;
        public static final int TextView13=0x7f0b00ae;
        public static final int TextView14=0x7f0b00c9;
        public static final int TextView15=0x7f0b00ca;
        public static final int TextView16=0x7f0b00ce;
        public static final int TextView17=0x7f0b00cf;
        public static final int TextView18=0x7f0b009b;
        public static final int TextView19=0x7f0b009c;
        public static final int TextView20=0x7f0b00a3;
        public static final int TextView21=0x7f0b00a1;
        public static final int TextView22=0x7f0b00a2;
        public static final int TextView23=0x7f0b00a0;
        public static final int TextView24=0x7f0b00e2;
        public static final int TextView25=0x7f0b00df;
        public static final int TextView26=0x7f0b00e0;
        public static final int TextView27=0x7f0b00e1;
        public static final int TextView28=0x7f0b00e7;
        public static final int TextView29=0x7f0b00e4;
        public static final int TextView30=0x7f0b00e5;
        public static final int TextView31=0x7f0b00e6;
        public static final int TextView32=0x7f0b00bd;
        public static final int TextView33=0x7f0b00c0;
        public static final int TextView34=0x7f0b00be;
        public static final int TextView35=0x7f0b00bf;
        public static final int TextView36=0x7f0b00b8;
        public static final int TextView37=0x7f0b00b9;
        public static final int TextView38=0x7f0b00c1;
        public static final int TextView39=0x7f0b00ba;
        public static final int TextView40=0x7f0b00c3;
        public static final int TextView41=0x7f0b00c4;
        public static final int TextView42=0x7f0b00c5;
        public static final int TextView43=0x7f0b00d4;
        public static final int TextView44=0x7f0b00d5;
        public static final int TextView45=0x7f0b00d6;
        public static final int TextView46=0x7f0b0097;
        public static final int TextView47=0x7f0b0098;
        public static final int TextView48=0x7f0b0096;
        public static final int TextView49=0x7f0b0099;
        public static final int TextView50=0x7f0b00da;
        public static final int TextView51=0x7f0b00db;
        public static final int TextView52=0x7f0b00d9;
        public static final int TextView53=0x7f0b00dc;
        public static final int Tiempo=0x7f0b0018;
        public static final int Venta1=0x7f0b003c;
        public static final int Venta2=0x7f0b009f;
        public static final int about=0x7f0b00e3;
        public static final int adjust_height=0x7f0b0001;
        public static final int adjust_width=0x7f0b0002;
        public static final int auto=0x7f0b000f;
        public static final int ayuda=0x7f0b00d8;
        public static final int barra_tiempo=0x7f0b00b4;
        public static final int bateria=0x7f0b00b5;
        public static final int both=0x7f0b0008;
        public static final int brillo=0x7f0b00cd;
        public static final int busqueda=0x7f0b006b;
        public static final int busquedacoches=0x7f0b006e;
        public static final int button1=0x7f0b0063;
        public static final int button1_1=0x7f0b0091;
        public static final int button2_2=0x7f0b0092;
        public static final int button3_3=0x7f0b0093;
        public static final int button_rotate_layout=0x7f0b0041;
        public static final int calibration=0x7f0b0032;
        public static final int calibro=0x7f0b0037;
        public static final int cerrar=0x7f0b0066;
        public static final int checkBox1=0x7f0b0068;
        public static final int contenedor_tiempo=0x7f0b00b3;
        public static final int dark=0x7f0b0010;
        public static final int debug=0x7f0b00d3;
        public static final int detalles=0x7f0b00f8;
        public static final int disabled=0x7f0b0009;
        public static final int editText1=0x7f0b005c;
        public static final int editText2=0x7f0b005e;
        public static final int editTextM=0x7f0b006f;
        public static final int fondo=0x7f0b003d;
        public static final int header=0x7f0b0064;
        public static final int hybrid=0x7f0b0004;
        public static final int icon_only=0x7f0b000c;
        public static final int imageButton1=0x7f0b008b;
        public static final int imageButton2=0x7f0b008c;
        public static final int imageButton3=0x7f0b008d;
        public static final int imageButton4=0x7f0b008e;
        public static final int imageView1=0x7f0b0012;
        public static final int imageView1_1=0x7f0b0079;
        public static final int imageView2=0x7f0b0013;
        public static final int imageView3=0x7f0b002b;
        public static final int imageView4=0x7f0b0027;
        public static final int imageView5=0x7f0b0030;
        public static final int imageView6=0x7f0b0031;
        public static final int imageView7=0x7f0b0033;
        public static final int imagen=0x7f0b00f2;
        public static final int info_message=0x7f0b0025;
        public static final int l1=0x7f0b001e;
        public static final int l56=0x7f0b0035;
        public static final int label_best=0x7f0b0048;
        public static final int label_best_lap_time=0x7f0b0049;
        public static final int label_gps_title=0x7f0b003e;
        public static final int label_km_title=0x7f0b0040;
        public static final int label_lap_count=0x7f0b0043;
        public static final int label_lap_crono=0x7f0b0042;
        public static final int label_last=0x7f0b0046;
        public static final int label_last_lap_time=0x7f0b0047;
        public static final int label_sector=0x7f0b0045;
        public static final int label_sector_time=0x7f0b0044;
        public static final int label_speed=0x7f0b003f;
        public static final int layoutrela=0x7f0b0014;
        public static final int light=0x7f0b0011;
        public static final int linear001=0x7f0b002a;
        public static final int linear01=0x7f0b0028;
        public static final int linear02=0x7f0b0015;
        public static final int linearLayout1=0x7f0b002c;
        public static final int linearLayout2=0x7f0b0062;
        public static final int linearLayoutlist=0x7f0b0052;
        public static final int linearLayoutlist2=0x7f0b0078;
        public static final int listView1=0x7f0b0020;
        public static final int list_item_title=0x7f0b006a;
        public static final int list_vuelta=0x7f0b007d;
        public static final int log=0x7f0b0061;
        public static final int logOff=0x7f0b0090;
        public static final int lt=0x7f0b0034;
        public static final int no_car_select=0x7f0b005a;
        public static final int no_cir_select=0x7f0b0050;
        public static final int nombre=0x7f0b008f;
        public static final int none=0x7f0b0003;
        public static final int normal=0x7f0b0005;
        public static final int optimal=0x7f0b007c;
        public static final int place_autocomplete_clear_button=0x7f0b00ec;
        public static final int place_autocomplete_powered_by_google=0x7f0b00ee;
        public static final int place_autocomplete_prediction_primary_text=0x7f0b00f0;
        public static final int place_autocomplete_prediction_secondary_text=0x7f0b00f1;
        public static final int place_autocomplete_progress=0x7f0b00ef;
        public static final int place_autocomplete_search_button=0x7f0b00ea;
        public static final int place_autocomplete_search_input=0x7f0b00eb;
        public static final int place_autocomplete_separator=0x7f0b00ed;
        public static final int principal=0x7f0b008a;
        public static final int pullDownFromTop=0x7f0b000a;
        public static final int pullUpFromBottom=0x7f0b000b;
        public static final int pull_to_refresh_image=0x7f0b00f3;
        public static final int pull_to_refresh_sub_text=0x7f0b00f5;
        public static final int pull_to_refresh_text=0x7f0b00f4;
        public static final int recuperar=0x7f0b0069;
        public static final int saludo=0x7f0b0065;
        public static final int satellite=0x7f0b0006;
        public static final int scrollView1=0x7f0b005b;
        public static final int scrollinicio=0x7f0b0067;
        public static final int select_car=0x7f0b0054;
        public static final int select_cir=0x7f0b004a;
        public static final int setup=0x7f0b0088;
        public static final int spinner1=0x7f0b0089;
        public static final int spinner2=0x7f0b0086;
        public static final int spinner3=0x7f0b0085;
        public static final int spinner4=0x7f0b0087;
        public static final int standard=0x7f0b000d;
        public static final int surfaceView1=0x7f0b0029;
        public static final int tab1=0x7f0b0000;
        public static final int tableLayout2=0x7f0b002d;
        public static final int tableRow1=0x7f0b002e;
        public static final int tableRow2=0x7f0b002f;
        public static final int tanda=0x7f0b00f6;
        public static final int terrain=0x7f0b0007;
        public static final int textView1=0x7f0b001a;
        public static final int textView10=0x7f0b001f;
        public static final int textView11=0x7f0b0026;
        public static final int textView2=0x7f0b001d;
        public static final int textView22=0x7f0b0083;
        public static final int textView3=0x7f0b0017;
        public static final int textView333=0x7f0b0036;
        public static final int textView4=0x7f0b0021;
        public static final int textView5=0x7f0b0022;
        public static final int textView6=0x7f0b0023;
        public static final int textView7=0x7f0b0024;
        public static final int textView8=0x7f0b001b;
        public static final int textView9=0x7f0b001c;
        public static final int tiempo_live=0x7f0b00b6;
        public static final int time=0x7f0b00f7;
        public static final int tipo_carrera=0x7f0b0084;
        public static final int titulo_circuito=0x7f0b0082;
        public static final int update=0x7f0b0095;
        public static final int version=0x7f0b00de;
        public static final int vista_car=0x7f0b0055;
        public static final int vista_cir=0x7f0b004b;
        public static final int vueltanum=0x7f0b00f9;
        public static final int wide=0x7f0b000e;
    }
    public static final class integer {
        public static final int division_vertical1=0x7f090000;
        public static final int division_vertical2=0x7f090001;
        public static final int api=0x7f090002;
        public static final int google_play_services_version=0x7f090003;
    }
    public static final class layout {
        public static final int carga=0x7f030000;
        public static final int carreracompuesta=0x7f030001;
        public static final int carreracompuesta1=0x7f030002;
        public static final int carrerasimple=0x7f030003;
        public static final int carrerasimple2=0x7f030004;
        public static final int carrerasimple3=0x7f030005;
        public static final int carrerasimple4=0x7f030006;
        public static final int carrerasimple5=0x7f030007;
        public static final int carrerasimple55=0x7f030008;
        public static final int cir_titular_previo=0x7f030009;
        public static final int coche_list=0x7f03000a;
        public static final int coche_list_previo=0x7f03000b;
        public static final int createuser=0x7f03000c;
        public static final int custom_spinner=0x7f03000d;
        public static final int group_header=0x7f03000e;
        public static final int info=0x7f03000f;
        public static final int inicio=0x7f030010;
        public static final int list_item=0x7f030011;
        public static final int lista_circuitos=0x7f030012;
        public static final int lista_circuitos2=0x7f030013;
        public static final int lista_coches=0x7f030014;
        public static final int lista_motos=0x7f030015;
        public static final int lista_tiempos=0x7f030016;
        public static final int listaposicion=0x7f030017;
        public static final int listavueltas=0x7f030018;
        public static final int listcir_titular=0x7f030019;
        public static final int listitem_titular=0x7f03001a;
        public static final int menu_previo=0x7f03001b;
        public static final int menu_principal=0x7f03001c;
        public static final int menu_vuelta=0x7f03001d;
        public static final int menu_vuelta2=0x7f03001e;
        public static final int opciones=0x7f03001f;
        public static final int opcionesgps=0x7f030020;
        public static final int place_autocomplete_fragment=0x7f030021;
        public static final int place_autocomplete_item_powered_by_google=0x7f030022;
        public static final int place_autocomplete_item_prediction=0x7f030023;
        public static final int place_autocomplete_progress=0x7f030024;
        public static final int preinicio=0x7f030025;
        public static final int pro_vs_basic=0x7f030026;
        public static final int pull_to_refresh_header=0x7f030027;
        public static final int tanda=0x7f030028;
        public static final int vehiculos=0x7f030029;
        public static final int vuelta=0x7f03002a;
    }
    public static final class plurals {
        public static final int connection_problem_notification=0x7f070000;
    }
    public static final class string {
        public static final int Aceptar=0x7f050021;
        public static final int Cancelar=0x7f050022;
        public static final int Condiciones=0x7f050023;
        public static final int CreateUser_Email=0x7f050024;
        public static final int CreateUser_Error_1=0x7f050025;
        public static final int CreateUser_Error_2=0x7f050026;
        public static final int CreateUser_Error_3=0x7f050027;
        public static final int CreateUser_Error_4=0x7f050028;
        public static final int CreateUser_Error_Boton=0x7f050029;
        public static final int CreateUser_Error_Terminos=0x7f05002a;
        public static final int CreateUser_Nick=0x7f05002b;
        public static final int CreateUser_Pass1=0x7f05002c;
        public static final int CreateUser_Pass2=0x7f05002d;
        public static final int CreateUser_Titulo=0x7f05002e;
        public static final int Datos_Eliminados_Vuelta=0x7f05002f;
        public static final int Datos_Eliminados_Vuelta_Errores=0x7f050030;
        public static final int Enviando_Datos=0x7f050031;
        public static final int Esperando_gps=0x7f050032;
        public static final int Esperando_pos=0x7f050033;
        public static final int Esperando_pos_Error=0x7f050034;
        public static final int Frase_Continuar_Sin_Red=0x7f050035;
        public static final int Frase_Continuar_Sin_Red_Ni_User=0x7f050036;
        public static final int Gps_Pregunta=0x7f050037;
        public static final int Gps_Pregunta_mensaje=0x7f050038;
        public static final int Introduce=0x7f050039;
        public static final int Menu_atras_atras=0x7f05003a;
        public static final int Menu_atras_menu=0x7f05003b;
        public static final int Menu_atras_nuevatanda=0x7f05003c;
        public static final int Menu_atras_tiempos=0x7f05003d;
        public static final int Menu_atras_titulo=0x7f05003e;
        public static final int Menu_inicio_no=0x7f05003f;
        public static final int Menu_inicio_vueltas_pendientes_texto=0x7f050040;
        public static final int Menu_inicio_vueltas_pendientes_titulo=0x7f050041;
        public static final int Menu_inicio_yes=0x7f050042;
        public static final int Parametros_Esperando=0x7f050043;
        public static final int Parametros_GPS=0x7f050044;
        public static final int Parametros_Mejor_vuelta=0x7f050045;
        public static final int Parametros_Satelites=0x7f050046;
        public static final int Parametros_Ultima_Vuelta=0x7f050047;
        public static final int Parametros_Velocidad=0x7f050048;
        public static final int Parametros_precision=0x7f050049;
        public static final int Parametros_vuelta=0x7f05004a;
        public static final int Previo_Privacidad_Texto_a_Privado=0x7f05004b;
        public static final int Previo_Privacidad_Texto_a_Publico=0x7f05004c;
        public static final int Previo_Privacidad_Texto_a_semiprivado=0x7f05004d;
        public static final int Previo_Privacidad_titulo=0x7f05004e;
        public static final int Previo_aviso_falta=0x7f05004f;
        public static final int Previo_dialogo_gpsexterno_titulo=0x7f050050;
        public static final int Previo_dialogo_mensaje=0x7f050051;
        public static final int Previo_externo=0x7f050052;
        public static final int Previo_interno=0x7f050053;
        public static final int Previo_select_car=0x7f050054;
        public static final int Previo_select_cir=0x7f050055;
        public static final int Previo_tanda=0x7f050056;
        public static final int Start_T_Clase_Comparacion=0x7f050057;
        public static final int Start_T_Empezar=0x7f050058;
        public static final int Start_T_Vuelta_Rapida=0x7f050059;
        public static final int Start_T_privacidad=0x7f05005a;
        public static final int Start_T_setup=0x7f05005b;
        public static final int Terminos=0x7f05005c;
        public static final int Tiempo_Vueltas=0x7f05005d;
        public static final int Tiempo_mejorT=0x7f05005e;
        public static final int Tiempos_Titulo=0x7f05005f;
        public static final int Tiempos_dialog_sibir_no=0x7f050060;
        public static final int Tiempos_dialog_sibir_si=0x7f050061;
        public static final int Tiempos_dialog_sibir_texto=0x7f050062;
        public static final int Tiempos_dialog_sibir_titulo=0x7f050063;
        public static final int Tiempos_no_disponibles=0x7f050064;
        public static final int Titulo_Inicio_Aceptar=0x7f050065;
        public static final int Titulo_Inicio_Contra=0x7f050066;
        public static final int Titulo_Inicio_Envio=0x7f050067;
        public static final int Titulo_Inicio_Error=0x7f050068;
        public static final int Titulo_Inicio_Error_Grave=0x7f050069;
        public static final int Titulo_Inicio_Recordar=0x7f05006a;
        public static final int Titulo_Inicio_Registrarse=0x7f05006b;
        public static final int Titulo_Inicio_Usuario=0x7f05006c;
        public static final int Titulo_Vueltas=0x7f05006d;
        public static final int Version2_3=0x7f05006e;
        public static final int about_name=0x7f05006f;
        public static final int aviso_hasta=0x7f050070;
        public static final int ayuda1=0x7f050071;
        public static final int ayuda2=0x7f050072;
        public static final int bienvenido=0x7f050073;
        public static final int buscar_circuito=0x7f050074;
        public static final int cerrar=0x7f050075;
        public static final int circuito_no_select=0x7f050076;
        public static final int circuitos_cercanos=0x7f050077;
        public static final int circuitos_error=0x7f050078;
        public static final int circuitos_titulo=0x7f050079;
        public static final int circuitos_ultimos=0x7f05007a;
        public static final int connection_problem_notification_title=0x7f05007b;
        public static final int continuar=0x7f05007c;
        public static final int crash_toast_text=0x7f05007d;
        public static final int daleca=0x7f05007e;
        public static final int debug=0x7f05007f;
        public static final int enviar=0x7f050080;
        public static final int envio_live_opciones=0x7f050081;
        public static final int error_vuelta_longitud=0x7f050082;
        public static final int foreground_gps_provider_started_notification=0x7f050083;
        public static final int foreground_service_started_notification_title=0x7f050084;
        public static final int ir_opciones=0x7f050085;
        public static final int layout_cir_null=0x7f050086;
        public static final int maslist=0x7f050087;
        public static final int mensaje_calibracion=0x7f050088;
        public static final int mis_circuitos=0x7f050089;
        public static final int msg_bluetooth_disabled=0x7f05008a;
        public static final int msg_bluetooth_gps_unavaible=0x7f05008b;
        public static final int msg_bluetooth_unsupported=0x7f05008c;
        public static final int msg_gps_provider_already_started=0x7f05008d;
        public static final int msg_gps_provider_disabled=0x7f05008e;
        public static final int msg_gps_provider_started=0x7f05008f;
        public static final int msg_gps_provider_stopped=0x7f050090;
        public static final int msg_gps_provider_stopped_by_problem=0x7f050091;
        public static final int msg_mock_location_disabled=0x7f050092;
        public static final int msg_mock_location_disabled_activate=0x7f050093;
        public static final int msg_mock_location_disabled_manual=0x7f050094;
        public static final int msg_two_many_connection_problems=0x7f050095;
        public static final int need_contacts=0x7f050096;
        public static final int need_location=0x7f050097;
        public static final int need_storage=0x7f050098;
        public static final int no_mostrar=0x7f050099;
        public static final int nueva_vinculacion=0x7f05009a;
        public static final int opciones_bloqueo=0x7f05009b;
        public static final int opciones_bloqueo_texto=0x7f05009c;
        public static final int opciones_bluetooth=0x7f05009d;
        public static final int opciones_bluetooth_check=0x7f05009e;
        public static final int opciones_brillo=0x7f05009f;
        public static final int opciones_brillo_texto=0x7f0500a0;
        public static final int opciones_error_procesar_pago_opcion=0x7f0500a1;
        public static final int opciones_error_procesar_pago_texto=0x7f0500a2;
        public static final int opciones_error_procesar_pago_titulo=0x7f0500a3;
        public static final int opciones_general=0x7f0500a4;
        public static final int opciones_online=0x7f0500a5;
        public static final int opciones_online_nicks=0x7f0500a6;
        public static final int opciones_online_veh=0x7f0500a7;
        public static final int opciones_pantalla=0x7f0500a8;
        public static final int opciones_solo=0x7f0500a9;
        public static final int opciones_solo_solotiempo0=0x7f0500aa;
        public static final int opciones_solo_solotiempo1=0x7f0500ab;
        public static final int opciones_solo_tiempo=0x7f0500ac;
        public static final int opciones_solo_tiempos=0x7f0500ad;
        public static final int opciones_solo_velo=0x7f0500ae;
        public static final int opciones_tramo=0x7f0500af;
        public static final int opciones_tramo_titulo=0x7f0500b0;
        public static final int opciones_unidades=0x7f0500b1;
        public static final int opciones_unidades_km=0x7f0500b2;
        public static final int opciones_unidades_mill=0x7f0500b3;
        public static final int opciones_ventas_Pro=0x7f0500b4;
        public static final int opciones_ventas_Sin_Publi=0x7f0500b5;
        public static final int opciones_ventas_Venta_Realizada=0x7f0500b6;
        public static final int opciones_ventas_Venta_Tarea_Pendiente=0x7f0500b7;
        public static final int opciones_version_pro=0x7f0500b8;
        public static final int opciones_version_sin_publi=0x7f0500b9;
        public static final int opciones_version_titulo=0x7f0500ba;
        public static final int opcionesgps_bluetooth_0_dispositivos=0x7f0500bb;
        public static final int opcionesgps_bluetooth_0_seleccionados=0x7f0500bc;
        public static final int opcionesgps_bluetooth_arranque=0x7f0500bd;
        public static final int opcionesgps_bluetooth_arranque_off=0x7f0500be;
        public static final int opcionesgps_bluetooth_arranque_on=0x7f0500bf;
        public static final int opcionesgps_bluetooth_configuralo=0x7f0500c0;
        public static final int opcionesgps_bluetooth_imposible=0x7f0500c1;
        public static final int opcionesgps_bluetooth_insecure_off=0x7f0500c2;
        public static final int opcionesgps_bluetooth_insecure_on=0x7f0500c3;
        public static final int opcionesgps_bluetooth_insecure_titulo=0x7f0500c4;
        public static final int opcionesgps_bluetooth_reconexion=0x7f0500c5;
        public static final int opcionesgps_bluetooth_reconexion_n=0x7f0500c6;
        public static final int opcionesgps_bluetooth_repair_device_M_Not=0x7f0500c7;
        public static final int opcionesgps_bluetooth_repair_device_M_Ok=0x7f0500c8;
        public static final int opcionesgps_bluetooth_repair_device_cargando=0x7f0500c9;
        public static final int opcionesgps_bluetooth_repair_device_mensaje=0x7f0500ca;
        public static final int opcionesgps_bluetooth_repair_device_title=0x7f0500cb;
        public static final int opcionesgps_bluetooth_repair_device_title2=0x7f0500cc;
        public static final int opcionesgps_bluetooth_seleccion=0x7f0500cd;
        public static final int opcionesgps_bluetooth_seleccion_nombre=0x7f0500ce;
        public static final int opcionesgps_bluetooth_titulo=0x7f0500cf;
        public static final int perfil=0x7f0500d0;
        public static final int pref_about_key=0x7f0500f8;
        public static final int pref_bluetooth_device_key=0x7f0500f9;
        public static final int pref_connection_retries_key=0x7f0500fa;
        public static final int pref_force_enable_provider_key=0x7f0500fb;
        public static final int pref_gps_insecure_key=0x7f0500fc;
        public static final int pref_gps_location_provider_key=0x7f0500fd;
        public static final int pref_mock_gps_name_key=0x7f0500fe;
        public static final int pref_recording_key=0x7f0500ff;
        public static final int pref_replace_std_gps_key=0x7f050100;
        public static final int pref_start_gps_key=0x7f050101;
        public static final int pref_trackfile_directory_key=0x7f050102;
        public static final int pref_trackfile_prefix_key=0x7f050103;
        public static final int pro_vs_basic=0x7f050104;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f050105;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f050106;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f050107;
        public static final int pull_to_refresh_pull_label=0x7f0500d1;
        public static final int pull_to_refresh_pull_label_error=0x7f0500d2;
        public static final int pull_to_refresh_pull_label_position0=0x7f050108;
        public static final int pull_to_refresh_pull_label_position1=0x7f050109;
        public static final int pull_to_refresh_pull_label_position2=0x7f05010a;
        public static final int pull_to_refresh_refreshing_label=0x7f0500d3;
        public static final int pull_to_refresh_release_label=0x7f0500d4;
        public static final int recuperar=0x7f0500d5;
        public static final int seleccion_erronea=0x7f0500d6;
        public static final int service_closed_because_connection_problem_notification=0x7f0500d7;
        public static final int service_closed_because_connection_problem_notification_title=0x7f0500d8;
        public static final int sesiones_en_prisalin=0x7f0500d9;
        public static final int subida_correcta=0x7f0500da;
        public static final int subida_incorrecta=0x7f0500db;
        public static final int tabcoches=0x7f0500dc;
        public static final int tabkarts=0x7f0500dd;
        public static final int tabmotos=0x7f0500de;
        public static final int tanda=0x7f0500df;
        public static final int tiempo_transcurrido=0x7f0500e0;
        public static final int todos_los_circuitos=0x7f0500e1;
        public static final int update=0x7f0500e2;
        public static final int vehiculo_no_select=0x7f0500e3;
        public static final int vehiculos_error=0x7f0500e4;
        public static final int vehiculos_nohay=0x7f0500e5;
        public static final int vuelta=0x7f0500e6;
        public static final int vuelta_optima=0x7f0500e7;
        public static final int app_name=0x7f0500ec;
        public static final int app_version=0x7f0500ed;
        public static final int company=0x7f0500ee;
        public static final int email=0x7f0500f6;
        public static final int create_calendar_title=0x7f0500f0;
        public static final int create_calendar_message=0x7f0500ef;
        public static final int store_picture_title=0x7f05010c;
        public static final int store_picture_message=0x7f05010b;
        public static final int decline=0x7f0500f1;
        public static final int error_load_img=0x7f0500f7;
        public static final int accept=0x7f0500eb;
        public static final int defaultConnectionRetries=0x7f0500f2;
        public static final int defaultMockGpsName=0x7f0500f3;
        public static final int defaultTrackFileDirectory=0x7f0500f4;
        public static final int defaultTrackFilePrefix=0x7f0500f5;
        public static final int Ruta_Laps=0x7f0500e8;
        public static final int Ruta_Laps_tmp=0x7f0500e9;
        public static final int Ruta_apk=0x7f0500ea;
        public static final int place_autocomplete_clear_button=0x7f05001f;
        public static final int place_autocomplete_search_hint=0x7f050020;
        public static final int common_google_play_services_api_unavailable_text=0x7f050000;
        public static final int common_google_play_services_enable_button=0x7f050001;
        public static final int common_google_play_services_enable_text=0x7f050002;
        public static final int common_google_play_services_enable_title=0x7f050003;
        public static final int common_google_play_services_install_button=0x7f050004;
        public static final int common_google_play_services_install_text_phone=0x7f050005;
        public static final int common_google_play_services_install_text_tablet=0x7f050006;
        public static final int common_google_play_services_install_title=0x7f050007;
        public static final int common_google_play_services_invalid_account_text=0x7f050008;
        public static final int common_google_play_services_invalid_account_title=0x7f050009;
        public static final int common_google_play_services_network_error_text=0x7f05000a;
        public static final int common_google_play_services_network_error_title=0x7f05000b;
        public static final int common_google_play_services_notification_ticker=0x7f05000c;
        public static final int common_google_play_services_resolution_required_text=0x7f05000d;
        public static final int common_google_play_services_resolution_required_title=0x7f05000e;
        public static final int common_google_play_services_restricted_profile_text=0x7f05000f;
        public static final int common_google_play_services_restricted_profile_title=0x7f050010;
        public static final int common_google_play_services_sign_in_failed_text=0x7f050011;
        public static final int common_google_play_services_sign_in_failed_title=0x7f050012;
        public static final int common_google_play_services_unknown_issue=0x7f050013;
        public static final int common_google_play_services_unsupported_text=0x7f050014;
        public static final int common_google_play_services_unsupported_title=0x7f050015;
        public static final int common_google_play_services_update_button=0x7f050016;
        public static final int common_google_play_services_update_text=0x7f050017;
        public static final int common_google_play_services_update_title=0x7f050018;
        public static final int common_google_play_services_updating_text=0x7f050019;
        public static final int common_google_play_services_updating_title=0x7f05001a;
        public static final int common_google_play_services_wear_update_text=0x7f05001b;
        public static final int common_open_on_phone=0x7f05001c;
        public static final int common_signin_button_text=0x7f05001d;
        public static final int common_signin_button_text_long=0x7f05001e;
    }
    public static final class style {
        public static final int CheckBox_personal=0x7f0c0000;
        public static final int SpinnerAppTheme=0x7f0c0001;
        public static final int Theme_IAPTheme=0x7f0c0002;
        public static final int ThemeDialogCustom=0x7f0c0003;
        public static final int azul=0x7f0c0004;
        public static final int blanco=0x7f0c0005;
    }
    public static final class styleable {
        /**  Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize com.Prisalin:adSize}</code></td><td> </td></tr>
           <tr><td><code>{@link #AdsAttrs_adSizes com.Prisalin:adSizes}</code></td><td> </td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId com.Prisalin:adUnitId}</code></td><td> </td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr name com.Prisalin:adSize
         */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr name com.Prisalin:adSizes
         */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @attr name com.Prisalin:adUnitId
         */
        public static final int AdsAttrs_adUnitId = 2;
        /**  The set of attributes that describe a AutoScaleTextView's parameters. 
         */
        public static final int[] AutoScaleTextView = {
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#minTextSize}
          attribute's value can be found in the {@link #AutoScaleTextView} array.
         */
        public static final int AutoScaleTextView_minTextSize = 0;
        /**  Attributes that can be used with a LoadingImageView. 
         */
        public static final int[] LoadingImageView = {
            0x7f010005, 0x7f010006, 0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name com.Prisalin:circleCrop
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**  Attributes that can be used with a MapAttrs. 
           @see #MapAttrs_ambientEnabled
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_liteMode
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiMapToolbar
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018
        };
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ambientEnabled}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:ambientEnabled
         */
        public static final int MapAttrs_ambientEnabled = 16;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:cameraBearing
         */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:cameraTargetLat
         */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:cameraTargetLng
         */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:cameraTilt
         */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:cameraZoom
         */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#liteMode}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:liteMode
         */
        public static final int MapAttrs_liteMode = 6;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:mapType
         */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:uiCompass
         */
        public static final int MapAttrs_uiCompass = 7;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#uiMapToolbar}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:uiMapToolbar
         */
        public static final int MapAttrs_uiMapToolbar = 15;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:uiRotateGestures
         */
        public static final int MapAttrs_uiRotateGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:uiScrollGestures
         */
        public static final int MapAttrs_uiScrollGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:uiTiltGestures
         */
        public static final int MapAttrs_uiTiltGestures = 10;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:uiZoomControls
         */
        public static final int MapAttrs_uiZoomControls = 11;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:uiZoomGestures
         */
        public static final int MapAttrs_uiZoomGestures = 12;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:useViewLifecycle
         */
        public static final int MapAttrs_useViewLifecycle = 13;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.Prisalin:zOrderOnTop
         */
        public static final int MapAttrs_zOrderOnTop = 14;
        /**  Attributes that can be used with a PullToRefresh. 
         */
        public static final int[] PullToRefresh = {
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
            0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
            0x7f010021, 0x7f010022
        };
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ptrAdapterViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ptrDrawable}
          attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrDrawable = 6;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ptrHeaderBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ptrHeaderSubTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ptrHeaderTextAppearance}
          attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrHeaderTextAppearance = 8;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ptrHeaderTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ptrMode}
          attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrMode = 4;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ptrOverScroll}
          attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrOverScroll = 7;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ptrShowIndicator}
          attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrShowIndicator = 5;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#ptrSubHeaderTextAppearance}
          attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 9;
        /**  The set of attributes that describe a SignInButton's parameters. 
         */
        public static final int[] SignInButton = {
            0x7f010023, 0x7f010024, 0x7f010025
        };
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#buttonSize}
          attribute's value can be found in the {@link #SignInButton} array.
          @attr name com.Prisalin:buttonSize
         */
        public static final int SignInButton_buttonSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#colorScheme}
          attribute's value can be found in the {@link #SignInButton} array.
          @attr name com.Prisalin:colorScheme
         */
        public static final int SignInButton_colorScheme = 1;
        /**
          <p>This symbol is the offset where the {@link com.Prisalin.R.attr#scopeUris}
          attribute's value can be found in the {@link #SignInButton} array.
          @attr name com.Prisalin:scopeUris
         */
        public static final int SignInButton_scopeUris = 2;
    }
}
