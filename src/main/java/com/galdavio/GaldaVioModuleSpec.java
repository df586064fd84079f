package com.galdavio;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Adds nothing and only passes the context up to NativeGaldaVioSpec.
 */
public abstract class GaldaVioModuleSpec extends NativeGaldaVioSpec {
  public GaldaVioModuleSpec(ReactApplicationContext context) {
    super(context);
  }
}
