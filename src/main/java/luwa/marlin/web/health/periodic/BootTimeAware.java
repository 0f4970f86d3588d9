package luwa.marlin.web.health.periodic;

import java.time.ZonedDateTime;

/**
 * Remembers when it was made, which for a handler made at the start is the service's boot time.
 */
public abstract class BootTimeAware {

  /**
   * Taken once in the default time zone; every later call returns this same value.
   */
  private final ZonedDateTime bootedAt = ZonedDateTime.now();

  public ZonedDateTime bootedAt() {
    return bootedAt;
  }

}
