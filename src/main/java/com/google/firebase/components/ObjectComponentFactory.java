/*
 * Stores one object and returns that same reference from create, whatever container is passed in.
 */
package com.google.firebase.components;

public final class ObjectComponentFactory implements ComponentFactory<Object> {
  private final Object instance;

  public ObjectComponentFactory(Object instance) {
    this.instance = instance;
  }

  public final Object create(ComponentContainer container) {
    return this.instance;
  }
}
