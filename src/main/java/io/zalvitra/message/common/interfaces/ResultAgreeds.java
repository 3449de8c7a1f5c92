/*
 * A callback for an Agreeds lookup: onSuccess receives the result, and onFailed receives a
 * message.
 */
package io.zalvitra.message.common.interfaces;

import io.zalvitra.message.models.Agreeds;

public interface ResultAgreeds {
    void onSuccess(Agreeds agreeds);

    void onFailed(String message);
}
