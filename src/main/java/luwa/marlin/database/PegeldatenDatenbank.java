package luwa.marlin.database;

/**
 * The Pegeldaten database, configured by PEGELDATEN_DB_URL, PEGELDATEN_DB_USER and
 * PEGELDATEN_DB_PASSWORD.
 */
public final class PegeldatenDatenbank extends Datenbank {

  private PegeldatenDatenbank() {
    super("PEGELDATEN_DB");
  }

  /**
   * Throws IllegalStateException here if any PEGELDATEN_DB variable is unset.
   */
  public static PegeldatenDatenbank fromSystemEnvironment() {
    return new PegeldatenDatenbank();
  }

}
