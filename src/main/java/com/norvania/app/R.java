package com.norvania.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int alpha_colorAccent = 0x7f05001a;
    public static int alpha_colorRadio = 0x7f05001b;
    public static int colorAccent = 0x7f05002c;
    public static int colorActive = 0x7f05002d;
    public static int colorPrimary = 0x7f05002e;
    public static int colorPrimaryDark = 0x7f05002f;
    public static int colorRadio = 0x7f050030;
    public static int color_header = 0x7f050031;
    public static int gray = 0x7f050052;
    public static int gray_light = 0x7f050053;
    public static int greyDark200 = 0x7f050054;
    public static int greyLight500 = 0x7f050055;
    public static int ic_launcher_background = 0x7f050058;
    public static int negativeButton = 0x7f05007f;
    public static int white = 0x7f050099;
    public static int yellow = 0x7f05009a;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 0x7f06004b;
    public static int activity_vertical_margin = 0x7f06004c;
    public static int height_barcode = 0x7f060088;
    public static int height_topbar = 0x7f060089;
    public static int textsize_titlebar = 0x7f0600d3;
    public static int width_barcode = 0x7f0600dc;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_btn_yellow = 0x7f07005c;
    public static int bg_dialog_white = 0x7f07005d;
    public static int bg_yellow_radius_left_right = 0x7f07005e;
    public static int ic_arrow_back = 0x7f07007a;
    public static int ic_back_white = 0x7f07007b;
    public static int ic_card_active = 0x7f07007c;
    public static int ic_card_normal = 0x7f07007d;
    public static int ic_card_select = 0x7f07007e;
    public static int ic_card_selector = 0x7f07007f;
    public static int ic_home_active = 0x7f070080;
    public static int ic_home_normal = 0x7f070081;
    public static int ic_home_selector = 0x7f070082;
    public static int ic_launcher = 0x7f070083;
    public static int ic_launcher_foreground = 0x7f070084;
    public static int ic_logo = 0x7f070085;
    public static int ic_setting_active = 0x7f070089;
    public static int ic_setting_normal = 0x7f07008a;
    public static int ic_setting_selector = 0x7f07008b;
    public static int ic_shop = 0x7f07008c;
    public static int ic_to_right = 0x7f07008d;
    public static int img_bar_code = 0x7f07008e;
    public static int img_tutorial = 0x7f07008f;
    public static int item_gray = 0x7f070090;
    public static int item_white = 0x7f070091;
    public static int item_white_selector = 0x7f070092;
    public static int menu_text_selector = 0x7f070093;
    public static int path = 0x7f0700a3;
    public static int progress = 0x7f0700a4;
  }

  public static final class font {
    private font() {}

    public static int noto_sans_regular = 0x7f080000;
  }

  public static final class id {
    private id() {}

    public static int aboutApp = 0x7f090006;
    public static int accInfo = 0x7f090007;
    public static int btnAgreement = 0x7f090028;
    public static int btnBack = 0x7f090029;
    public static int btnChangeAccountInfo = 0x7f09002a;
    public static int btnChangeCard = 0x7f09002b;
    public static int btnChangeLanguage = 0x7f09002c;
    public static int btnChangePassword = 0x7f09002d;
    public static int btnContactUs = 0x7f09002e;
    public static int btnFAQ = 0x7f09002f;
    public static int btnPolicy = 0x7f090030;
    public static int btnTerm = 0x7f090031;
    public static int container = 0x7f09003d;
    public static int fl_webview = 0x7f09005b;
    public static int img_barcode = 0x7f090067;
    public static int img_logo = 0x7f090068;
    public static int language = 0x7f09006e;
    public static int layout_idfaq = 0x7f090070;
    public static int line1 = 0x7f090073;
    public static int line2 = 0x7f090074;
    public static int line3 = 0x7f090075;
    public static int llCardTaiwan = 0x7f090078;
    public static int llPoint = 0x7f090079;
    public static int ll_barcode = 0x7f09007a;
    public static int ll_setting = 0x7f09007b;
    public static int loggedInCard = 0x7f09007c;
    public static int mainViewPager = 0x7f09007d;
    public static int message = 0x7f090080;
    public static int navigation = 0x7f090086;
    public static int navigation_card = 0x7f090087;
    public static int navigation_home = 0x7f090089;
    public static int navigation_setting = 0x7f09008a;
    public static int progres = 0x7f090099;
    public static int rbJapan = 0x7f09009d;
    public static int rbTaiwan = 0x7f09009e;
    public static int rgChangeCard = 0x7f09009f;
    public static int support = 0x7f0900ce;
    public static int topBar = 0x7f0900e1;
    public static int topBarWeb = 0x7f0900e2;
    public static int tvCard = 0x7f0900ea;
    public static int tvCardJapan = 0x7f0900eb;
    public static int tvDeadlinePoint = 0x7f0900ec;
    public static int tvLastDay = 0x7f0900ed;
    public static int tvPoint = 0x7f0900ee;
    public static int tvPointExpire = 0x7f0900ef;
    public static int tvTitle = 0x7f0900f0;
    public static int tv_appId = 0x7f0900f1;
    public static int tv_error_changecard = 0x7f0900f2;
    public static int tv_memberId = 0x7f0900f3;
    public static int txtMsg = 0x7f0900f4;
    public static int web = 0x7f0900fb;
    public static int webLogin = 0x7f0900fc;
    public static int webNoLogin = 0x7f0900fd;
    public static int web_dialog = 0x7f0900fe;
    public static int web_view = 0x7f0900ff;
  }

  public static final class layout {
    private layout() {}

    public static int activity_change_card = 0x7f0c001c;
    public static int activity_main = 0x7f0c001d;
    public static int activity_splash = 0x7f0c001e;
    public static int activity_web = 0x7f0c001f;
    public static int activity_webview = 0x7f0c0020;
    public static int dialog_message = 0x7f0c002f;
    public static int dialog_tutorial = 0x7f0c0030;
    public static int fragment_card = 0x7f0c0031;
    public static int fragment_home = 0x7f0c0032;
    public static int fragment_setting = 0x7f0c0033;
    public static int fragment_webview = 0x7f0c0034;
    public static int loading_progress = 0x7f0c0035;
    public static int test_login_layout = 0x7f0c004b;
    public static int top_bar = 0x7f0c004c;
    public static int top_bar_web = 0x7f0c004d;
  }

  public static final class menu {
    private menu() {}

    public static int navigation = 0x7f0d0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_foreground = 0x7f0e0001;
    public static int ic_launcher_round = 0x7f0e0002;
  }

  public static final class string {
    private string() {}

    public static int account_info = 0x7f0f0027;
    public static int agreement = 0x7f0f0028;
    public static int app_name = 0x7f0f0029;
    public static int cancel = 0x7f0f002c;
    public static int card_desc = 0x7f0f002d;
    public static int change_account_info = 0x7f0f002e;
    public static int change_card_desc = 0x7f0f002f;
    public static int change_card_title = 0x7f0f0030;
    public static int change_language = 0x7f0f0031;
    public static int change_pass = 0x7f0f0032;
    public static int contact_us = 0x7f0f0047;
    public static int content_offline = 0x7f0f0048;
    public static int deadline_point = 0x7f0f0049;
    public static int default_web_client_id = 0x7f0f004a;
    public static int error_changecard = 0x7f0f004b;
    public static int error_change_location = 0x7f0f0078;
    public static int faq = 0x7f0f004e;
    public static int firebase_database_url = 0x7f0f004f;
    public static int gcm_defaultSenderId = 0x7f0f0050;
    public static int google_api_key = 0x7f0f0051;
    public static int google_app_id = 0x7f0f0052;
    public static int google_crash_reporting_api_key = 0x7f0f0053;
    public static int google_storage_bucket = 0x7f0f0054;
    public static int japan = 0x7f0f0056;
    public static int language = 0x7f0f0057;
    public static int normal = 0x7f0f0059;
    public static int ok = 0x7f0f005a;
    public static int p = 0x7f0f005b;
    public static int point = 0x7f0f0061;
    public static int point_ex = 0x7f0f0062;
    public static int policy = 0x7f0f0063;
    public static int project_id = 0x7f0f0064;
    public static int staff_id = 0x7f0f0066;
    public static int stage = 0x7f0f0067;
    public static int support = 0x7f0f0069;
    public static int taiwan = 0x7f0f006a;
    public static int term = 0x7f0f006b;
    public static int title_appId = 0x7f0f006c;
    public static int title_card = 0x7f0f006d;
    public static int title_change_memberinfor = 0x7f0f006e;
    public static int title_change_pass = 0x7f0f006f;
    public static int title_contact = 0x7f0f0070;
    public static int title_home = 0x7f0f0071;
    public static int title_reset_pw = 0x7f0f0072;
    public static int title_setting = 0x7f0f0073;
    public static int tutorial_desc = 0x7f0f0074;
    public static int tutorial_title = 0x7f0f0075;
    public static int txt_card_japan_point = 0x7f0f0076;
    public static int use_app = 0x7f0f0077;
  }

  public static final class style {
    private style() {}

    public static int AlertDialogCustom = 0x7f100002;
    public static int AppTheme = 0x7f100007;
    public static int PickerDialogCustom = 0x7f1000c7;
    public static int Theme_Transparent = 0x7f10016b;
  }
}
