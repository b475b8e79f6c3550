/*
 * Drives the settings screen. Account rows appear only while a login token is stored, and every
 * row tap logs an event and then opens another screen. onViewCreated logs the screen, sets row
 * visibility through refreshSetting and makes this fragment the click listener of all eight rows.
 * onResume sends the app id to the server when a token exists, and a reply with code 4 clears the
 * token. onPause runs refreshSetting again, so the token kept by Pref is the only state these
 * methods share.
 */
package com.norvania.app.feature.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.base.BaseFragment
import com.norvania.app.feature.change_card.ChangeCardActivity
import com.norvania.app.feature.main.MainActivity
import com.norvania.app.feature.web.WebActivity
import com.norvania.app.model.UserInfor
import com.norvania.app.service.ApiUtils
import com.norvania.app.util.Constant
import com.norvania.app.util.Pref
import com.norvania.app.util.Util

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host must be a BaseActivity for logging, and a MainActivity for the language row, or the
 * casts throw ClassCastException.
 */
class SettingFragment : BaseFragment(), View.OnClickListener {

    override fun getResLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as BaseActivity).logScreenApp(
            "Native",
            "画面表示完了",
            "CONFIGURATION"
        )

        // The view passed in is already attached here, so refreshSetting can read it through
        // requireView before the listeners are set.
        refreshSetting()

        // All eight rows share this fragment as listener and onClick tells them apart by id, so a
        // new row needs a line here and a branch there.
        requireView().findViewById<LinearLayout>(R.id.btnChangeAccountInfo)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnChangePassword)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnChangeLanguage)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnFAQ)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnContactUs)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnTerm)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnAgreement)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnPolicy)
            .setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Only a stored, non-empty token is checked against the server; with none there is nothing
        // to clear.
        if(Pref.getToken(requireContext()).isNotEmpty()){
            getInforUser()
        }

    }

    /**
     * Call api get infor user
     */
    private fun getInforUser() {
        val jsonObject = JsonObject()
        // The body holds only the app id under key K, which SplashActivity.onCreate reads from
        // AppIdInstallation.
        jsonObject.addProperty("K", Util.VALUE_APP_ID)
        // enqueue returns at once; the reply arrives later on the main thread, possibly after
        // onPause or onDestroyView.
        ApiUtils.getApiService().getInforPost(jsonObject).enqueue(object :
            Callback<UserInfor> {
            override fun onResponse(call: Call<UserInfor>, response: Response<UserInfor>) {
                // A non-2xx HTTP status is ignored, the same as a failure.
                if (response.isSuccessful) {
                    val rs: UserInfor = response.body()!!
                    // Code 4 empties the stored token, which refreshSetting treats as signed out.
                    // Calling it here hides the account rows at once instead of on the next pause.
                    // Other codes leave the screen unchanged, and so does a reply that arrives
                    // after the view is gone: the next onResume asks again.
                    if(rs.code == 4 && view != null){
                        Pref.saveToken(requireContext(), "")
                        refreshSetting()
                    }
                }
            }

            // Network or parsing errors change nothing: the token and the visible rows stay as
            // they were until a later onResume gets a reply.
            override fun onFailure(call: Call<UserInfor>, t: Throwable) {

            }

        })
    }

    override fun onPause() {
        super.onPause()
        // Re-reads the token on every pause, so the rows match the token as it stands when the
        // fragment leaves the foreground.
        refreshSetting()
    }

    /**
     * For a non-empty token it shows the account header, both account rows and separator line1.
     * For an empty one it sets all four to GONE, so they leave no gap. It calls requireView, so it
     * may only run while the fragment has a view.
     */
    private fun refreshSetting(){
        if(Pref.getToken(requireContext()).isEmpty()) {
            requireView().findViewById<TextView>(R.id.accInfo).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.btnChangeAccountInfo).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.btnChangePassword).visibility = View.GONE
            requireView().findViewById<View>(R.id.line1).visibility = View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.accInfo).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.btnChangeAccountInfo).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.btnChangePassword).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.line1).visibility = View.VISIBLE
        }
    }

    /**
     * Each branch logs through the host's logEventApp before it starts its screen. An id with no
     * branch falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnChangeAccountInfo -> {
                (requireActivity() as BaseActivity).logEventApp(
                    "Native", "イベント",
                    "CONFIGURATION", "会員情報変更", "CONFIGURATION", "CHANGE_MEMBER_INFO"
                )

                // WebActivity learns which page to show only from the WEB_SCREEN extra; the six
                // other web rows repeat this with a different constant.
                val intent = Intent(requireContext(), WebActivity::class.java)
                intent.putExtra(Constant.WEB_SCREEN, Constant.CHANGE_MEMBER_SCREEN)
                startActivity(intent)
            }

            R.id.btnChangePassword -> {
                (requireActivity() as BaseActivity).logEventApp(
                    "Native", "イベント",
                    "CONFIGURATION", "パスワード変更", "CONFIGURATION", "CHANGE_PW"
                )

                // Reachable only with a token, since refreshSetting hides this row and the account
                // row above it otherwise.
                val intent = Intent(requireContext(), WebActivity::class.java)
                intent.putExtra(Constant.WEB_SCREEN, Constant.CHANGE_PASS_SCREEN)
                startActivity(intent)
            }

            // Started through the host MainActivity with the change-card request code, so the
            // result goes to that activity, not to this fragment. The cast requires MainActivity as
            // host.
            R.id.btnChangeLanguage -> {
                (requireActivity() as BaseActivity).logEventApp(
                    "Native", "イベント",
                    "CONFIGURATION", "海外で使う", "CONFIGURATION", "CHANGE_COUNTRY"
                )

                (requireContext() as MainActivity).startActivityForResult(
                    Intent(requireContext(), ChangeCardActivity::class.java),
                    Constant.REQ_CODE_START_CHANGE_CARD
                )
            }

            // This and the remaining rows stay visible whether or not a token is stored.
            R.id.btnFAQ -> {
                (requireActivity() as BaseActivity).logEventApp(
                    "Native", "イベント",
                    "CONFIGURATION", "FAQ", "CONFIGURATION", "FAQ"
                )

                val intent = Intent(requireContext(), WebActivity::class.java)
                intent.putExtra(Constant.WEB_SCREEN, Constant.FAQ_SCREEN)
                startActivity(intent)
            }

            R.id.btnContactUs -> {
                (requireActivity() as BaseActivity).logEventApp(
                    "Native", "イベント",
                    "CONFIGURATION", "お問い合わせ", "CONFIGURATION", "CONTACT_US"
                )

                val intent = Intent(requireContext(), WebActivity::class.java)
                intent.putExtra(Constant.WEB_SCREEN, Constant.CONTACT_SCREEN)
                startActivity(intent)
            }

            R.id.btnTerm -> {
                (requireActivity() as BaseActivity).logEventApp(
                    "Native", "イベント",
                    "CONFIGURATION", "利用規約", "CONFIGURATION", "TERMS_OF_SERVICE"
                )

                val intent = Intent(requireContext(), WebActivity::class.java)
                intent.putExtra(Constant.WEB_SCREEN, Constant.TERM_SCREEN)
                startActivity(intent)
            }

            R.id.btnAgreement -> {
                (requireActivity() as BaseActivity).logEventApp(
                    "Native", "イベント",
                    "CONFIGURATION", "会員規約", "CONFIGURATION", "MEMBER_AGREEMENT"
                )

                val intent = Intent(requireContext(), WebActivity::class.java)
                // MEMBER_AGREEMENT is passed as it is, without the _SCREEN suffix the other page
                // constants carry.
                intent.putExtra(Constant.WEB_SCREEN, Constant.MEMBER_AGREEMENT)
                startActivity(intent)
            }

            R.id.btnPolicy -> {
                (requireActivity() as BaseActivity).logEventApp(
                    "Native", "イベント",
                    "CONFIGURATION", "プライバシーポリシー", "CONFIGURATION", "PRIVACYPOLICY"
                )

                val intent = Intent(requireContext(), WebActivity::class.java)
                // Started with plain startActivity, so unlike the language row no result comes
                // back to any activity.
                intent.putExtra(Constant.WEB_SCREEN, Constant.POLICY_SCREEN)
                startActivity(intent)
            }

        }
    }
}
