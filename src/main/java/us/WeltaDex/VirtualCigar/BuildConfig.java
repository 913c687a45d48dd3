package us.WeltaDex.VirtualCigar;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
