/*
 * Completion callback for a sync call that has no result value.
 */
package com.wellato.sdk.services.sync.callback;

import com.wellato.sdk.common.KonyException;

public interface SyncCallback {

    void onSuccess();

    void onFailure(KonyException exception);
}
