/*
 * Binder-facing interface that hands a Status to a success callback or a failure callback.
 */
package app.service;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface StatusCallback extends IInterface {
    void onResult(Status status);

    void onFailure(Status status);
}
