package luwa.marlin.component;

/**
 * The services whose settings are read under their name, e.g. WATERLEVEL_PORT.
 */
public enum Component {
  /**
   * The name is upper-cased for the variable names, e.g. WATERLEVEL_PORT.
   */
  waterlevel
}
