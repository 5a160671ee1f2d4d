package com.google.android.gms.b;

interface f {
  void a(b task);
}
