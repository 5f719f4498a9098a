package com.jalvavio.aewf0210;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int selectcolor=0x7f060000;
    }
    public static final class drawable {
        public static final int jalvavio=0x7f020000;
        public static final int jalvavio_icon=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int wireless=0x7f020003;
        public static final int wireless0=0x7f020004;
        public static final int wireless1=0x7f020005;
        public static final int wirelessj=0x7f020006;
    }
    public static final class id {
        public static final int btnAdd=0x7f080013;
        public static final int btnDelete=0x7f080012;
        public static final int btnScan=0x7f080014;
        public static final int btn_EditSocket_CANCEL=0x7f080011;
        public static final int btn_EditSocket_OK=0x7f080010;
        public static final int btn_ExitAPP=0x7f080006;
        public static final int btn_PowerControl=0x7f080005;
        public static final int btn_QuickSetting=0x7f080004;
        public static final int btn_WiFi=0x7f080003;
        public static final int btn_WiFiSSID_CANCEL=0x7f080020;
        public static final int btn_WiFiSSID_OK=0x7f08001f;
        public static final int edt_SocketID=0x7f08000b;
        public static final int edt_SocketPassWord=0x7f08000d;
        public static final int edt_SocketPlace=0x7f08000f;
        public static final int edt_WiFiSSID=0x7f080018;
        public static final int edt_WiFiSocketID=0x7f08001a;
        public static final int edt_WiFiSocketPassWord=0x7f08001c;
        public static final int edt_WiFiSocketPlace=0x7f08001e;
        public static final int http_response=0x7f080000;
        public static final int imageView1=0x7f080001;
        public static final int imgbtnEdit=0x7f080021;
        public static final int imgbtnONOFF=0x7f080024;
        public static final int imgbtnSchedule=0x7f080025;
        public static final int lstSocket=0x7f080015;
        public static final int menu_settings=0x7f080026;
        public static final int swt_WiFi=0x7f080002;
        public static final int textView1=0x7f080007;
        public static final int txt_EditSocketSetting=0x7f080009;
        public static final int txt_ID=0x7f080023;
        public static final int txt_Place=0x7f080022;
        public static final int txt_SocketID=0x7f08000a;
        public static final int txt_SocketPassWord=0x7f08000c;
        public static final int txt_SocketPlace=0x7f08000e;
        public static final int txt_WiFiSSID=0x7f080017;
        public static final int txt_WiFiSSIDSetting=0x7f080016;
        public static final int txt_WiFiSocketID=0x7f080019;
        public static final int txt_WiFiSocketPassWord=0x7f08001b;
        public static final int txt_WiFiSocketPlace=0x7f08001d;
        public static final int webView1=0x7f080008;
    }
    public static final class layout {
        public static final int activity_http=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_quick_setting=0x7f030002;
        public static final int activity_socket_edit=0x7f030003;
        public static final int activity_tcp=0x7f030004;
        public static final int activity_wi_fi_setting=0x7f030005;
        public static final int layout_socketlistview=0x7f030006;
    }
    public static final class menu {
        public static final int activity_http=0x7f070000;
        public static final int activity_main=0x7f070001;
        public static final int activity_quick_setting=0x7f070002;
        public static final int activity_socket_edit=0x7f070003;
        public static final int activity_tcp=0x7f070004;
        public static final int activity_wi_fi_setting=0x7f070005;
    }
    public static final class string {
        public static final int MainActivity_ExitAPP_Button=0x7f040010;
        public static final int MainActivity_PowerControl_Button=0x7f04000f;
        public static final int MainActivity_WiFiQuickSetting_Button=0x7f04000e;
        public static final int MainActivity_WiFiSetting_Button=0x7f04000d;
        public static final int SocketActivity_CANCEL_Button=0x7f040018;
        public static final int SocketActivity_ID_TextView=0x7f040015;
        public static final int SocketActivity_Password_TextView=0x7f040016;
        public static final int SocketActivity_Place_TextView=0x7f040014;
        public static final int SocketActivity_SAVE_Button=0x7f040017;
        public static final int TCPActivity_ADD_Button=0x7f040012;
        public static final int TCPActivity_DELETE_Button=0x7f040011;
        public static final int TCPActivity_DELETE_Dialog_Continue_Response=0x7f04001c;
        public static final int TCPActivity_DELETE_Dialog_GiveUp_Response=0x7f04001d;
        public static final int TCPActivity_DELETE_Dialog_Message0=0x7f04001a;
        public static final int TCPActivity_DELETE_Dialog_Message1=0x7f04001b;
        public static final int TCPActivity_DELETE_Dialog_Title=0x7f040019;
        public static final int TCPActivity_SCAN_Button=0x7f040013;
        public static final int app_name=0x7f040000;
        public static final int btn_CANCEL=0x7f040002;
        public static final int btn_Exit=0x7f040003;
        public static final int btn_OK=0x7f040001;
        public static final int edt_WiFiSSID_hint=0x7f040004;
        public static final int hello_world=0x7f040005;
        public static final int menu_settings=0x7f040006;
        public static final int msg_F112DoConnectSSID112_content=0x7f040046;
        public static final int msg_F112DoConnectSSID112_positive=0x7f040047;
        public static final int msg_F112DoConnectSSID112_title=0x7f040045;
        public static final int msg_F112neverConnected_content=0x7f040030;
        public static final int msg_F112neverConnected_positive=0x7f040031;
        public static final int msg_F112neverConnected_title=0x7f04002f;
        public static final int msg_F112notConfiguated_content=0x7f040033;
        public static final int msg_F112notConfiguated_positive=0x7f040034;
        public static final int msg_F112notConfiguated_title=0x7f040032;
        public static final int msg_F112notEnable_content=0x7f04002d;
        public static final int msg_F112notEnable_positive=0x7f04002e;
        public static final int msg_F112notEnable_title=0x7f04002c;
        public static final int msg_TCPSocketDeleteFirst_content=0x7f040049;
        public static final int msg_TCPSocketDeleteFirst_positive=0x7f04004a;
        public static final int msg_TCPSocketDeleteFirst_title=0x7f040048;
        public static final int msg_TCPSocketDelete_content=0x7f040039;
        public static final int msg_TCPSocketDelete_negative=0x7f04003b;
        public static final int msg_TCPSocketDelete_positive=0x7f04003a;
        public static final int msg_TCPSocketDelete_title=0x7f040038;
        public static final int msg_TCPSocketnotBuilt_content=0x7f040036;
        public static final int msg_TCPSocketnotBuilt_positive=0x7f040037;
        public static final int msg_TCPSocketnotBuilt_title=0x7f040035;
        public static final int msg_WiFiSSIDIncorrect=0x7f040041;
        public static final int msg_WiFiSocketDataIncorrect_positive=0x7f04003d;
        public static final int msg_WiFiSocketDataIncorrect_title=0x7f04003c;
        public static final int msg_WiFiSocketIDIncorrect=0x7f04003e;
        public static final int msg_WiFiSocketPassWordIncorrect=0x7f04003f;
        public static final int msg_WiFiSocketPlaceIncorrect=0x7f040040;
        public static final int msg_WiFifailEnable_content=0x7f040043;
        public static final int msg_WiFifailEnable_positive=0x7f040044;
        public static final int msg_WiFifailEnable_title=0x7f040042;
        public static final int msg_WiFinotEnable_content=0x7f040029;
        public static final int msg_WiFinotEnable_negative=0x7f04002b;
        public static final int msg_WiFinotEnable_positive=0x7f04002a;
        public static final int msg_WiFinotEnable_title=0x7f040028;
        public static final int msg_WiFinotSupport_content=0x7f040026;
        public static final int msg_WiFinotSupport_positive=0x7f040027;
        public static final int msg_WiFinotSupport_title=0x7f040025;
        public static final int setting_step1=0x7f040008;
        public static final int setting_step2=0x7f040009;
        public static final int title_activity_http=0x7f04000a;
        public static final int title_activity_quick_setting=0x7f040007;
        public static final int title_activity_socket_edit=0x7f04000c;
        public static final int title_activity_tcp=0x7f04000b;
        public static final int title_activity_wi_fi_setting=0x7f040024;
        public static final int txt_EditSocket_setting=0x7f04001f;
        public static final int txt_WiFiSSID=0x7f040020;
        public static final int txt_WiFiSSID_setting=0x7f04001e;
        public static final int txt_WiFiSocketID=0x7f040021;
        public static final int txt_WiFiSocketPassWord=0x7f040022;
        public static final int txt_WiFiSocketPlace=0x7f040023;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
