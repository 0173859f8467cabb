package com.welrovio.cloakme;

public final class BuildConfig {}
