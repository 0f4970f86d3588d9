/*
 * Wires the waterlevel service together at start-up: both database settings come from the system
 * environment, one Processor runs the import over them, and the web server gets that Processor
 * plus a password check on the hvz source.
 */
package luwa.marlin.waterlevel;

import javax.sql.DataSource;

import luwa.marlin.component.Component;
import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.database.HVZDatenbank;
import luwa.marlin.database.PegeldatenDatenbank;
import luwa.marlin.waterlevel.engine.Import;
import luwa.marlin.waterlevel.engine.generic.Processor;
import luwa.marlin.waterlevel.http.WebServer;
import luwa.marlin.waterlevel.hvz.PasswordExpiration;

public final class Main {

  private Main() {}

  public static void main(final String[] arguments) throws Exception {
    final ConfiguredNetwork network = ConfiguredNetwork.forService(Component.waterlevel);

    final DataSource hvz = HVZDatenbank.fromSystemEnvironment().createAsDataSource();
    final DataSource pegeldaten = PegeldatenDatenbank.fromSystemEnvironment().createAsDataSource();

    final Processor importProcess = new Processor(new Import(hvz, pegeldaten));

    // One Processor serves both routes, so the health check reports on runs that POST /import
    // started.
    new WebServer().startFor(network, new PasswordExpiration(hvz), importProcess);
  }

}
