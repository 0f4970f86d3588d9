/*
 * Copies downtime records for the imported stations from the hvz database into the pegeldaten
 * tables status_haupt and status_redundanz. importMetadata reads the station list from the target.
 * For each station it looks up the main or redundant logger number in the configured view, selects
 * the matching his_komponente_ungueltig rows from the source, and batches inserts. The main pass
 * and then the redundant pass each empty their table and write their batch, all in one target
 * transaction.
 */
package luwa.marlin.waterlevel.etl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import luwa.marlin.configuration.stammdaten.Stammdaten;
import luwa.marlin.configuration.stammdaten.StammdatenKonfiguration;

public final class FromHVZDatabase {

  /**
   * This is loaded once when the class initialises; only its view name is used here, to build the
   * two logger lookups.
   */
  private static final Stammdaten stammdaten = StammdatenKonfiguration.stammdaten();

  private FromHVZDatabase() {}

  public static void importMetadata(final Connection source, final Connection target)
    throws SQLException {
    // Extrahier
    final PreparedStatement mainSystemStates = source.prepareStatement("select u.von, u.bis, "
      + "u.hinweis, u.wer, u.wann from his_komponente_ungueltig u left outer join "
      + "his_komponente k on u.mr_id=k.mr_id where ((k.mk_mst = ? and k.mk_ro_2=0) or "
      + "(k.sr_id=?)) and k.mk_par in (1, 3, 330)");
    // This matches the main query except for mk_ro_2=1. The first parameter is the station number
    // and the second the logger number from the view, so a row matches by station and flag, or by
    // logger alone.
    final PreparedStatement redundantSystemStates =
      source.prepareStatement("select u.von, u.bis, u.hinweis, u.wer, u.wann from "
        + "his_komponente_ungueltig u left outer join his_komponente k on u.mr_id=k.mr_id "
        + "where ((k.mk_mst = ? and k.mk_ro_2=1) or (k.sr_id=?)) and k.mk_par in (1, 3, 330)");
    // The haupt column is read under the label dasa_nr, so loadAndInsert reads either lookup the
    // same way.
    final PreparedStatement mainSystem = target.prepareStatement(
      "select haupt as dasa_nr from " + stammdaten.dasaView() + " where messtellen_nr=?");
    final PreparedStatement redundantSystem = target.prepareStatement(
      "select redundanz as dasa_nr from " + stammdaten.dasaView() + " where messtellen_nr=?");
    // Transformiere und lade
    final PreparedStatement deleteOldMainSystemStates =
      target.prepareStatement("delete from status_haupt");
    final PreparedStatement deleteOldRedundantSystemStates =
      target.prepareStatement("delete from status_redundanz");
    // The id comes from status_haupt_seq, and the six parameters are station, von, bis, wer, wann
    // and hinweis in that order, as loadAndInsert sets them.
    final PreparedStatement insertMainSystemStates =
      target.prepareStatement("insert into status_haupt (id, messtellen_nr, von, bis, wer, wann, "
        + "hinweis) select status_haupt_seq.nextval, ?, ?, ?, ?, ?, ? from dual");
    final PreparedStatement insertRedundantSystemStates =
      target.prepareStatement("insert into status_redundanz (id, messtellen_nr, von, "
        + "bis, wer, wann, hinweis) select status_redundanz_seq.nextval, ?, ?, ?, ?, ?, ? "
        + "from dual");
    // Auto-commit is off, so the deletes and inserts become visible only together at the commit
    // below; on an exception they are rolled back, and auto-commit is on again either way.
    target.setAutoCommit(false);
    try {
      // Only stations flagged with hvzdb=1 are imported; the tables are emptied once per station,
      // so an empty list changes nothing.
      final List<Integer> stations = stations(target);
      for (final Integer station : stations) {
        loadAndInsert(station, mainSystemStates, mainSystem, insertMainSystemStates,
          deleteOldMainSystemStates);
      }
      // Until this call the inserts sit unexecuted in the batch, so the per-station deletes in the
      // loop remove only rows from earlier imports, never rows of this run.
      insertMainSystemStates.executeBatch();
      for (final Integer station : stations) {
        loadAndInsert(station, redundantSystemStates, redundantSystem, insertRedundantSystemStates,
          deleteOldRedundantSystemStates);
      }
      insertRedundantSystemStates.executeBatch();
      target.commit();
    } catch (final Exception exception) {
      target.rollback();
      throw exception;
    } finally {
      target.setAutoCommit(true);
    }
  }

  /**
   * Returns station numbers in query order; getInt reads a null messtellen_nr as 0.
   */
  private static List<Integer> stations(final Connection connection) throws SQLException {
    final PreparedStatement stationSelect =
      connection.prepareStatement("select messtellen_nr from station_imports where hvzdb=1");
    ResultSet rs = stationSelect.executeQuery();
    List<Integer> stations = new ArrayList<>();
    while (rs.next()) {
      stations.add(rs.getInt("messtellen_nr"));
    }
    rs.close();
    stationSelect.close();
    return stations;
  }

  /**
   * Adds one station's state rows to the insert batch without executing it. The delete clears the
   * whole target table, not just this station.
   */
  private static void loadAndInsert(final int station, final PreparedStatement load,
    final PreparedStatement dasa, final PreparedStatement insert, final PreparedStatement delete)
    throws SQLException {
    delete.execute();
    // This stays -1 when the view has no row for the station, so the load then matches by station
    // number and flag only, unless a source row has sr_id -1. Example: station 4711 with no view
    // row gives the parameters (4711, -1).
    int dataLogger = -1;
    dasa.setInt(1, station);
    ResultSet rs = dasa.executeQuery();
    try {
      if (rs.next()) {
        dataLogger = rs.getInt("dasa_nr");
      }
    } finally {
      rs.close();
    }
    load.setInt(1, station);
    load.setInt(2, dataLogger);
    rs = load.executeQuery();
    try {
      while (rs.next()) {
        insert.setInt(1, station);
        insert.setTimestamp(2, rs.getTimestamp("von"));
        insert.setTimestamp(3, rs.getTimestamp("bis"));
        insert.setString(4, rs.getString("wer"));
        insert.setTimestamp(5, rs.getTimestamp("wann"));
        insert.setString(6, rs.getString("hinweis"));
        insert.addBatch();
      }
    } finally {
      rs.close();
    }
  }

}
