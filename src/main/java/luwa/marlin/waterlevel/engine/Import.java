/*
 * Adapts the metadata copy to Processor's task interface. Each run opens one connection to the hvz
 * source and one to the pegeldaten target, copies the metadata, and closes both connections.
 */
package luwa.marlin.waterlevel.engine;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import luwa.marlin.waterlevel.engine.generic.Processor;
import luwa.marlin.waterlevel.etl.FromHVZDatabase;

public class Import implements Processor.ImportProcess {

  private DataSource hvz;
  private DataSource pegeldaten;

  public Import(final DataSource hvz, final DataSource pegeldaten) {
    this.hvz = hvz;
    this.pegeldaten = pegeldaten;
  }

  @Override
  public String perform() throws Exception {
    performImport();
    return "import successfully done.";
  }

  private void performImport() throws ClassNotFoundException, SQLException {
    // Both connections close even when the copy throws, and the exception then reaches Processor,
    // which records it as a failed run.
    try (final Connection source = hvz.getConnection();
         final Connection target = pegeldaten.getConnection()) {
      FromHVZDatabase.importMetadata(source, target);
    }
  }

}
