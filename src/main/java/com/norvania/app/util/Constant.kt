/*
 * Holds app-wide constants: API endpoints, web page URL templates, locale and country codes,
 * screen tags, key strings and request codes. The web templates contain the literal {country_code}
 * placeholder and end in appId=. They are completed by replacing the placeholder with one of the
 * COUNTRY_CODE_ values and appending an app id. Nothing in this object performs that substitution.
 */
package com.norvania.app.util

object Constant {

    /** Android version api */
    const val BASE_URL = "https://203.0.113.10/api/version/1.0.1/"
    /**
     * Full URLs that share BASE_URL's prefix but are written out in full rather than built from
     * it.
     */
    const val API_LOGIN = "https://203.0.113.10/api/version/1.0.1/login"
    const val API_SIGN_UP = "https://203.0.113.10/api/version/1.0.1/user/sign-up"

    /** Host api */
    const val HOST = "https://203.0.113.10"

    /** Url material */
    private const val WEB_HOST_LINK       = "https://web.shop.example/"
    /**
     * A literal token inside the templates below. It must match the text that callers replace.
     */
    const val COUNTRY_CODE                = "{country_code}"

    /**
     * These codes match the PrivacyPolicy JSON keys, and Pref.getPrivacyPolicy chooses a stored
     * text by comparing against them.
     */
    const val COUNTRY_CODE_TWN  = "twn"// Taiwan
    const val COUNTRY_CODE_EN   = "en" // English
    const val COUNTRY_CODE_JPN  = "jpn"// Japan

    /** web urls */
    const val HOME                      = "${WEB_HOST_LINK}/$COUNTRY_CODE/home?appId="
    /**
     * Each template ends in appId=, so the id is appended directly after it with no extra
     * separator.
     */
    const val LOGIN                     = "${WEB_HOST_LINK}/$COUNTRY_CODE/login?appId="
    const val CHANGE_PW                 = "${WEB_HOST_LINK}/$COUNTRY_CODE/change_pw?appId="
    const val MEMBER_NOLOGIN            = "${WEB_HOST_LINK}/$COUNTRY_CODE/membernologin?appId="
    /**
     * Unlike its neighbours, this is a bare page name rather than a URL template.
     */
    const val MEMBER_AGREEMENT          = "member_agreement"
    const val TERM                      = "${WEB_HOST_LINK}/$COUNTRY_CODE/termofservice?appId="

    const val CONTACT_US                = "${WEB_HOST_LINK}/$COUNTRY_CODE/contacts?appId="

    const val CHANGE_MEMBER_INFO        = "${WEB_HOST_LINK}/$COUNTRY_CODE/change_member_info?appId="
    const val PRIVACYPOLICY             = "${WEB_HOST_LINK}/$COUNTRY_CODE/privacy_policy?appId="

    const val RESET_PW                  = "${WEB_HOST_LINK}/$COUNTRY_CODE/resetpassword?appId="


    /**
     * Email registration uses four page URLs in order, INPUT1 to INPUT4. The telephone flow below
     * mirrors it.
     */
    const val REGIST_EMAIL_INPUT1       = "${WEB_HOST_LINK}/$COUNTRY_CODE/register/email?appId="
    const val REGIST_EMAIL_INPUT2       = "${WEB_HOST_LINK}/$COUNTRY_CODE/register/ecode?appId="
    /**
     * Carries prev=ecode. The telephone flow's password settings URL is the same except that it
     * carries prev=mcode.
     */
    const val REGIST_EMAIL_INPUT3       = "${WEB_HOST_LINK}/$COUNTRY_CODE/register/passwordsettings?prev=ecode&appId="
    const val REGIST_EMAIL_INPUT4       = "${WEB_HOST_LINK}/$COUNTRY_CODE/register/signup?appId="

