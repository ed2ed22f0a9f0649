package com.solrotro.app;

/** Application-specific resources. */
public final class R {

  private R() {}

  public static final class anim {
    public static int pop_in = 0x7f01002c;
    public static int pop_out = 0x7f01002d;

    private anim() {}
  }

  public static final class color {
    public static int black = 0x7f050021;
    public static int brand_primary = 0x7f050022;
    public static int delete_bg = 0x7f050031;
    public static int edit_bg = 0x7f05005c;
    public static int edittext_bg = 0x7f05005d;
    public static int gradient_center = 0x7f050062;
    public static int gradient_end = 0x7f050063;
    public static int gradient_start = 0x7f050064;
    public static int ic_launcher_background = 0x7f050067;
    public static int link_color = 0x7f050068;
    public static int primary_green = 0x7f0502dd;
    public static int secondary_green = 0x7f0502e6;
    public static int tab_bg = 0x7f0502f1;
    public static int text_grey = 0x7f0502f2;
    public static int translucent_white = 0x7f0502f5;
    public static int white = 0x7f0502f6;

    private color() {}
  }

  public static final class drawable {
    public static int bg_blessing_item_border = 0x7f07007a;
    public static int bg_card = 0x7f07007b;
    public static int bg_dashboard_header = 0x7f07007c;
    public static int bg_delete_button = 0x7f07007d;
    public static int bg_earning_item = 0x7f07007e;
    public static int bg_edit_button = 0x7f07007f;
    public static int bg_edittext = 0x7f070080;
    public static int bg_fab = 0x7f070081;
    public static int bg_give_button = 0x7f070082;
    public static int bg_given_button = 0x7f070083;
    public static int bg_gradient_button = 0x7f070084;
    public static int bg_input_field = 0x7f070085;
    public static int bg_login_header = 0x7f070086;
    public static int bg_profile_image_border = 0x7f070087;
    public static int bg_status_badge = 0x7f070088;
    public static int bg_tab_container = 0x7f070089;
    public static int bg_tab_selected = 0x7f07008a;
    public static int ic_launcher_background = 0x7f0700a2;
    public static int ic_launcher_foreground = 0x7f0700a3;
    public static int ic_nav_categories = 0x7f0700ab;
    public static int ic_nav_funds = 0x7f0700ac;
    public static int ic_nav_home = 0x7f0700ad;
    public static int ic_nav_settings = 0x7f0700ae;
    public static int main_background = 0x7f0700bc;
    public static int profile_image = 0x7f0700f9;
    public static int splash_background = 0x7f0700fa;

    private drawable() {}
  }

