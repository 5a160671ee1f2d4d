package com.google.android.gms.b;

public interface a {
  void a(b task);
}
