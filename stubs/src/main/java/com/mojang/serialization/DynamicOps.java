// Stand-in for DataFixerUpper's DynamicOps (library not served): the data format a codec reads and writes.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T emptyMap();
}
