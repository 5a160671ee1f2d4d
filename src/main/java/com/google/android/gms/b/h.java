package com.google.android.gms.b;

import com.google.android.gms.common.internal.ac;

import java.util.concurrent.Executor;

final class h extends b {
  private final Object a;
  private final g b;
  private boolean c;
  private Exception e;
  private Object d;

  public h()
  {
    a = new Object();
    b = new g();
  }

  private final void c()
  {
    ac.a(!c, "Task is already complete");
  }

  // Notifies the queued listeners if the task has already completed
  private final void d() {
    synchronized (a) {
      if (!c) {
        return;
      }
    }
    b.a(this);
  }

  @Override
  public final b a(Executor executor, a listener) {
    b.a(new d(executor, listener));
    d();
    return this;
  }

  public final void a(Exception exception)
  {
    ac.a(exception, "Exception must not be null");
    synchronized (a) {
      c();
      c = true;
      e = exception;
    }
    b.a(this);
  }

  public final void a(Object result) {
    synchronized (a) {
      c();
      c = true;
      d = result;
    }
    b.a(this);
  }

  @Override
  public final boolean a() {
    synchronized (a) {
      return (c) && (e == null);
    }
  }

  @Override
  public final Exception b() {
    synchronized (a) {
      return e;
    }
  }

  public final boolean b(Exception exception) {
    ac.a(exception, "Exception must not be null");
    synchronized (a) {
      if (c) {
        return false;
      }
      c = true;
      e = exception;
    }
    b.a(this);
    return true;
  }
}
