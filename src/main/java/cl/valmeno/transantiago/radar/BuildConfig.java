package cl.valmeno.transantiago.radar;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
