/*
 * Checks that a Processor accepts a running job and one waiting start while the job blocks on a
 * latch, and refuses a third start; counting the latch down lets the job finish.
 */
package luwa.marlin.waterlevel.engine.generic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class ProcessorTest {

  @Test
  void oneRunRunsAndOneWaitsWhileAThirdStartIsRefused() throws Exception {
    final CountDownLatch release = new CountDownLatch(1);
    final Processor processor = new Processor(() -> {
      release.await();
      return "done";
    });

    assertTrue(processor.start());
    assertTrue(processor.start());
    assertFalse(processor.start());

    release.countDown();
  }

}
