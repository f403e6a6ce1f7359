package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class RegistrarProvider implements Provider<Object> {
  private final ComponentRegistrar registrar;

  public RegistrarProvider(ComponentRegistrar registrar) {
    this.registrar = registrar;
  }

  /**
   * Returns the wrapped registrar itself, so no new object is made.
   */
  public final Object get() {
    return this.registrar;
  }
}
