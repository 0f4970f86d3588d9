package luwa.marlin.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Optional;

import javax.sql.DataSource;

/**
 * A database's JDBC URL, user and password, read from the environment under one prefix, e.g.
 * HVZ_DB_URL, HVZ_DB_USER and HVZ_DB_PASSWORD.
 */
public class Datenbank {

  private final String url;
  private final String user;
  private final String password;

  /**
   * All three variables are read here, so a missing one throws IllegalStateException when the
   * object is made, before any pool exists.
   */
  protected Datenbank(final String prefix) {
    this.url = required(prefix + "_URL");
    this.user = required(prefix + "_USER");
    this.password = required(prefix + "_PASSWORD");
  }

  private static String required(final String name) {
    return Optional.ofNullable(System.getenv(name))
      .orElseThrow(() -> new IllegalStateException("Environment variable " + name + " is not set."));
  }

  /**
   * The pool connects when it is built, so wrong settings fail here.
   */
  public DataSource createAsDataSource() {
    final HikariConfig config = new HikariConfig();
    config.setJdbcUrl(url);
    config.setUsername(user);
    config.setPassword(password);
    // The caller owns this pool and has to close it to release its connections.
    return new HikariDataSource(config);
  }

}
