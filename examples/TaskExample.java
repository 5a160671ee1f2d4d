import com.google.android.gms.b.a;
import com.google.android.gms.b.c;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskExample {
  static a printer(String label) {
    return task -> System.out.println(label + ": a()=" + task.a() + " b()=" + task.b());
  }

  public static void main(String[] args) throws InterruptedException {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    c succeeding = new c();
    succeeding.a().a(executor, printer("result"));
    succeeding.a("done");
    c failing = new c();
    failing.a().a(executor, printer("exception"));
    failing.a(new IllegalStateException("disk full"));
    executor.shutdown();
    executor.awaitTermination(5, TimeUnit.SECONDS);
  }
}
