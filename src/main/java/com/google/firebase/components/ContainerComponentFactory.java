/*
 * Wraps one object given at construction as a ComponentFactory whose create ignores the container
 * and returns it.
 */
package com.google.firebase.components;

public final class ContainerComponentFactory implements ComponentFactory<Object> {
  private final Object instance;

  public ContainerComponentFactory(Object instance) {
    this.instance = instance;
  }

  public final Object create(ComponentContainer container) {
    return this.instance;
  }
}
