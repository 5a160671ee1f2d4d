package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Executor;
import org.junit.Test;

public class TaskTest {
  /** Runs each command inline, counting calls and flagging when a command is running inside it. */
  private static final class RecordingExecutor implements Executor {
    int executed;
    boolean running;
    @Override
    public void execute(Runnable command) {
      executed++;
      running = true;
      try {
        command.run();
      } finally {
        running = false;
      }
    }
  }

  /** Listener recording how often it ran, whether inside its executor, and with which task. */
  private static final class Recorder implements a {
    final RecordingExecutor executor = new RecordingExecutor();
    int calls;
    boolean ranOnExecutor = true;
    b seen;
    @Override
    public void a(b task) {
      calls++;
      ranOnExecutor &= executor.running;
      seen = task;
    }
    void assertRanOnceOnExecutorWith(b task) {
      assertEquals(1, calls);
      assertEquals(1, executor.executed);
      assertTrue(ranOnExecutor);
      assertSame(task, seen);
    }
  }

  private static Recorder listen(c source) {
    Recorder recorder = new Recorder();
    source.a().a(recorder.executor, recorder);
    return recorder;
  }

  @Test
  public void completionNotifiesListenerOnItsExecutor() {
    c succeeding = new c();
    Recorder onResult = listen(succeeding);
    assertEquals(0, onResult.calls);
    succeeding.a("result");
    onResult.assertRanOnceOnExecutorWith(succeeding.a());
    assertTrue(succeeding.a().a());
    assertNull(succeeding.a().b());

    c failing = new c();
    Recorder onFailure = listen(failing);
    Exception failure = new RuntimeException("boom");
    failing.a(failure);
    onFailure.assertRanOnceOnExecutorWith(failing.a());
    assertFalse(failing.a().a());
    assertSame(failure, failing.a().b());
  }

  @Test
  public void listenerAddedAfterCompletionRunsOnceOnItsExecutor() {
    c source = new c();
    source.a("result");
    Recorder first = listen(source);
    first.assertRanOnceOnExecutorWith(source.a());
    listen(source).assertRanOnceOnExecutorWith(source.a());
    first.assertRanOnceOnExecutorWith(source.a());
  }

  @Test
  public void secondCompletionIsRefused() {
    c source = new c();
    Recorder recorder = listen(source);
    source.a("first");
    assertEquals("Task is already complete",
        assertThrows(IllegalStateException.class, () -> source.a("second")).getMessage());
    assertEquals("Task is already complete",
        assertThrows(IllegalStateException.class, () -> source.a(new Exception("late"))).getMessage());
    assertFalse(source.b(new Exception("late")));
    assertTrue(source.a().a());
    assertNull(source.a().b());
    recorder.assertRanOnceOnExecutorWith(source.a());
  }

  @Test
  public void nullExceptionIsRefused() {
    c source = new c();
    assertEquals("Exception must not be null",
        assertThrows(NullPointerException.class, () -> source.a((Exception) null)).getMessage());
    assertEquals("Exception must not be null",
        assertThrows(NullPointerException.class, () -> source.b(null)).getMessage());
    assertFalse(source.a().a());
    source.a("still completable");
    assertTrue(source.a().a());
  }
}
