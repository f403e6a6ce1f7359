package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class RegistrarProvider implements Provider<Object> {
  private final ComponentRegistrar registrar;

  public RegistrarProvider(ComponentRegistrar registrar) {
    this.registrar = registrar;
  }

  /**
   * Returns the wrapped registrar itself after passing it to ComponentRuntime.Builder, so no new
   * object is made.
   */
  public final Object get() {
    ComponentRegistrar componentRegistrar = this.registrar;
    ComponentRuntime.Builder.access$1700(componentRegistrar);
    return componentRegistrar;
  }
}
