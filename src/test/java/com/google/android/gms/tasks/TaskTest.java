/*
 * Checks tasks and their listeners with an inline executor that records each call, so delivery,
 * the executor used and the task passed in can be asserted right after each completion or
 * addition. The tests cover listeners added before and after completion, refused second
 * completions and null exceptions.
 */
package com.google.android.gms.tasks;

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
      // True only while a command runs, so a listener called from any other path sees false.
      running = true;
      try {
        command.run();
      } finally {
        running = false;
      }
    }
  }

  /** Listener recording how often it ran, whether inside its executor, and with which task. */
  private static final class Recorder implements OnCompleteListener {
    final RecordingExecutor executor = new RecordingExecutor();
    int calls;
    /**
     * Starts true and is ANDed on each call, so a single call outside the executor's run leaves it
     * false for good.
     */
    boolean ranOnExecutor = true;
    Task seen;
    @Override
    public void onComplete(Task task) {
      calls++;
      ranOnExecutor &= executor.running;
      seen = task;
    }
    void assertRanOnceOnExecutorWith(Task task) {
      // Exactly one call and one execute: a listener run twice, or run directly without its
      // executor, fails here.
      assertEquals(1, calls);
      assertEquals(1, executor.executed);
      assertTrue(ranOnExecutor);
      assertSame(task, seen);
    }
  }

  private static Recorder listen(TaskCompletionSource source) {
    Recorder recorder = new Recorder();
    source.getTask().addOnCompleteListener(recorder.executor, recorder);
    return recorder;
  }

  @Test
  public void completionNotifiesListenerOnItsExecutor() {
    TaskCompletionSource succeeding = new TaskCompletionSource();
    Recorder onResult = listen(succeeding);
    assertEquals(0, onResult.calls);
    succeeding.setResult("result");
    // The inline executor ran the listener inside setResult, so it can be checked straight away.
    onResult.assertRanOnceOnExecutorWith(succeeding.getTask());
    assertTrue(succeeding.getTask().isSuccessful());
    assertNull(succeeding.getTask().getException());

    TaskCompletionSource failing = new TaskCompletionSource();
    Recorder onFailure = listen(failing);
    Exception failure = new RuntimeException("boom");
    failing.setException(failure);
    onFailure.assertRanOnceOnExecutorWith(failing.getTask());
    assertFalse(failing.getTask().isSuccessful());
    assertSame(failure, failing.getTask().getException());
  }

  @Test
  public void listenerAddedAfterCompletionRunsOnceOnItsExecutor() {
    TaskCompletionSource source = new TaskCompletionSource();
    source.setResult("result");
    Recorder first = listen(source);
    first.assertRanOnceOnExecutorWith(source.getTask());
    // A second listener runs once on its own; the first stays at one call because flush polled it
    // off the queue when it ran.
    listen(source).assertRanOnceOnExecutorWith(source.getTask());
    first.assertRanOnceOnExecutorWith(source.getTask());
  }

  @Test
  public void secondCompletionIsRefused() {
    TaskCompletionSource source = new TaskCompletionSource();
    Recorder recorder = listen(source);
    source.setResult("first");
    // Both throwing setters and trySetException are refused; the result and the single
    // notification from the first completion stay as they were.
    assertEquals("Task is already complete",
        assertThrows(IllegalStateException.class, () -> source.setResult("second")).getMessage());
    assertEquals("Task is already complete",
        assertThrows(IllegalStateException.class, () -> source.setException(new Exception("late"))).getMessage());
    assertFalse(source.trySetException(new Exception("late")));
    assertTrue(source.getTask().isSuccessful());
    assertNull(source.getTask().getException());
    recorder.assertRanOnceOnExecutorWith(source.getTask());
  }

  @Test
  public void nullExceptionIsRefused() {
    TaskCompletionSource source = new TaskCompletionSource();
    assertEquals("Exception must not be null",
        assertThrows(NullPointerException.class, () -> source.setException(null)).getMessage());
    assertEquals("Exception must not be null",
        assertThrows(NullPointerException.class, () -> source.trySetException(null)).getMessage());
    // The null check throws before the task is marked complete, so it stays incomplete and
    // setResult still succeeds.
    assertFalse(source.getTask().isSuccessful());
    source.setResult("still completable");
    assertTrue(source.getTask().isSuccessful());
  }
}
