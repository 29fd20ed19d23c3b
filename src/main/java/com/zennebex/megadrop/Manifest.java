/*
 * An empty final class in the app package, with no members.
 */
package com.zennebex.megadrop;

public final class Manifest {
}
