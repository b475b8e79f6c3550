/*
 * Lets a logged-in user switch the stored country card between Taiwan and Japan. initView checks
 * the stored card's radio button. Only when a token is present does it attach this activity as the
 * checked listener; without one the buttons get alpha_ colours and are made unclickable. An online
 * checked change logs an event and goes through changeLocation, which sends the change request
 * when a token exists. On a 200 response the new card is saved and MainActivity is started in
 * place of this screen, while offline changes and failed requests show a toast and put the stored
 * card back in the group.
 */
package com.norvania.app.feature.change_card

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast

import com.google.gson.JsonObject
import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.feature.main.MainActivity
import com.norvania.app.model.UserInfor
import com.norvania.app.service.ApiUtils
import com.norvania.app.util.Constant
import com.norvania.app.util.Pref
import com.norvania.app.util.Util

import kotlinx.android.synthetic.main.activity_change_card.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeCardActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_card)

        logScreenApp("Native", "画面表示完了", "CHANGE_COUNTRY")
        initView()
    }

    private fun initView() {
        // Any stored value other than the two constants falls back to Taiwan, the same as the
        // TAIWAN case.
        val currentCard = Pref.getCurrentCard(this)
        if (currentCard == Constant.TAIWAN) {
            rbTaiwan.isChecked = true
        } else if (currentCard == Constant.JAPAN) {
            rbJapan.isChecked = true
        } else {
            rbTaiwan.isChecked = true
        }

        // Changing the country is only allowed for logged-in users
        if (Pref.getToken(this).isNotEmpty()) {
            tv_error_changecard.visibility = View.GONE
            rgChangeCard.isEnabled = true
            refreshChangeCountryButton(
                ContextCompat.getColor(this, R.color.colorRadio),
                ContextCompat.getColor(this, R.color.colorAccent)
            )
            // The listener is attached only after the stored card is checked above, so the initial
            // selection never reaches onCheckedChanged and sends no request.
            rgChangeCard.setOnCheckedChangeListener(this)
        } else {
            tv_error_changecard.visibility = View.VISIBLE
            // Without a token, clickability is turned off and no checked listener is attached, so
            // nothing on this screen can start a change.
            rbTaiwan.isClickable = false
            rbJapan.isClickable = false
            refreshChangeCountryButton(
                ContextCompat.getColor(this, R.color.alpha_colorRadio),
                ContextCompat.getColor(this, R.color.alpha_colorAccent)
            )
        }

        btnBack.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Builds one tint list for both buttons: the first state set matches any unchecked state and
     * the second matches checked, so colorUncheck tints the unselected button and colorChecked the
     * selected one.
     */
    private fun refreshChangeCountryButton(colorUncheck: Int, colorChecked: Int) {
        val colorStates = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            ), intArrayOf(colorUncheck, colorChecked)
        )
        rbTaiwan.buttonTintList = colorStates
        rbJapan.buttonTintList = colorStates
    }

    /**
     * Runs for each checked change while the listener is attached; a checkedId that is neither
     * button is ignored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (isNetworkAvailable()) {
            when (checkedId) {
                R.id.rbTaiwan -> {
                    logEventApp(
                        "Native",
                        "イベント",
                        "CHANGE_COUNTRY",
                        "台湾",
                        "CHANGE_COUNTRY",
                        "TWN"
                    )
                    changeLocation(Constant.TAIWAN)
                }
                R.id.rbJapan -> {
                    logEventApp(
                        "Native",
                        "イベント",
                        "CHANGE_COUNTRY",
                        "日本",
                        "CHANGE_COUNTRY",
                        "JPN"
                    )
                    changeLocation(Constant.JAPAN)
                }
                else -> {
                    // Do nothing
                }
            }

        } else {
            Toast.makeText(this, resources.getString(R.string.content_offline), Toast.LENGTH_LONG)
                .show()

            // Restore the selection of the current card
            if (Pref.getCurrentCard(this) == Constant.TAIWAN) {
                rbJapan.isChecked = false
                rbTaiwan.isChecked = true
            } else {
                rbTaiwan.isChecked = false
                rbJapan.isChecked = true
            }
        }

    }

    /**
     * With a token, the stored card changes only after the server accepts it; without one, it is
     * saved locally at once and MainActivity is started.
     */
    private fun changeLocation(location: String) {
        if (Pref.getToken(this).isNotEmpty()) {
            changeLocationRequest(location)
        } else {
            Pref.saveCurrentCard(this, location)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Pref is updated only on a 200 response. A failure or other status leaves the stored card as
     * it was, says so and selects it again.
     */
    private fun changeLocationRequest(location: String) {
        // The request body carries the chosen location under LOCATION and the app id under K.
        val params = JsonObject()
        params.addProperty("LOCATION", location)
        params.addProperty("K", Util.VALUE_APP_ID)
        val call: Call<UserInfor> = ApiUtils.getApiService().getChangeLocationPost(params)
        call.enqueue(object : Callback<UserInfor> {
            override fun onResponse(call: Call<UserInfor>, response: Response<UserInfor>) {
                // isSuccessful is true for any 2xx code, but only 200 saves the card; for example,
                // a 204 falls through to showCardNotChanged and keeps the old card.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        Pref.saveCurrentCard(this@ChangeCardActivity, location)
                        startActivity(Intent(this@ChangeCardActivity, MainActivity::class.java))
                        // finish closes this screen so it does not stay on the back stack behind
                        // MainActivity.
                        finish()
                        return
                    }
                }
                showCardNotChanged()
            }

            // Network errors and exceptions raised while making the call end here, with the same
            // outcome as a non-200 response.
            override fun onFailure(call: Call<UserInfor>, t: Throwable) {
                showCardNotChanged()
            }
        })
    }

    private fun showCardNotChanged() {
        Toast.makeText(this, resources.getString(R.string.error_change_location), Toast.LENGTH_LONG)
            .show()
        // initView selects the stored card and sets the listener again, so this sends no request.
        rgChangeCard.setOnCheckedChangeListener(null)
        initView()
    }
}
