/*
 * Turns POST /import into a start request on the shared processor. It answers at once whether the
 * run was accepted, without waiting for the run to finish.
 */
package luwa.marlin.waterlevel.http.handler;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;

import luwa.marlin.waterlevel.engine.generic.Processor;

public class ImportHandler implements HttpHandler {

  private final Processor importProcess;

  public ImportHandler(final Processor importProcess) {
    this.importProcess = importProcess;
  }

  @Override
  public void handleRequest(final HttpServerExchange exchange) throws Exception {
    final boolean success = importProcess.start();
    if (success) {
      exchange.setStatusCode(200);
      exchange.getResponseSender().send("SUCCESS: Import started.");
    } else {
      exchange.setStatusCode(503);
      exchange.getResponseSender().send("OVERLOAD: Import already in progress, try again later.");
    }
  }

}
