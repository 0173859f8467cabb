package com.welrovio.openssh;

public final class BuildConfig {}
