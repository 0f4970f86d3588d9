/*
 * Builds the health JSON from a status and a string map: the status goes in by its enum name, good
 * or bad, and the map becomes the nested details object.
 */
package luwa.marlin.web.health;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The overall health of a service as JSON.
 */
public final class Healthcheck {

  public enum Status {
    good, bad
  }

  private Healthcheck() {}

  /**
   * E.g. {"status":"good","details":{"booted_at":"..."}}.
   */
  public static String overallHealthAs(final Status status, final Map<String, String> details) {
    final JsonObject health = new JsonObject();
    health.addProperty("status", status.name());
    health.add("details", new Gson().toJsonTree(details));
    return health.toString();
  }

}
