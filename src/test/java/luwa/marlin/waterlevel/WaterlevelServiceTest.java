/*
 * Boots the waterlevel service once through Main, then drives its /health and /import endpoints
 * over HTTP in a fixed order, seeding and checking the HVZ and Pegeldaten databases over plain
 * JDBC connections built from the same environment variables. The tests share state: rows inserted
 * in one test stay for the next, so test 5 relies on the status_haupt rows present after the
 * earlier runs. importAndWait tells that a run ended by a change in last_run_end.
 */
package luwa.marlin.waterlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import luwa.marlin.waterlevel.etl.FromHVZDatabase;

/**
 * Starts the service through Main with the stand-in settings that Surefire sets (pom.xml) and
 * drives it over HTTP, putting rows into its in-memory databases.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WaterlevelServiceTest {

  private static final HttpClient client = HttpClient.newHttpClient();
  /**
   * The port comes from WATERLEVEL_PORT, the variable ConfiguredNetwork reads for
   * Component.waterlevel, while the host is fixed to the loopback address.
   */
  private static final String service =
    "http://127.0.0.1:" + System.getenv("WATERLEVEL_PORT");

  @BeforeAll
  static void start() throws Exception {
    // Runs once for the whole class, so Main must return after starting and the service stays up
    // for every ordered test.
    Main.main(new String[0]);
  }

  @Test
  @Order(1)
  void healthIsGoodBeforeAnyRunAndWithoutUserRow() throws Exception {
    final HttpResponse<String> response = healthResponse();
    assertEquals(200, response.statusCode());
    assertEquals("application/json; charset=utf-8",
      response.headers().firstValue("Content-Type").orElse(""));
    final JsonObject health = JsonParser.parseString(response.body()).getAsJsonObject();
    assertEquals("good", health.get("status").getAsString());
    final JsonObject details = health.getAsJsonObject("details");
    // user_users holds no row yet, so the expiry date is reported as "not found"; last_run_end is
    // absent because PeriodicalRuns adds run details only once a run has finished.
    assertEquals("not found", details.get("hvz_db_user_expiry_date").getAsString());
    assertTrue(details.has("booted_at"));
    assertFalse(details.has("last_run_end"));
  }

  @Test
  @Order(2)
  void importReplacesStatusRowsWithInvalidPeriodsOfImportedStations() throws Exception {
    // Expected outcome traced in the asserts: for station 100 the haupt (a) and sr_id (c) periods
    // land in status_haupt and redundanz (b) in status_redundanz, while station 200 and mk_par 2
    // rows do not appear and the old row 999 is gone.
    execute("PEGELDATEN_DB", "insert into station_imports values (100, 1), (200, 0)",
      "insert into dasa_logger values (100, 11, 12), (200, 21, 22)",
      "insert into status_haupt values (999, 7, null, null, 'alt', null, 'alt')");
    execute("HVZ_DB", "insert into his_komponente values (1, 100, 0, null, 1), "
      + "(2, 100, 1, null, 3), (3, 0, 0, 11, 330), (4, 200, 0, null, 1), (5, 100, 0, null, 2)",
      "insert into his_komponente_ungueltig values "
      + "(1, date '2026-01-01', date '2026-01-02', 'haupt', 'a', date '2026-01-03'), "
      + "(2, date '2026-02-01', null, 'redundanz', 'b', null), "
      + "(3, date '2026-03-01', null, 'sr_id', 'c', null), "
      + "(4, date '2026-04-01', null, 'station 200', 'd', null), "
      + "(5, date '2026-05-01', null, 'mk_par 2', 'e', null)");

    final JsonObject details = importAndWait().getAsJsonObject("details");

    assertEquals("import successfully done.", details.get("last_run_details").getAsString());
    // Null bis and wann come out empty, which gives the two trailing spaces in rows such as "100
    // sr_id c 03-01  ".
    final String columns = "select messtellen_nr || ' ' || hinweis || ' ' || wer || ' ' || "
      + "to_char(von, 'MM-DD') || ' ' || to_char(bis, 'MM-DD') || ' ' || to_char(wann, 'MM-DD') "
      + "from ";
    assertEquals(List.of("100 haupt a 01-01 01-02 01-03", "100 sr_id c 03-01  "),
      rows(columns + "status_haupt order by hinweis"));
    assertEquals(List.of("100 redundanz b 02-01  "),
      rows(columns + "status_redundanz"));
  }

  @Test
  @Order(3)
  void passwordExpiringWithinThreeDaysMakesHealthBad() throws Exception {
    // An expiry thirty days ahead keeps the status good but replaces "not found" with the date.
    execute("HVZ_DB", "insert into user_users values ('MESSDATEN_DBL', current_date + 30)");
    JsonObject health = health();
    assertEquals("good", health.get("status").getAsString());
    assertFalse("not found".equals(
      health.getAsJsonObject("details").get("hvz_db_user_expiry_date").getAsString()));

    // One day ahead falls within the three-day limit, so the status turns bad.
    execute("HVZ_DB", "update user_users set expiry_date = current_date + 1");
    assertEquals("bad", health().get("status").getAsString());
    // Removing the row keeps later health checks from turning bad for this reason.
    execute("HVZ_DB", "delete from user_users");
  }

  @Test
  @Order(4)
  void failedImportMakesHealthBadWithTheExceptionText() throws Exception {
    // Without this table the import must fail, which yields a finished but unsuccessful run.
    execute("PEGELDATEN_DB", "drop table status_redundanz");

    final JsonObject health = importAndWait();

    // The schema is restored before asserting, so a failing assertion does not leave later tests
    // without the table.
    execute("PEGELDATEN_DB", "runscript from 'stubs/pegeldaten.sql'");
    assertEquals("bad", health.get("status").getAsString());
    final JsonObject details = health.getAsJsonObject("details");
    assertEquals("false", details.get("last_run_success").getAsString());
    // The details start with the exception's simple class name followed by its message.
    assertTrue(details.get("last_run_details").getAsString()
      .startsWith("JdbcSQLSyntaxErrorException: Table \"STATUS_REDUNDANZ\" not found"));
  }

  /**
   * The pool rolls back on close, but a plain connection shows what the import leaves on it.
   */
  @Test
  @Order(5)
  void importFailingAfterTheDeletesRollsBackAndTurnsAutoCommitOnAgain() throws Exception {
    // Row b has a null bis, so its insert fails after the status tables have already been cleared.
    execute("PEGELDATEN_DB", "alter table status_redundanz alter column bis set not null");
    try (Connection source = connect("HVZ_DB"); Connection target = connect("PEGELDATEN_DB")) {
      // Calls the import directly on plain connections, bypassing the pool that would roll back on
      // close.
      assertThrows(SQLException.class, () -> FromHVZDatabase.importMetadata(source, target));
      assertTrue(target.getAutoCommit());
      final ResultSet count =
        target.createStatement().executeQuery("select count(*) from status_haupt");
      count.next();
      // Two rows still present show that the deletes were rolled back.
      assertEquals(2, count.getInt(1));
    }
    // Undoes the constraint so the schema matches the script again.
    execute("PEGELDATEN_DB", "alter table status_redundanz alter column bis set null");
  }

  private static HttpResponse<String> healthResponse() throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(service + "/health")).build(),
      HttpResponse.BodyHandlers.ofString());
  }

  private static JsonObject health() throws Exception {
    return JsonParser.parseString(healthResponse().body()).getAsJsonObject();
  }

  /**
   * Starts an import over HTTP and gives the health once that run has ended.
   */
  private static JsonObject importAndWait() throws Exception {
    // Before the first run last_run_end is missing and String.valueOf turns the null into "null",
    // so the comparison below still works.
    final String before = String.valueOf(health().getAsJsonObject("details").get("last_run_end"));
    final HttpResponse<String> response = client.send(
      HttpRequest.newBuilder(URI.create(service + "/import"))
        .POST(HttpRequest.BodyPublishers.noBody()).build(),
      HttpResponse.BodyHandlers.ofString());
    assertEquals(200, response.statusCode());
    assertEquals("SUCCESS: Import started.", response.body());
    // Polls up to 100 times at 100 ms, about ten seconds, before giving up.
    for (int tries = 0; tries < 100; tries++) {
      final JsonObject health = health();
      if (!before.equals(String.valueOf(health.getAsJsonObject("details").get("last_run_end")))) {
        return health;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("The import did not end.");
  }

  private static Connection connect(final String database) throws Exception {
    return DriverManager.getConnection(System.getenv(database + "_URL"),
      System.getenv(database + "_USER"), System.getenv(database + "_PASSWORD"));
  }

  private static void execute(final String database, final String... statements)
    throws Exception {
    try (Connection connection = connect(database);
         Statement statement = connection.createStatement()) {
      // All statements run in order on one auto-commit connection, so each is committed before the
      // service reads.
      for (final String sql : statements) {
        statement.execute(sql);
      }
    }
  }

  private static List<String> rows(final String query) throws Exception {
    final List<String> rows = new ArrayList<>();
    try (Connection connection = connect("PEGELDATEN_DB");
         ResultSet result = connection.createStatement().executeQuery(query)) {
      while (result.next()) {
        rows.add(result.getString(1));
      }
    }
    return rows;
  }

}
