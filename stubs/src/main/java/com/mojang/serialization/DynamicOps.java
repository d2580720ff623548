// Stand-in for DataFixerUpper's DynamicOps (library not served): the data format a codec reads.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
