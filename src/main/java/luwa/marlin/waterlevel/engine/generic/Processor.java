/*
 * Runs an import task on one background thread and keeps the outcome of the latest finished run.
 * start hands the task to the worker unless a run is already waiting. The worker turns the task's
 * return value or exception into a ProcessResult, and lastResult lets request threads read that
 * record.
 */
package luwa.marlin.waterlevel.engine.generic;

import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Processor {

  /**
   * Only waiting runs count, not the running one. Example: when idle, the first start runs at once
   * with the queue at 0. A second start queues, making 1, and a third is refused.
   */
  private static final int MAXIMUM_QUEUE_LENGTH = 1;

  private final ImportProcess process;

  private final ThreadPoolExecutor processor;
  /**
   * The worker thread writes this and request threads read it, so volatile makes each new result
   * visible to them. It stays empty until the first run finishes.
   */
  private volatile Optional<ProcessResult> lastResult;

  @FunctionalInterface
  public interface ImportProcess {
    String perform() throws Exception;
  }

  public static class ProcessResult {
    public final ZonedDateTime end;
    public final boolean success;
    public final String details;

    private ProcessResult(final ZonedDateTime end, final boolean success, final String details) {
      this.end = end;
      this.success = success;
      this.details = details;
    }

    private static ProcessResult gotException(final Exception exception) {
      return new ProcessResult(ZonedDateTime.now(), false,
        exception.getClass().getSimpleName() + ": " + exception.getMessage());
    }

    private static ProcessResult hasSucceeded(final String details) {
      return new ProcessResult(ZonedDateTime.now(), true, details);
    }

  }

  public Processor(final ImportProcess process) {
    this.process = process;
    this.lastResult = Optional.empty();
    this.processor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
      new LinkedBlockingQueue<>()) {
      @Override
      protected void finalize() {
        this.shutdown();
      }
    };
  }

  public Optional<ProcessResult> lastResult() {
    return lastResult;
  }

  public boolean start() {
    // Locking on the executor makes the size check and the submit one step, so two concurrent
    // starts cannot both see an empty queue and both enqueue.
    synchronized (this.processor) {
      if (this.processor.getQueue().size() >= MAXIMUM_QUEUE_LENGTH) {
        return false;
      } else {
        final Runnable importProcess = () -> {
          try {
            final String details = this.process.perform();
            register(ProcessResult.hasSucceeded(details));
          } catch (final Exception exception) {
            // Any exception is kept as its simple class name and message; the task then ends
            // normally, so the worker thread stays available for later runs.
            register(ProcessResult.gotException(exception));
          }
        };

        this.processor.submit(importProcess);

        return true;
      }
    }
  }

  private void register(final ProcessResult result) {
    this.lastResult = Optional.of(result);
  }

}
