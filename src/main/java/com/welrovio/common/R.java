package com.welrovio.common;

public final class R {
    private R() {}

  public static final class id {
    private id() {}
  }

  public static final class layout {
    private layout() {}
  }

  public static final class mipmap {
    private mipmap() {}
  }

  public static final class string {
    private string() {}
  }

  public static final class style {
    private style() {}
  }
}
