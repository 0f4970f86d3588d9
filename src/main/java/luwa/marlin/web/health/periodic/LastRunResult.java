package luwa.marlin.web.health.periodic;

import java.time.ZonedDateTime;

/**
 * The outcome of the last finished run.
 */
public record LastRunResult(boolean success, ZonedDateTime end, String details) {
}
