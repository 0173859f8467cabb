package com.welrovio.cloakme.domain

/** An app of the config's "AllowedGames" or "BlockedApps" lists, by its package name (appId). */
data class App(val name: String = "", val appId: String = "")
