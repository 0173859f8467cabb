package com.welrovio.common.presentation

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.welrovio.cloakme.R
import unnamed.DialogClickListener

/**
 * The screen CustomActivityOnCrash opens after an uncaught exception (the error activity that
 * JApplication configures): it restarts the app from its restart activity when the configuration
 * has one, or closes it.
 */
class CrashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened without a crash's configuration (not by CustomActivityOnCrash): nothing to show.
        val config = CustomActivityOnCrash.getConfigFromIntent(intent)
        if (config == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_crash)

        val restartButton = findViewById<Button>(R.id.crash_restart)
        // Restart is offered only when it is enabled and a restart activity is set. Otherwise only
        // the close button remains.
        if (config.isShowRestartButton && config.restartActivityClass != null) {
            restartButton.setOnClickListener { CustomActivityOnCrash.restartApplication(this, config) }
        } else {
            restartButton.visibility = View.GONE
        }
        findViewById<Button>(R.id.crash_close).setOnClickListener(DialogClickListener(this, config, 2))
    }
}
