package com.lantania.ludochampion;

public final class R {
    private R() {}

    public static final class anim {
        public static int click_effect = 0x7f010018;

        private anim() {}
    }

    public static final class color {
        public static int black = 0x7f060021;
        public static int white = 0x7f0603c9;

        private color() {}
    }

    public static final class drawable {
        public static int add_friend = 0x7f080078;
        public static int app_icon = 0x7f080079;
        public static int appicon = 0x7f08007a;
        public static int banner = 0x7f08007d;
        public static int bd = 0x7f08007e;
        public static int bkash = 0x7f08007f;
        public static int bkash2 = 0x7f080080;
        public static int bottom = 0x7f080081;
        public static int bottom2 = 0x7f080082;
        public static int bottom3 = 0x7f080083;
        public static int bottom4 = 0x7f080084;
        public static int bottom5 = 0x7f080085;
        public static int bottom7 = 0x7f080086;
        public static int carrom = 0x7f08008f;
        public static int carrom_poll = 0x7f080090;
        public static int carrompool = 0x7f080091;
        public static int chat = 0x7f080092;
        public static int customer_service = 0x7f0800a8;
        public static int home2 = 0x7f0800b1;
        public static int ic_launcher_background = 0x7f0800be;
        public static int ic_launcher_foreground = 0x7f0800bf;
        public static int images = 0x7f0800cd;
        public static int live_chat = 0x7f0800ce;
        public static int login = 0x7f0800cf;
        public static int logincard = 0x7f0800d0;
        public static int ludo = 0x7f0800d1;
        public static int ludo_king = 0x7f0800d2;
        public static int match = 0x7f0800df;
        public static int medal = 0x7f0800ea;
        public static int messanger = 0x7f0800eb;
        public static int nagad = 0x7f080111;
        public static int nagad_logo = 0x7f080112;
        public static int next = 0x7f080114;
        public static int notification = 0x7f080115;
        public static int otp_box_bg = 0x7f080123;
        public static int pass = 0x7f080124;
        public static int payment_selected = 0x7f080125;
        public static int pen = 0x7f080126;
        public static int phone_call = 0x7f080127;
        public static int play_button = 0x7f080128;
        public static int profile = 0x7f080129;
        public static int profile33 = 0x7f08012a;
        public static int red_circle = 0x7f08012b;
        public static int reffer = 0x7f08012c;
        public static int rocket = 0x7f08012d;
        public static int selector_bottom_nev = 0x7f08012e;
        public static int suport3 = 0x7f080131;
        public static int telegram = 0x7f080132;
        public static int terms = 0x7f080133;
        public static int tick = 0x7f080135;
        public static int top = 0x7f080138;
        public static int trophy = 0x7f080139;
        public static int upload = 0x7f08013a;
        public static int upload3 = 0x7f08013b;
        public static int usdt = 0x7f08013c;
        public static int wallet = 0x7f08013d;
        public static int whats = 0x7f08013e;
        public static int whatsapp = 0x7f08013f;

        private drawable() {}
    }

