package luwa.marlin.web.health;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.web.health.periodic.LastRunResult;

/**
 * Health details of a service that runs a job again and again.
 */
public final class PeriodicalRuns {

  private PeriodicalRuns() {}

  public static LastRunResult lastRunResultFor(final boolean success, final ZonedDateTime end,
    final String details) {
    return new LastRunResult(success, end, details);
  }

  /**
   * Puts the boot time and, once a run has finished, that run's end, success and details.
   */
  public static void expressInDetail(final Optional<LastRunResult> lastRun,
    final ZonedDateTime bootedAt, final Map<String, String> details) {
    // String.valueOf writes "null" for a null boot time instead of throwing.
    details.put("booted_at", String.valueOf(bootedAt));
    // Before the first finished run the last_run keys stay absent, which the service test checks
    // before any import.
    lastRun.ifPresent(run -> {
      details.put("last_run_end", String.valueOf(run.end()));
      details.put("last_run_success", String.valueOf(run.success()));
      details.put("last_run_details", run.details());
    });
  }

}
