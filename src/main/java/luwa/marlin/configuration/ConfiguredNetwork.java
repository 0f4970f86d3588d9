package luwa.marlin.configuration;

import java.util.Locale;
import java.util.Optional;

import luwa.marlin.component.Component;

/**
 * Host and port a service listens on, read from the environment under the component's name, e.g.
 * WATERLEVEL_HOST and WATERLEVEL_PORT.
 */
public final class ConfiguredNetwork {

  private final String host;
  private final int port;

  private ConfiguredNetwork(final String host, final int port) {
    this.host = host;
    this.port = port;
  }

  /**
   * Throws IllegalStateException if either variable is unset, and NumberFormatException if the
   * port is not an int.
   */
  public static ConfiguredNetwork forService(final Component component) {
    // Locale.ROOT keeps the variable name independent of the default locale.
    final String prefix = component.name().toUpperCase(Locale.ROOT);
    return new ConfiguredNetwork(required(prefix + "_HOST"),
      Integer.parseInt(required(prefix + "_PORT")));
  }

  private static String required(final String name) {
    return Optional.ofNullable(System.getenv(name))
      .orElseThrow(() -> new IllegalStateException("Environment variable " + name + " is not set."));
  }

  public String host() {
    return host;
  }

  public int port() {
    return port;
  }

}