  public static final class id {
    public static int bottomNav = 0x7f08005e;
    public static int btnCancel = 0x7f080063;
    public static int btnCreateFund = 0x7f080064;
    public static int btnDelete = 0x7f080065;
    public static int btnDialogCancel = 0x7f080066;
    public static int btnDialogOk = 0x7f080067;
    public static int btnEdit = 0x7f080068;
    public static int btnEditProfile = 0x7f080069;
    public static int btnGetStarted = 0x7f08006a;
    public static int btnGive = 0x7f08006b;
    public static int btnLogout = 0x7f08006c;
    public static int btnSave = 0x7f08006d;
    public static int btnSaveCategory = 0x7f08006e;
    public static int btnSaveFund = 0x7f08006f;
    public static int btnSaveReminder = 0x7f080070;
    public static int btnShareApp = 0x7f080071;
    public static int btnUse = 0x7f080072;
    public static int categoriesHeader = 0x7f080078;
    public static int cbNewsletter = 0x7f080079;
    public static int centerContainer = 0x7f08007b;
    public static int cvLogo = 0x7f08009d;
    public static int dashboardHeader = 0x7f08009e;
    public static int dialogIcon = 0x7f0800ab;
    public static int dialogMessage = 0x7f0800ac;
    public static int dialogTitle = 0x7f0800ad;
    public static int etAmount = 0x7f0800cb;
    public static int etCategoryName = 0x7f0800cc;
    public static int etDate = 0x7f0800cd;
    public static int etDescription = 0x7f0800ce;
    public static int etEmail = 0x7f0800cf;
    public static int etNickname = 0x7f0800d0;
    public static int etPercentage = 0x7f0800d1;
    public static int fabAddCategory = 0x7f0800d5;
    public static int fabAddEarning = 0x7f0800d6;
    public static int fullBackground = 0x7f0800e7;
    public static int fundsHeader = 0x7f0800e9;
    public static int ivLogo = 0x7f080106;
    public static int ivProfilePhoto = 0x7f080107;
    public static int llBreakdownRow = 0x7f080114;
    public static int llCategoriesList = 0x7f080115;
    public static int llDateInfo = 0x7f080116;
    public static int llEarningsList = 0x7f080117;
    public static int llFundsList = 0x7f080118;
    public static int main = 0x7f08011a;
    public static int mainCard = 0x7f08011b;
    public static int navCategories = 0x7f080157;
    public static int navFunds = 0x7f080158;
    public static int navHome = 0x7f080159;
    public static int navSettings = 0x7f08015a;
    public static int profileActions = 0x7f080190;
    public static int profileHeader = 0x7f080191;
    public static int progressBar = 0x7f080192;
    public static int registrationForm = 0x7f080198;
    public static int settingsHeader = 0x7f0801b8;
    public static int spinnerCategory = 0x7f0801ca;
    public static int switchReminders = 0x7f0801e0;
    public static int tabLayout = 0x7f0801e1;
    public static int tabMonth = 0x7f0801e3;
    public static int tabToday = 0x7f0801e4;
    public static int tabWeek = 0x7f0801e5;
    public static int tabYear = 0x7f0801e6;
    public static int tvAmount = 0x7f080214;
    public static int tvAppName = 0x7f080215;
    public static int tvBreakdownOfferings = 0x7f080216;
    public static int tvBreakdownOthers = 0x7f080217;
    public static int tvBreakdownTithes = 0x7f080218;
    public static int tvBreakdownTitle = 0x7f080219;
    public static int tvCategoriesTitle = 0x7f08021a;
    public static int tvCategory = 0x7f08021b;
    public static int tvDate = 0x7f08021c;
    public static int tvDay = 0x7f08021d;
    public static int tvDialogTitle = 0x7f08021e;
    public static int tvFundName = 0x7f08021f;
    public static int tvFundValue = 0x7f080220;
    public static int tvFundsTitle = 0x7f080221;
    public static int tvListTitle = 0x7f080222;
    public static int tvNavCategories = 0x7f080223;
    public static int tvNavFunds = 0x7f080224;
    public static int tvNavHome = 0x7f080225;
    public static int tvNavSettings = 0x7f080226;
    public static int tvOfferingsLabel = 0x7f080227;
    public static int tvOfferingsValue = 0x7f080228;
    public static int tvProfileEmail = 0x7f080229;
    public static int tvProfileName = 0x7f08022a;
    public static int tvReminderDayValue = 0x7f08022b;
    public static int tvReminderRepeatValue = 0x7f08022c;
    public static int tvReminderTimeValue = 0x7f08022d;
    public static int tvSettingsTitle = 0x7f08022e;
    public static int tvStatusBadge = 0x7f08022f;
    public static int tvTithesLabel = 0x7f080230;
    public static int tvTithesValue = 0x7f080231;
    public static int tvTotalBlessings = 0x7f080232;
    public static int tvVerse = 0x7f080233;

    private id() {}
  }

  public static final class layout {
    public static int activity_categories = 0x7f0b001c;
    public static int activity_dashboard = 0x7f0b001d;
    public static int activity_funds = 0x7f0b001e;
    public static int activity_login = 0x7f0b001f;
    public static int activity_main = 0x7f0b0020;
    public static int activity_profile = 0x7f0b0021;
    public static int activity_settings = 0x7f0b0022;
    public static int activity_splash = 0x7f0b0023;
    public static int dialog_add_category = 0x7f0b0034;
    public static int dialog_add_earning = 0x7f0b0035;
    public static int dialog_add_fund = 0x7f0b0036;
    public static int dialog_confirmation = 0x7f0b0037;
    public static int footer_navigation = 0x7f0b0038;
    public static int item_earning = 0x7f0b0039;
    public static int item_fund = 0x7f0b003a;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_foreground = 0x7f0d0001;
    public static int ic_launcher_round = 0x7f0d0002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0f001c;
    public static int logout = 0x7f0f0037;
    public static int reminder_content = 0x7f0f00a1;
    public static int reminder_title = 0x7f0f00a2;
    public static int save = 0x7f0f00a3;
    public static int splash_verse = 0x7f0f00aa;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_SolroTro = 0x7f100059;
    public static int Theme_SolroTro = 0x7f100222;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f120000;
    public static int data_extraction_rules = 0x7f120001;
    public static int file_paths = 0x7f120002;

    private xml() {}
  }
}
