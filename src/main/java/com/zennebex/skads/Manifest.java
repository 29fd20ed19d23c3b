/*
 * An empty final class in the skads package, with no members.
 */
package com.zennebex.skads;

public final class Manifest {
}
