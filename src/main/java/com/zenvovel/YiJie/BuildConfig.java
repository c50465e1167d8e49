package com.zenvovel.YiJie;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
