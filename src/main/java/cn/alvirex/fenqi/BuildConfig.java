package cn.alvirex.fenqi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