    public static final class id {
        public static int MatchInfo = 0x7f090009;
        public static int Matchcatagory = 0x7f09000a;
        public static int Profile = 0x7f09000d;
        public static int StartTime = 0x7f090013;
        public static int Status = 0x7f090014;
        public static int appupdate = 0x7f09005d;
        public static int bottom_home = 0x7f090072;
        public static int bottom_navigation = 0x7f090073;
        public static int btnBkash = 0x7f09007d;
        public static int btnClaim = 0x7f09007e;
        public static int btnContinue = 0x7f09007f;
        public static int btnFinalJoin = 0x7f090080;
        public static int btnFinalJoin2 = 0x7f090081;
        public static int btnHowToPlay = 0x7f090082;
        public static int btnJoin = 0x7f090083;
        public static int btnLogin = 0x7f090084;
        public static int btnLogout = 0x7f090085;
        public static int btnNagad = 0x7f090086;
        public static int btnReset = 0x7f090087;
        public static int btnRetry = 0x7f090088;
        public static int btnRocket = 0x7f090089;
        public static int btnShareWhatsApp = 0x7f09008a;
        public static int btnSubmit = 0x7f09008b;
        public static int btnSubmit2 = 0x7f09008c;
        public static int btnTelegram = 0x7f09008d;
        public static int btnUpay = 0x7f09008e;
        public static int btnUploadSmall = 0x7f09008f;
        public static int btnVerify = 0x7f090090;
        public static int btnWhatsApp2 = 0x7f090091;
        public static int buttonCopyAmount = 0x7f090092;
        public static int buttonCopyNumber = 0x7f090093;
        public static int carromButton = 0x7f090098;
        public static int carromGame = 0x7f090099;
        public static int carrom_MatchInfo = 0x7f09009a;
        public static int carrom_Matchcatagory = 0x7f09009b;
        public static int carrom_StartTime = 0x7f09009c;
        public static int carrom_btnJoin = 0x7f09009d;
        public static int carrom_btnSubmitRoom = 0x7f09009e;
        public static int carrom_btnUploadSmall = 0x7f09009f;
        public static int carrom_layoutAction = 0x7f0900a0;
        public static int carrom_playerProgress = 0x7f0900a1;
        public static int carrom_roomInput = 0x7f0900a2;
        public static int carrom_txtGame = 0x7f0900a3;
        public static int carrom_txtMatchTitle = 0x7f0900a4;
        public static int carrom_txtPlayer = 0x7f0900a5;
        public static int carrom_txtPrize = 0x7f0900a6;
        public static int carrom_txtRoomAction = 0x7f0900a7;
        public static int carrom_txtType = 0x7f0900a8;
        public static int carrom_txtentryFee = 0x7f0900a9;
        public static int date = 0x7f0900ce;
        public static int deposiButton = 0x7f0900d6;
        public static int devContact = 0x7f0900dc;
        public static int ednumber = 0x7f0900f7;
        public static int edtCarromName = 0x7f0900f8;
        public static int edtLudoName = 0x7f0900f9;
        public static int edtRoomId = 0x7f0900fa;
        public static int edtRoomId2 = 0x7f0900fb;
        public static int emptyLayout = 0x7f0900fe;
        public static int emptyLayout2 = 0x7f0900ff;
        public static int emptyLayout3 = 0x7f090100;
        public static int emptyLayoutCarrom = 0x7f090101;
        public static int etName = 0x7f090109;
        public static int etPassword = 0x7f09010a;
        public static int etPhone = 0x7f09010b;
        public static int etSender = 0x7f09010c;
        public static int etTrix = 0x7f09010d;
        public static int forgotPass = 0x7f09011f;
        public static int fragment_container = 0x7f090120;
        public static int giftButton = 0x7f090126;
        public static int imgMethod = 0x7f09013e;
        public static int imgPreview = 0x7f09013f;
        public static int imgPreview2 = 0x7f090140;
        public static int layoutAction = 0x7f09014d;
        public static int layoutCopy = 0x7f09014e;
        public static int layoutRoomInput = 0x7f09014f;
        public static int layoutRoomUploaded = 0x7f090150;
        public static int listHistory = 0x7f090158;
        public static int listView = 0x7f09015a;
        public static int listView2 = 0x7f09015b;
        public static int listView3 = 0x7f09015c;
        public static int listViewFee = 0x7f09015d;
        public static int listViewFeeCarrom = 0x7f09015e;
        public static int loadingLayout = 0x7f090160;
        public static int loginHere = 0x7f090161;
        public static int ludoButton = 0x7f090163;
        public static int ludoGame = 0x7f090164;
        public static int mainLayout = 0x7f090166;
        public static int myMatch = 0x7f0901a1;
        public static int myWallet = 0x7f0901a2;
        public static int notification_icon = 0x7f0901b6;
        public static int password = 0x7f0901d6;
        public static int playerProgress = 0x7f0901dd;
        public static int profile_image = 0x7f0901e1;
        public static int progessbar2 = 0x7f0901e2;
        public static int progressBar = 0x7f0901e3;
        public static int progressBar2 = 0x7f0901e4;
        public static int progressBar3 = 0x7f0901e5;
        public static int progressFee = 0x7f0901e6;
        public static int progressFeeCarrom = 0x7f0901e7;
        public static int progressMain = 0x7f0901e8;
        public static int recyclerView = 0x7f0901ee;
        public static int reffer = 0x7f0901ef;
        public static int retryLayout = 0x7f0901f3;
        public static int rootLayout = 0x7f0901fa;
        public static int rule1 = 0x7f0901fd;
        public static int rule2 = 0x7f0901fe;
        public static int rule4 = 0x7f0901ff;
        public static int rule5 = 0x7f090200;
        public static int rule6 = 0x7f090201;
        public static int signupHere = 0x7f09021f;
        public static int support = 0x7f090243;
        public static int swipeFee = 0x7f090245;
        public static int swipeFeeCarrom = 0x7f090246;
        public static int swipeRefresh = 0x7f090247;
        public static int swipeRefresh2 = 0x7f090248;
        public static int swipeRefresh3 = 0x7f090249;
        public static int tabLayout = 0x7f09024a;
        public static int tabLayout2 = 0x7f09024b;
        public static int terms = 0x7f09025c;
        public static int tickBkash = 0x7f09026d;
        public static int tickNagad = 0x7f09026e;
        public static int tickRocket = 0x7f09026f;
        public static int tickUsdt = 0x7f090270;
        public static int txtAmount = 0x7f090285;
        public static int txtBalance = 0x7f090286;
        public static int txtDate = 0x7f090287;
        public static int txtEmpty = 0x7f090288;
        public static int txtGiftAmount = 0x7f090289;
        public static int txtInfo = 0x7f09028a;
        public static int txtInvoice = 0x7f09028b;
        public static int txtMatchTitle = 0x7f09028c;
        public static int txtMatches = 0x7f09028d;
        public static int txtMessage = 0x7f09028e;
        public static int txtNumber = 0x7f09028f;
        public static int txtPlayer = 0x7f090290;
        public static int txtPrize = 0x7f090291;
        public static int txtRefer = 0x7f090292;
        public static int txtReferralCode = 0x7f090293;
        public static int txtRoomAction = 0x7f090294;
        public static int txtStatus = 0x7f090295;
        public static int txtTitle = 0x7f090296;
        public static int txtTotalReferEarning = 0x7f090297;
        public static int txtTotalRefers = 0x7f090298;
        public static int txtTotalWinnings = 0x7f090299;
        public static int txtUid = 0x7f09029a;
        public static int txtUserName = 0x7f09029b;
        public static int txtUsername = 0x7f09029c;
        public static int txtWinning = 0x7f09029d;
        public static int txtentryFee = 0x7f09029e;
        public static int unread_dot = 0x7f0902a2;
        public static int user_UID = 0x7f0902a5;
        public static int user_name = 0x7f0902a6;
        public static int user_phone = 0x7f0902a7;
        public static int viewPager = 0x7f0902aa;
        public static int viewPager2 = 0x7f0902ab;
        public static int wallet = 0x7f0902b6;
        public static int walletLayout = 0x7f0902b7;
        public static int wdAmount = 0x7f0902b8;
        public static int withAmount = 0x7f0902bb;
        public static int withdrawButton = 0x7f0902be;
        public static int withdrawalBalance = 0x7f0902bf;

