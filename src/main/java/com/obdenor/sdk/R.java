package com.obdenor.sdk;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130903137;
        public static final int imageAspectRatio = 2130903269;
        public static final int imageAspectRatioAdjust = 2130903270;
        public static final int adSize = 2130903074;
        public static final int adSizes = 2130903075;
        public static final int adUnitId = 2130903076;
    }

    public static final class id {
        public static final int adjust_height = 2131230748;
        public static final int adjust_width = 2131230749;
        public static final int none = 2131230935;
    }

    public static final class string {
        public static final int app_name = 2131558431;
        public static final int common_google_play_services_enable_button = 2131558469;
        public static final int common_google_play_services_enable_text = 2131558470;
        public static final int common_google_play_services_enable_title = 2131558471;
        public static final int common_google_play_services_install_button = 2131558472;
        public static final int common_google_play_services_install_title = 2131558474;
        public static final int common_google_play_services_notification_ticker = 2131558476;
        public static final int common_google_play_services_unknown_issue = 2131558477;
        public static final int common_google_play_services_unsupported_text = 2131558478;
        public static final int common_google_play_services_update_button = 2131558479;
        public static final int common_google_play_services_update_text = 2131558480;
        public static final int common_google_play_services_update_title = 2131558481;
        public static final int common_google_play_services_updating_text = 2131558482;
        public static final int common_open_on_phone = 2131558484;
        public static final int common_signin_button_text = 2131558485;
        public static final int common_signin_button_text_long = 2131558486;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165305;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296270;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623942;
        public static final int AppTheme = 2131623943;
        public static final int Theme_IAPTheme = 2131624264;
    }
}
