package com.welrovio.common;

public final class BuildConfig {}
