package com.google.android.gms.b;

final class e implements Runnable {
  private final d a;
  private final b b;

  e(d owner, b task) {
    this.a = owner;
    this.b = task;
  }

  @Override
  public final void run() {
    synchronized (a.b) {
      if (a.c != null) {
        a.c.a(b);
      }
    }
  }
}
