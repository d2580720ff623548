package com.daldania.nicelight.asyncloader;

/**
 * Duck interface exposing an "empty" flag on the Beardifier.
 */
public interface IEmptyBeardifierMarker {
    boolean nicelight$isEmpty();
    void nicelight$setEmpty(boolean isEmpty);
}
