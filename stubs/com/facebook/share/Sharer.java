/*
 * Stand-in for Facebook's SDK (sharing, a service not rebuilt here).
 */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
