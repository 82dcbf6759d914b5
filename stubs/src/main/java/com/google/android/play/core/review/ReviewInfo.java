/** Stand-in for Play's in-app review info: the ticket a review request hands to the launch. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
