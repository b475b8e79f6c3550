package com.norvania.app.feature.splash

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler

import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.feature.main.MainActivity
import com.norvania.app.util.AppIdInstallation
import com.norvania.app.util.Util

import java.util.Locale

/**
 * Launch screen. It records the app id, then hands over to MainActivity after two seconds.
 */
class SplashActivity : BaseActivity() {

    private val handler = Handler()
    private lateinit var locale: Locale
    private var recreated = false

    private val handlerCallback = Runnable {
        goToMain()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        recreated = savedInstanceState != null

        // Set first, because later screens read Util.VALUE_APP_ID, for example the settings
        // request body.
        Util.VALUE_APP_ID = AppIdInstallation.id(this)

        // The 2000 ms callback is removed in onStop, so leaving early never opens MainActivity
        // afterwards.
        handler.postDelayed(handlerCallback, 2000)

        logScreenApp(
            "Native", "画面表示完了", "SPLASH"
        )
    }

    override fun onStop() {
        // "ja_JP" gives "ja". Only "zh" and "ja" are kept, and every other prefix maps to
        // English (US). The length check keeps substring from throwing on shorter strings.
        if(Locale.getDefault().toString().length >= 2){
            setLanguage(Locale.getDefault().toString().substring(0, 2))
        }

        handler.removeCallbacks(handlerCallback)
        super.onStop()
    }

    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun setLanguage(language: String) {
        if (language == "zh") {
            locale = Locale("zh")
        } else if (language == "ja") {
            locale = Locale("ja")
        } else {
            locale = Locale("en", "US")
        }
        val configuration: Configuration = resources.configuration
        configuration.setLocale(locale)
        baseContext.createConfigurationContext(configuration)
        baseContext.resources.updateConfiguration(
            configuration,
            baseContext.resources.displayMetrics
        )
        // Recreated once when left early, so that it shows the language when it returns; not when
        // it has handed over, and not again from the recreated one, which would loop.
        if (!isFinishing && !recreated) recreate()
    }
}