        private id() {}
    }

    public static final class layout {
        public static int activity_forgot_password = 0x7f0c001c;
        public static int activity_main = 0x7f0c001d;
        public static int activity_payment = 0x7f0c001e;
        public static int activity_signup = 0x7f0c001f;
        public static int activity_signup_login = 0x7f0c0020;
        public static int activity_splash = 0x7f0c0021;
        public static int fragment_all_my_match = 0x7f0c0035;
        public static int fragment_carrom_ = 0x7f0c0036;
        public static int fragment_carrom_fee_match = 0x7f0c0037;
        public static int fragment_carrom_my = 0x7f0c0038;
        public static int fragment_carrom_rules = 0x7f0c0039;
        public static int fragment_carrom_upload_result = 0x7f0c003a;
        public static int fragment_deposit = 0x7f0c003b;
        public static int fragment_fee_match = 0x7f0c003c;
        public static int fragment_gift = 0x7f0c003d;
        public static int fragment_home_ = 0x7f0c003e;
        public static int fragment_invite = 0x7f0c003f;
        public static int fragment_ludo_ = 0x7f0c0040;
        public static int fragment_my_match = 0x7f0c0041;
        public static int fragment_notification = 0x7f0c0042;
        public static int fragment_profile = 0x7f0c0043;
        public static int fragment_rules = 0x7f0c0044;
        public static int fragment_support = 0x7f0c0045;
        public static int fragment_upload_result = 0x7f0c0046;
        public static int fragment_wallet_ = 0x7f0c0047;
        public static int fragment_withdraw = 0x7f0c0048;
        public static int item_carrom_match = 0x7f0c004b;
        public static int item_history = 0x7f0c004c;
        public static int item_match = 0x7f0c004d;
        public static int notification_item = 0x7f0c0085;

        private layout() {}
    }

    public static final class menu {
        public static int bottom_nav_menu = 0x7f0e0000;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;

        private mipmap() {}
    }

    public static final class raw {
        public static int no_match = 0x7f110001;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f12001e;
        public static int gcm_defaultSenderId = 0x7f12004c;
        public static int google_api_key = 0x7f12004d;
        public static int google_app_id = 0x7f12004e;
        public static int google_crash_reporting_api_key = 0x7f12004f;
        public static int google_storage_bucket = 0x7f120050;
        public static int hello_blank_fragment = 0x7f120051;
        public static int project_id = 0x7f1200c5;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_LudoChampion = 0x7f130058;
        public static int Base_Theme_LudoChampion_ = 0x7f130059;
        public static int Theme_LudoChampion = 0x7f130276;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;

        private xml() {}
    }
}
