/*
 * Answers health checks with a JSON status built from two checks: the last import's outcome and
 * the expiry date of the hvz database user's password. The status starts good, the import check
 * sets it, and the password check can then only lower it to bad. Both checks add entries to a
 * details map that is sent with the status.
 */
package luwa.marlin.waterlevel.http.handler;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.waterlevel.engine.generic.Processor;
import luwa.marlin.waterlevel.engine.generic.Processor.ProcessResult;
import luwa.marlin.waterlevel.hvz.PasswordExpiration;
import luwa.marlin.web.health.Healthcheck;
import luwa.marlin.web.health.Healthcheck.Status;
import luwa.marlin.web.health.PeriodicalRuns;
import luwa.marlin.web.health.periodic.BootTimeAware;
import luwa.marlin.web.health.periodic.LastRunResult;

public class HealthHandler extends BootTimeAware implements HttpHandler {

  private final Processor importProcess;
  private final PasswordExpiration passwordExpiration;

  public HealthHandler(final Processor importProcess, final PasswordExpiration passwordExpiration) {
    this.importProcess = importProcess;
    this.passwordExpiration = passwordExpiration;
  }

  @Override
  public void handleRequest(final HttpServerExchange exchange) throws Exception {
    Status currentStatus = Status.good;
    final Map<String, String> details = new HashMap<>();

    // Order matters: determineLastRun replaces the status instead of combining it, so running it
    // second would drop a bad password result.
    currentStatus = determineLastRun(currentStatus, details);
    currentStatus = determinePassword(currentStatus, details);

    exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/json; charset=utf-8");
    exchange.getResponseSender().send(Healthcheck.overallHealthAs(currentStatus, details));
  }

  private Status determinePassword(final Status currentStatus, final Map<String, String> details)
    throws Exception {
    Status result = currentStatus;
    final Optional<LocalDateTime> passwordExpirationDate = passwordExpiration.asDateTime();
    details.put("hvz_db_user_expiry_date",
      passwordExpirationDate.map(String::valueOf).orElse("not found"));
    // A missing date only records "not found" and leaves the status as it is.
    if (passwordExpirationDate.isPresent()) {
      // The date must lie more than three days ahead. Example: a password that expires in two
      // days, or has already expired, makes the status bad even after a successful import.
      final boolean validForLongEnough = passwordExpirationDate
        .filter(date -> date.isAfter(LocalDateTime.now().plusDays(3))).isPresent();
      if (!validForLongEnough) {
        result = Status.bad;
      }
    }
    return result;
  }

  private Status determineLastRun(final Status currentStatus, final Map<String, String> details) {
    Status result = currentStatus;
    final Optional<ProcessResult> lastResult = importProcess.lastResult();
    // No finished run since start-up counts as good; otherwise the latest run's success flag
    // decides.
    result = lastResult
      .map(last -> last.success ? Status.good : Status.bad)
      .orElse(Status.good);
    PeriodicalRuns.expressInDetail(lastResult.map(this::toLastRunResult), bootedAt(), details);
    return result;
  }

  public LastRunResult toLastRunResult(final ProcessResult lastResult) {
    return PeriodicalRuns.lastRunResultFor(lastResult.success, lastResult.end, lastResult.details);
  }

}
