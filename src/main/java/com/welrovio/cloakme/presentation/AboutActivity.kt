/*
 * Shows the app's about screen with an up arrow in the toolbar, and passes pause and resume to
 * IronSource.
 */
package com.welrovio.cloakme.presentation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ironsource.mediationsdk.IronSource
import com.welrovio.cloakme.R
import unnamed.ActivityAboutBinding

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The about_app format gets four arguments: the app name twice, then the literal as the
        // last one.
        binding.aboutTxt.text = String.format(
            getString(R.string.about_app),
            getString(R.string.app_name),
            getString(R.string.app_name),
            "rIvEr"
        )
    }

    override fun onPause() {
        IronSource.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
}
