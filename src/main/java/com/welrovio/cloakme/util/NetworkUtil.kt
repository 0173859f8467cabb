package com.welrovio.cloakme.util

/**
 * Empty holder.
 */
object NetworkUtil {}
