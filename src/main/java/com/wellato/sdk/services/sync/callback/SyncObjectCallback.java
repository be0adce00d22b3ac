/*
 * Completion callback that hands one object of type T on success.
 */
package com.wellato.sdk.services.sync.callback;

import com.wellato.sdk.common.KonyException;

public interface SyncObjectCallback<T> {

    void onSuccess(T object);

    void onFailure(KonyException exception);
}
