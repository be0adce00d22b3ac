/*
 * Completion callback that hands a list of T on success, or an exception.
 */
package com.wellato.sdk.services.sync.callback;

import com.wellato.sdk.common.KonyException;

import java.util.List;

public interface SyncObjectListCallback<T> {

    void onSuccess(List<T> objects);

    void onFailure(KonyException exception);
}
