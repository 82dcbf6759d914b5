/** Stand-in for Facebook's Sharer: only its Result (a finished share) is used. */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
