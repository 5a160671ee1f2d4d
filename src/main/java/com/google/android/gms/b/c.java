package com.google.android.gms.b;

public class c {
  private final h a;

  public c() {
    a = new h();
  }

  public b a() {
    return a;
  }

  public void a(Exception exception)
  {
    a.a(exception);
  }

  public void a(Object result)
  {
    a.a(result);
  }

  public boolean b(Exception exception) {
    return a.b(exception);
  }
}
