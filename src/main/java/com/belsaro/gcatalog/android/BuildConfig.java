package com.belsaro.gcatalog.android;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