    const val REGIST_TEL_INPUT1         = "${WEB_HOST_LINK}/$COUNTRY_CODE/register/mobile?appId="
    const val REGIST_TEL_INPUT2         = "${WEB_HOST_LINK}/$COUNTRY_CODE/register/mcode?appId="
    const val REGIST_TEL_INPUT3         = "${WEB_HOST_LINK}/$COUNTRY_CODE/register/passwordsettings?prev=mcode&appId="
    /**
     * Both registration flows end on the same signup URL.
     */
    const val REGIST_TEL_INPUT4         = "${WEB_HOST_LINK}/$COUNTRY_CODE/register/signup?appId="

    const val TUTORIAL                  = "${WEB_HOST_LINK}/$COUNTRY_CODE/tutorial?appId="

    const val FAQ                       = "${WEB_HOST_LINK}/$COUNTRY_CODE/faq?appId="

    const val REGIST_COMPLETE           = "${WEB_HOST_LINK}/$COUNTRY_CODE/register/complete?appId="

    const val SELECT_REGIST             = "${WEB_HOST_LINK}/$COUNTRY_CODE/selectregis?appId="

    /**
     * A local asset URL, so it takes no placeholder and no appId.
     */
    const val WEB_OFFLINE               = "file:///android_asset/offline.html"

    /** locale */
    const val CHINA_LOCALE = "zh"

    /**
     * Util compares only the first two characters of the default locale against CHINA_LOCALE and
     * JAPAN_LOCALE. English is reached as the fallback there, not by matching this value.
     */
    const val ENGLISH_LOCALE = "en_US"

    const val JAPAN_LOCALE = "ja"

    /** country */
    const val TAIWAN = "TWN"

    /**
     * Card region values. Pref.getCurrentCard returns TAIWAN when no card has been stored.
     */
    const val JAPAN = "JPN"

    /** screen from */
    const val LOGIN_SCREEN              = "login_screen"

    /**
     * Screen tags are compared as plain strings, so each one must stay distinct from the others.
     */
    const val TERM_SCREEN               = "term_screen"

    const val CONTACT_SCREEN            = "contact_screen"

    const val CHANGE_PASS_SCREEN        = "change_pass_screen"

    const val CHANGE_MEMBER_SCREEN      = "change_member_screen"

    const val POLICY_SCREEN             = "policy_screen"

    const val RESET_PASS_SCREEN         = "reset_pass_screen"

    const val SELECT_REGISTER_SCREEN    = "select_register_screen"

    const val TUTORIAL_SCREEN           = "tutorial_screen"

    const val FAQ_SCREEN                = "faq_screen"

    const val WEB_SCREEN                = "web_screen"

    const val SELECT_COMPLETE_SCREEN    = "select_complete_screen"

    /** store links */
    const val MATSUMOTOKIYOSHI_TW       = "https://www.store-tw.example/shopinfo"

    /**
     * The store links are complete URLs with no placeholder or appId suffix.
     */
    const val MATSUMOTOKIYOSHI_JP       = "http://www.store-jp.example"

    /** term of item*/
    const val TERM_OF_ITEM              = "term_of_item"

    const val LINK                      = "link"

    const val TITLE                     = "title"

    const val TITLE_NONE                = "title_none"

    /**
     * Writes the web host inline instead of using WEB_HOST_LINK, but keeps the same placeholder
     * and appId= ending.
     */
    const val AGREEMENT                 = "https://web.shop.example//$COUNTRY_CODE/member_agreement?appId="

    /**
     * A complete URL with no placeholder or appId, unlike AGREEMENT.
     */
    const val CONTRACT                  = "https://www.google.com"

    /** event action name */
    const val LOG_EVENT_ACTION_NAME     = "TAP"

    const val EXTRA_HOME                = "extra_home"

    const val EXTRA_CHANGE_CARD         = "extra_change_card"

    /**
     * The request codes 1001 to 1004 must stay distinct, so that each returned result maps back to
     * exactly one request.
     */
    const val REQ_CODE_START_CHANGE_CARD = 1001    // Change Card destination

    const val REQ_CODE_START_WEB_LOGIN  = 1002      // Web login

    const val REQ_CODE_START_WEB_REGISTER  = 1003

    const val REQ_CODE_CHANGE_MEMBER    = 1004

}
