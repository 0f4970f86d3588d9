package luwa.marlin.configuration.stammdaten;

import java.util.Optional;

/**
 * Reads the Stammdaten from the environment. Never throws, since it is read in a static
 * initialiser that runs on the import's worker thread.
 */
public final class StammdatenKonfiguration {

  /**
   * The view that stubs/pegeldaten.sql creates.
   */
  private static final String DEFAULT_DASA_VIEW = "dasa_stationen";

  private StammdatenKonfiguration() {}

  /**
   * Only an unset variable falls back to the default; an empty value is kept as the view name.
   */
  public static Stammdaten stammdaten() {
    return new Stammdaten(
      Optional.ofNullable(System.getenv("STAMMDATEN_DASA_VIEW")).orElse(DEFAULT_DASA_VIEW));
  }

}
