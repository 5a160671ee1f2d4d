/*
 * Completes one task with a result and another with an exception, each with a listener added
 * beforehand, so each completion hands its printout to the single worker thread; the prints run
 * there in the order they were queued, and shutdown plus awaitTermination let them finish before
 * main returns.
 */
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskExample {
  static OnCompleteListener printer(String label) {
    return task -> System.out.println(label + ": isSuccessful()=" + task.isSuccessful() + " getException()=" + task.getException());
  }

  public static void main(String[] args) throws InterruptedException {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    TaskCompletionSource succeeding = new TaskCompletionSource();
    succeeding.getTask().addOnCompleteListener(executor, printer("result"));
    succeeding.setResult("done");
    TaskCompletionSource failing = new TaskCompletionSource();
    failing.getTask().addOnCompleteListener(executor, printer("exception"));
    failing.setException(new IllegalStateException("disk full"));
    executor.shutdown();
    executor.awaitTermination(5, TimeUnit.SECONDS);
  }
}
