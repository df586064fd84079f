/*
 * Builds a table indexed by Outcome ordinal that gives DEFERRED, IGNORED and APPLIED the case
 * numbers 1, 2 and 3.
 */
package com.cyvelor;

// Ordinal lookup table for switches over AudioSessionController.Outcome.
public abstract class OutcomeSwitchMap {
  public static final int[] $SwitchMap$com$cyvelor$AudioSessionController$Outcome;

  static {
    int[] indices = new int[AudioSessionController.Outcome.values().length];
    // If a constant is missing at run time, NoSuchFieldError is raised and swallowed, so that slot
    // stays 0.
    try {
      indices[AudioSessionController.Outcome.DEFERRED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      indices[AudioSessionController.Outcome.IGNORED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      indices[AudioSessionController.Outcome.APPLIED.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$cyvelor$AudioSessionController$Outcome = indices;
  }
}
