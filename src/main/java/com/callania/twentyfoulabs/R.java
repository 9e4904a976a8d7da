package com.callania.twentyfoulabs;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131034145;

    public static int error = 2131034171;

    public static int ic_launcher_background = 2131034178;

    public static int on_primary_container = 2131034193;

    public static int primary = 2131034194;

    public static int primary_container = 2131034195;

    public static int primary_dark = 2131034196;

    public static int secondary = 2131034207;

    public static int secondary_container = 2131034208;

    public static int success = 2131034213;

    public static int warning = 2131034224;

    public static int white = 2131034225;

    private color() {}
  }

  public static final class drawable {
    public static int geosatelital_logo = 2131165290;

    public static int ic_launcher_foreground = 2131165299;

    public static int m530_launch_background = 2131165300;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_foreground = 2131492865;

    public static int ic_launcher_round = 2131492866;

    private mipmap() {}
  }

  public static final class string {
    public static int admin_unlock = 2131558427;

    public static int app_name = 2131558429;

    public static int auto_dhcp = 2131558430;

    public static int back = 2131558431;

    public static int back_camera = 2131558432;

    public static int bitrate = 2131558433;

    public static int camera = 2131558445;

    public static int camera_selection = 2131558446;

    public static int cancel = 2131558447;

    public static int change_pin = 2131558448;

    public static int change_pin_confirm = 2131558449;

    public static int change_pin_enter_current = 2131558450;

    public static int change_pin_enter_new = 2131558451;

    public static int configuration_saved = 2131558473;

    public static int configure = 2131558474;

    public static int configure_quality = 2131558475;

    public static int configure_server = 2131558476;

    public static int confirm_pin = 2131558477;

    public static int connected = 2131558478;

    public static int connecting = 2131558479;

    public static int connection_failed = 2131558480;

    public static int connection_settings = 2131558481;

    public static int connection_settings_title = 2131558482;

    public static int connection_successful = 2131558483;

    public static int current_pin = 2131558484;

    public static int disabled = 2131558519;

    public static int disconnected = 2131558520;

    public static int dns1 = 2131558521;

    public static int dns2 = 2131558522;

    public static int dns_configuration = 2131558523;

    public static int enabled = 2131558525;

    public static int enter_pin = 2131558526;

    public static int error = 2131558527;

    public static int external_camera = 2131558529;

    public static int fallback_mode = 2131558530;

    public static int frame_rate = 2131558531;

    public static int front_camera = 2131558532;

    public static int gateway = 2131558533;

    public static int import_config = 2131558534;

    public static int ip_address = 2131558537;

    public static int loading_configuration = 2131558538;

    public static int locked = 2131558539;

    public static int mobile_active = 2131558541;

    public static int mobile_data_disabled = 2131558542;

    public static int mobile_data_enabled = 2131558543;

    public static int mobile_first = 2131558544;

    public static int mobile_only = 2131558545;

    public static int network_priority = 2131558547;

    public static int network_status = 2131558548;

    public static int new_pin = 2131558549;

    public static int no_internet = 2131558550;

    public static int not_configured = 2131558551;

    public static int ok = 2131558554;

    public static int password = 2131558556;

    public static int pin_changed = 2131558557;

    public static int pin_error = 2131558558;

    public static int pin_invalid = 2131558559;

    public static int pin_mismatch = 2131558560;

    public static int priority_wifi_first = 2131558561;

    public static int proxy_configuration = 2131558562;

    public static int proxy_host = 2131558563;

    public static int proxy_port = 2131558564;

    public static int resolution = 2131558567;

    public static int retry = 2131558568;

    public static int save = 2131558569;

    public static int save_configuration = 2131558570;

    public static int security_none = 2131558573;

    public static int security_type = 2131558574;

    public static int security_wep = 2131558575;

    public static int security_wpa = 2131558576;

    public static int security_wpa2 = 2131558577;

    public static int security_wpa3 = 2131558578;

    public static int select_camera = 2131558579;

    public static int server_port = 2131558581;

    public static int server_url = 2131558582;

    public static int sos = 2131558584;

    public static int ssid = 2131558585;

    public static int stream_name = 2131558587;

    public static int streaming = 2131558588;

    public static int subnet_mask = 2131558589;

    public static int test_connection = 2131558594;

    public static int unlocked = 2131558609;

    public static int use_custom_dns = 2131558610;

    public static int use_static_ip = 2131558611;

    public static int username = 2131558612;

    public static int video_config_title = 2131558613;

    public static int video_quality = 2131558614;

    public static int webrtc_server = 2131558615;

    public static int wifi_active = 2131558616;

    public static int wifi_configuration = 2131558617;

    public static int wifi_first = 2131558618;

    public static int wifi_networks = 2131558619;

    public static int wifi_not_configured = 2131558620;

    public static int wifi_only = 2131558621;

    private string() {}
  }

  public static final class style {
    public static int Theme_MainApp = 2131624205;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 2131755008;

    public static int network_security_config = 2131755009;

    private xml() {}
  }
}
