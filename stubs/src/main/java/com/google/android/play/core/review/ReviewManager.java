/**
 * Stand-in for Play's in-app review manager. There is no store service: requestReviewFlow fails when the Play Store
 * app is not installed, else completes with a ReviewInfo; launchReviewFlow starts the review card (ACTION_REVIEW) and
 * completes.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManager {

    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final String ACTION_REVIEW = "com.google.android.play.core.review.REVIEW";

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(new Exception("Play Store is not installed"));
        }
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        activity.startActivity(new Intent(ACTION_REVIEW).setPackage(PLAY_STORE_PACKAGE));
        return Tasks.forResult(null);
    }
}
