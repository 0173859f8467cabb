package com.welrovio.openssh;

public final class R {
    private R() {}

  public static final class id {
    private id() {}
  }

  public static final class layout {
    private layout() {}
  }

  public static final class raw {
    private raw() {}
  }

  public static final class string {
    private string() {}
  }
}
