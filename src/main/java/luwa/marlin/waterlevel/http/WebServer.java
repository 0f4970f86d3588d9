/*
 * Starts an Undertow HTTP server on the configured host and port with two routes. POST /import
 * asks the processor to start a run, and GET /health reports the last run and the hvz password
 * expiry.
 */
package luwa.marlin.waterlevel.http;

import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.server.RoutingHandler;
import io.undertow.util.Methods;

import java.sql.SQLException;

import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.waterlevel.engine.generic.Processor;
import luwa.marlin.waterlevel.http.handler.HealthHandler;
import luwa.marlin.waterlevel.http.handler.ImportHandler;
import luwa.marlin.waterlevel.hvz.PasswordExpiration;

public class WebServer {

  public void startFor(final ConfiguredNetwork network, final PasswordExpiration password,
    final Processor importProcess) throws SQLException {
    final RoutingHandler routes = Handlers.routing()
      .add(Methods.POST, "/import", new ImportHandler(importProcess))
      .add(Methods.GET, "/health", new HealthHandler(importProcess, password));
    // Two worker threads serve requests. The import itself runs on the processor's own thread, so
    // a long import does not hold up either of them.
    Undertow.builder().addHttpListener(network.port(), network.host()).setWorkerThreads(2)
      .setHandler(routes).build().start();

    System.out.printf("Server started and listening on %s:%d.\n", network.host(), network.port());
  }

}
