package luwa.marlin.database;

/**
 * The HVZ database, configured by HVZ_DB_URL, HVZ_DB_USER and HVZ_DB_PASSWORD.
 */
public final class HVZDatenbank extends Datenbank {

  private HVZDatenbank() {
    super("HVZ_DB");
  }

  /**
   * Throws IllegalStateException here if any HVZ_DB variable is unset.
   */
  public static HVZDatenbank fromSystemEnvironment() {
    return new HVZDatenbank();
  }

}
