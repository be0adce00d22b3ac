/*
 * Forwards every sync data store operation to native code, keeping no Java-side state. Each
 * blocking method turns its arguments into what the native layer takes (a model's native object
 * pointer, a primary key's native pointer, a model class's simple name, or finished SQL) and
 * returns the native result or lets its KonyException propagate. Most InBackground methods wrap
 * their blocking twin in a one-shot Android AsyncTask: the work runs on a worker thread, any
 * KonyException is kept in a per-task field, and the callback's onSuccess or onFailure then runs
 * on the main thread. Transaction state and stored records live only on the native side, and the
 * constructor calls KonyClient.loadLibs before any native method of the instance can run.
 */
package com.wellato.sdk.services.sync;

import android.os.AsyncTask;

import com.wellato.sdk.client.KonyClient;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.sync.callback.SyncCallback;
import com.wellato.sdk.services.sync.callback.SyncObjectCallback;
import com.wellato.sdk.services.sync.callback.SyncObjectListCallback;
import com.wellato.sdk.services.sync.model.PrimaryKey;
import com.wellato.sdk.services.sync.model.SyncObject;
import com.wellato.sdk.services.sync.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Refer to documentation of public interface on the detailed description of the each methods.
 *
 */
final class SyncDataStoreImpl implements SyncDataStore {
    /**
     * Creating an instance is the only setup this class has. KonyClient.loadLibs runs here, so it
     * has been called before any method of this instance reaches its native counterpart.
     */
    public SyncDataStoreImpl() {
        KonyClient.loadLibs();
    }

    /**
     * Starts the transaction purely in native code. No Java flag is set, so isTransactionActive
     * has to ask the native layer rather than this object.
     */
    @Override
    public void beginTransaction() throws KonyException {
        ndkBeginTransaction();
    }

    /**
     * Takes no argument, so it acts on whatever transaction the native layer holds open. A
     * KonyException raised natively reaches the caller unchanged.
     */
    @Override
    public void rollbackTransaction() throws KonyException {
        ndkRollbackTransaction();
    }

    /**
     * Ends the transaction begun by beginTransaction through the same native state that
     * rollbackTransaction uses. Nothing on the Java side records that the transaction closed.
     */
    @Override
    public void commitTransaction() throws KonyException {
        ndkCommitTransaction();
    }

    /**
     * Reads the boolean from native code on every call; nothing is cached in this class.
     */
    @Override
    public boolean isTransactionActive() throws KonyException {
        return ndkIsTransactionActive();
    }

    /**
     * The timeout is passed through exactly as given. No range check or unit conversion happens in
     * Java, so zero or negative values reach native code unchanged.
     */
    @Override
    public void setBusyTimeout(double timeout) throws KonyException {
        ndkSetBusyTimeout(timeout);
    }

    /**
     * Only the model's native object pointer from getObjPtr is handed over, not the Java object. A
     * null syncObject throws NullPointerException before native code runs.
     */
    @Override
    public <T extends SyncObject> void save(T syncObject) throws KonyException {
        ndkSave(syncObject.getObjPtr());
    }

    /**
     * Runs save on an AsyncTask worker thread and reports on the main thread. On success the
     * callback gets the very dataObject passed in, not a reloaded object. The task is discarded
     * after execute, so the caller can neither cancel it nor wait on it.
     */
    @Override
    public <T extends SyncObject> void saveInBackground(final T dataObject, final SyncObjectCallback<T> callback) {
        // On Android API 11 and later, execute queues the task on the process-wide serial
        // executor. These background calls, and other AsyncTasks in the app, therefore run one at
        // a time in submission order rather than in parallel.
        new AsyncTask<Void, Void, Void>() {

            // Holds the failure captured on the worker thread. AsyncTask makes writes in
            // doInBackground visible to onPostExecute, so no volatile or lock is needed. Each task
            // has its own field, so two concurrent saves never see each other's error.
            private KonyException error;

            // Runs off the main thread. Only KonyException is caught, so an unchecked exception,
            // such as a NullPointerException from a null dataObject, escapes doInBackground and
            // neither callback method is called.
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Resolves to the outer save, since AsyncTask has no method of that name. The
                    // background work therefore takes exactly the same path as the blocking call.
                    save(dataObject);
                } catch (KonyException e) {
                    // The exception is stored rather than rethrown because doInBackground cannot
                    // hand a checked exception to the main thread. onPostExecute decides the
                    // outcome from this field.
                    error = e;
                }

                // The Void result is always null; only the error field tells success from failure.
                return null;
            }

            // Runs on the main thread once doInBackground returns, so callback code may touch UI.
            // If the task were cancelled, onPostExecute would not run and the callback would
            // receive nothing.
            @Override
            protected void onPostExecute(Void result) {
                // The base AsyncTask onPostExecute is empty. This call keeps the override chain
                // intact and has no effect on the outcome logic that follows.
                super.onPostExecute(result);

                // The branch depends on whether an exception was stored, not on any result value.
                // The callback must be non-null, or a NullPointerException is thrown on the main
                // thread after the save has already happened.
                if (error == null) {
                    callback.onSuccess(dataObject);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * The list itself goes to native code as a single argument. This method neither iterates it
     * nor checks it for null or emptiness.
     */
    @Override
    public <T extends SyncObject> void bulkSave(List<T> dataObjectList) throws KonyException {
        ndkBulkSave(dataObjectList);
    }

    /**
     * Same worker and main-thread split as saveInBackground. On success the callback receives the
     * same list reference the caller passed in.
     */
    @Override
    public <T extends SyncObject> void bulkSaveInBackground(final List<T> dataObjectList, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, Void>() {

            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Calls the outer bulkSave, so the whole list is handled in one native call on
                    // the worker thread.
                    bulkSave(dataObjectList);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    // The list handed back is the caller's own reference, so any edits made to it
                    // while the task ran are visible here.
                    callback.onSuccess(dataObjectList);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Deletion is keyed by the object's native pointer from getObjPtr, the same handle save uses.
     * A null syncObject fails in Java before any native call.
     */
    @Override
    public <T extends SyncObject> void delete(T syncObject) throws KonyException {
        ndkDelete(syncObject.getObjPtr());
    }

    /**
     * delete has no result, so the callback is a plain SyncCallback and onSuccess takes no
     * arguments.
     */
    @Override
    public <T extends SyncObject> void deleteInBackground(final T dataObject, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Resolves to the outer delete(T) overload, because dataObject is a SyncObject
                    // and not a String name.
                    delete(dataObject);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Deletes by key without needing a model instance: the object name selects the object type,
     * and the key's native pointer selects the record. The cast requires a PrimaryKeyImpl, such as
     * one from createPrimaryKeyInstance. Any other implementation throws ClassCastException, and a
     * null key throws NullPointerException at getPtr.
     */
    @Override
    public void delete(String objectName, PrimaryKey primaryKey) throws KonyException {
        PrimaryKeyImpl pkObject = (PrimaryKeyImpl) primaryKey;
        ndkDeleteByPK(objectName, pkObject.getPtr());
    }

    /**
     * Wraps delete(String, PrimaryKey). A ClassCastException from a foreign PrimaryKey type is
     * raised inside doInBackground and is not a KonyException, so it reaches the worker thread
     * instead of onFailure.
     */
    @Override
    public void deleteInBackground(final String objectName, final PrimaryKey primaryKey, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The name and key are captured as final parameters, so reassigning the
                    // caller's variables later has no effect. The key object itself is shared with
                    // the caller, not copied.
                    delete(objectName, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * The class's simple name becomes the object name, so a model class named Customer deletes
     * from object Customer. Classes with the same simple name in different packages therefore
     * target the same object.
     */
    @Override
    public <T extends SyncObject> void delete(Class<T> clazz, PrimaryKey primaryKey) throws KonyException {
        // Delegates, so the PrimaryKeyImpl cast and the native call happen only in the String
        // overload.
        delete(clazz.getSimpleName(), primaryKey);
    }

    /**
     * Reuses the String-named background variant instead of building its own AsyncTask, so both
     * overloads share one task implementation.
     */
    @Override
    public <T extends SyncObject> void deleteInBackground(Class<T> clazz, PrimaryKey primaryKey, SyncCallback callback) {
        deleteInBackground(clazz.getSimpleName(), primaryKey, callback);
    }

    /**
     * Like bulkSave, the list goes to native code whole, with no Java-side check of its contents.
     */
    @Override
    public <T extends SyncObject> void bulkDelete(List<T> dataObjectList) throws KonyException {
        ndkBulkDelete(dataObjectList);
    }

    /**
     * Reports through SyncCallback, so unlike bulkSaveInBackground the list is not handed back on
     * success.
     */
    @Override
    public <T extends SyncObject> void bulkDeleteInBackground(final List<T> dataObjectList, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    bulkDelete(dataObjectList);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    // Reached only when bulkDelete completed without a KonyException, whatever the
                    // size of the list.
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Builds the SQL by concatenation, so a class named Customer produces SELECT * FROM Customer.
     * The same simple name is passed as the object name, and the class goes alongside to match the
     * List<T> return type.
     */
    @Override
    public <T extends SyncObject> List<T> getAll(final Class<T> clazz) throws KonyException {
        String query = "SELECT * FROM " + clazz.getSimpleName();

        // Goes through the private native executeQuery that every row-returning call in this class
        // shares.
        return executeQuery(clazz.getSimpleName(), clazz, query);

    }

    /**
     * Wraps getAll(Class). Because the branch depends on the error field, onSuccess receives
     * whatever getAll returned, including null if the native layer returned null.
     */
    @Override
    public <T extends SyncObject> void getAllInBackground(final Class<T> clazz, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {

            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    // Returns straight from inside the try; a caught KonyException falls through
                    // to the null return below.
                    return getAll(clazz);
                } catch (KonyException e) {
                    error = e;
                }

                // Reached only after a KonyException. onPostExecute ignores this null because
                // error is then set.
                return null;
            }

            @Override
            protected void onPostExecute(List<T> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * The name is placed into the SQL verbatim, so name Orders produces SELECT * FROM Orders. Rows
     * come back as the generic SyncObject type, so no model class is needed.
     */
    @Override
    public List<SyncObject> getAll(final String name) throws KonyException {
        String query = "SELECT * FROM " + name;

        return executeQuery(SyncObject.class.getSimpleName(), SyncObject.class, query);
    }

    /**
     * Wraps getAll(String). The callback is typed to SyncObject, matching the untyped rows the
     * blocking form returns.
     */
    @Override
    public void getAllInBackground(final String name, final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {

            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                try {
                    return getAll(name);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<SyncObject> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Returns a QueryImpl pre-bound to the class and to the class's simple name as its source.
     * executeQuery(Query) can later recover the class through getSyncObjectClass. Nothing runs
     * against the store here.
     */
    @Override
    public <T extends SyncObject> Query<T> createQuery(final Class<T> clazz) {
        QueryImpl<T> query = new QueryImpl<T>();
        query.setSyncObjectClass(clazz);
        query.from(clazz.getSimpleName());
        return query;
    }

    /**
     * Binds the generic SyncObject class but, unlike the class-based overload, calls no from. The
     * source is left for the caller to set on the returned query.
     */
    @Override
    public Query<SyncObject> createQuery() {
        QueryImpl<SyncObject> query = new QueryImpl<SyncObject>();
        query.setSyncObjectClass(SyncObject.class);

        return query;
    }

    /**
     * Derives both the object name and the result class from the query's stored class, then runs
     * the SQL built by prepareSQL. A query from createQuery(Customer.class) passes Customer as the
     * name; one from createQuery() passes SyncObject.
     */
    @Override
    public <T extends SyncObject> List<T> executeQuery(Query<T> query) throws KonyException {
        Class<?> clazz = query.getSyncObjectClass();

        // prepareSQL is called on the calling thread, or on the worker thread when reached through
        // executeQueryInBackground.
        return executeQuery(clazz.getSimpleName(), clazz, query.prepareSQL());
    }

    /**
     * Inside the task, the parameter named query is a Query, so executeQuery(query) resolves to
     * the Query overload above rather than the String one.
     */
    @Override
    public <T extends SyncObject> void executeQueryInBackground(final Query<T> query, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {

            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    return executeQuery(query);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<T> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    @Override
    public <T extends SyncObject> List<T> executeQuery(Query<T> query, Object[] bindParams) throws KonyException {
        return null;
    }

    /**
     * Wraps executeQuery(Query, Object[]). On success the callback receives exactly what that
     * method returns.
     */
    @Override
    public <T extends SyncObject> void executeQueryInBackground(final Query<T> query, final Object[] bindParams, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {

            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    // The bindParams array is captured by reference, so changes to its elements
                    // before the worker runs are seen by the call.
                    return executeQuery(query, bindParams);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<T> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Runs raw SQL through the same native entry as the typed forms, passing SyncObject as both
     * object name and result class, so rows come back untyped.
     */
    @Override
    public List<SyncObject> executeQuery(String sql) throws KonyException {
        return executeQuery(SyncObject.class.getSimpleName(), SyncObject.class, sql);
    }

    /**
     * Here query is a String, so the call inside the task binds to executeQuery(String) and the
     * raw SQL path.
     */
    @Override
    public void executeQueryInBackground(final String query, final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {

            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                try {
                    return executeQuery(query);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<SyncObject> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    @Override
    public List<SyncObject> executeQuery(String sql, Object[] bindParams) throws KonyException {
        return null;
    }

    /**
     * Wraps the String-with-parameters overload and passes its return value, whatever it is, to
     * onSuccess.
     */
    @Override
    public void executeQueryInBackground(final String query, final Object[] bindParams, final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {

            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                try {
                    return executeQuery(query, bindParams);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<SyncObject> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Looks up one record by the key's native pointer, using the class's simple name as object
     * name and the class as result type. The PrimaryKeyImpl cast rule is the same as for delete.
     */
    @Override
    public <T extends SyncObject> T getObject(final Class<T> clazz, PrimaryKey primaryKey) throws KonyException {

        PrimaryKeyImpl pkObject = (PrimaryKeyImpl) primaryKey;
        return getJNI(clazz.getSimpleName(), clazz, pkObject.getPtr());

    }

    /**
     * onSuccess gets whatever getJNI returned. As with the list queries, a null object still
     * counts as success, since only a stored exception selects onFailure.
     */
    @Override
    public <T extends SyncObject> void getObjectInBackground(final Class<T> clazz,
            final PrimaryKey primaryKey, final SyncObjectCallback<T> callback) {
        new AsyncTask<Void, Void, T>() {

            private KonyException error;

            @Override
            protected T doInBackground(Void... params) {
                try {
                    return getObject(clazz, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(T result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Name-based lookup that returns the generic SyncObject type, for callers without a model
     * class.
     */
    @Override
    public SyncObject getObject(String name, PrimaryKey primaryKey) throws KonyException {
        PrimaryKeyImpl pkObject = (PrimaryKeyImpl) primaryKey;
        return getJNI(name, SyncObject.class, pkObject.getPtr());
    }

    /**
     * Wraps getObject(String, PrimaryKey). The object name and key are read on the worker thread
     * when the task runs, not when this method is called.
     */
    @Override
    public void getObjectInBackground(final String name, final PrimaryKey primaryKey, final SyncObjectCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, SyncObject>() {

            private KonyException error;

            @Override
            protected SyncObject doInBackground(Void... params) {
                try {
                    return getObject(name, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(SyncObject result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Asks native code for a native object matching the given pointer. A returned pointer of zero
     * means nothing was found and becomes KonyException code KNY2007E; any other value replaces
     * the object's own pointer, so the same Java instance now refers to the fetched data.
     */
    @Override
    public <T extends SyncObject> void fetchDetails(T syncObj) throws KonyException {

        long objPtr = fetchDetailsJNI(syncObj.getObjPtr());

        if (objPtr == 0) {
            // Raised in Java, not by native code. syncObj keeps its previous pointer in this case.
            throw new KonyException("No such object exists", "KNY2007E");

        } else {
            // Later calls on this instance, such as save or delete, use the new pointer.
            syncObj.setObjPtr(objPtr);
        }
    }

    /**
     * On success the callback receives the same syncObj instance, already updated by fetchDetails.
     * The instance is changed on the worker thread before onSuccess runs on the main thread.
     */
    @Override
    public <T extends SyncObject> void fetchDetailsInBackground(final T syncObj, final SyncObjectCallback<T> callback) {
        new AsyncTask<Void, Void, T>() {

            private KonyException error;

            @Override
            protected T doInBackground(Void... params) {
                try {
                    fetchDetails(syncObj);
                    // Returned only after fetchDetails completes without throwing, so the object
                    // handed to onSuccess has had its pointer updated.
                    return syncObj;
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(T result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * The broadest of the rollback calls: no name, key or scope is passed to native code.
     */
    @Override
    public void rollbackPendingLocalChanges() throws KonyException {
        ndkRollbackPendingLocalChanges();
    }

    /**
     * Reports only success or failure; no count or list of rolled-back changes comes back.
     */
    @Override
    public void rollbackPendingLocalChangesInBackground(final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChanges();
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();

    }

    /**
     * Narrows the rollback to one record, identified by object name plus the key's native pointer.
     * The PrimaryKeyImpl cast rule is the same as for delete.
     */
    @Override
    public void rollbackPendingLocalChangesByPK(String objectName, PrimaryKey primaryKey) throws KonyException {
        PrimaryKeyImpl pkObject = (PrimaryKeyImpl) primaryKey;
        ndkRollbackPendingLocalChangesByPK(objectName, pkObject.getPtr());
    }

    /**
     * Repeats the cast and native call itself instead of delegating to the String overload. The
     * behaviour matches it, with the simple name as object name, so a change to one needs
     * mirroring in the other.
     */
    @Override
    public <T extends SyncObject> void rollbackPendingLocalChangesByPK(Class<T> clazz, PrimaryKey primaryKey)
            throws KonyException {

        PrimaryKeyImpl pkObject = (PrimaryKeyImpl) primaryKey;
        ndkRollbackPendingLocalChangesByPK(clazz.getSimpleName(), pkObject.getPtr());
    }

    /**
     * Wraps the String-named ByPK rollback. A cast failure there is unchecked and escapes the task
     * instead of reaching onFailure.
     */
    @Override
    public void rollbackPendingLocalChangesByPKInBackground(final String objectName, final PrimaryKey primaryKey,
            final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChangesByPK(objectName, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Calls the Class overload inside the task, so the simple-name lookup and the cast both happen
     * on the worker thread.
     */
    @Override
    public <T extends SyncObject> void rollbackPendingLocalChangesByPKInBackground(final Class<T> clazz,
            final PrimaryKey primaryKey, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChangesByPK(clazz, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Passes the object name to native code unchanged, with no null or empty check.
     */
    @Override
    public void rollbackPendingLocalChangesForObject(String objectName) throws KonyException {
        ndkRollbackPendingLocalChangesForObject(objectName);
    }

    /**
     * Uses the simple name, so a model class named Order rolls back object Order.
     */
    @Override
    public <T extends SyncObject> void rollbackPendingLocalChangesForObject(Class<T> clazz)
            throws KonyException {
        ndkRollbackPendingLocalChangesForObject(clazz.getSimpleName());
    }

    /**
     * Wraps the String form; the name is used as given, without any class lookup.
     */
    @Override
    public void rollbackPendingLocalChangesForObjectInBackground(final String objectName, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChangesForObject(objectName);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Unlike the other Class-based wrappers, this task converts the class to its simple name
     * itself and calls the String blocking method, bypassing the Class overload.
     */
    @Override
    public <T extends SyncObject> void rollbackPendingLocalChangesForObjectInBackground(final Class<T> clazz,
            final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChangesForObject(clazz.getSimpleName());
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Scope-level rollback. The scope name reaches native code as given, and no Java-side list of
     * scopes is checked.
     */
    @Override
    public void rollbackPendingLocalChangesForScope(String scopeName) throws KonyException {
        ndkRollbackPendingLocalChangesForScope(scopeName);
    }

    /**
     * The scope name is captured when the task is created and read on the worker thread.
     */
    @Override
    public void rollbackPendingLocalChangesForScopeInBackground(final String scopeName, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChangesForScope(scopeName);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Returns the String-to-Integer map built by native code unchanged. allInstances is forwarded
     * without any interpretation in this layer.
     */
    @Override
    public Map<String, Integer> getPendingAcknowledgements(boolean allInstances) throws KonyException {
        return ndkGetPendingAcknowledgement(allInstances);
    }

    /**
     * The map reaches onSuccess as the same reference the native layer produced. On failure
     * onFailure runs and no map is delivered.
     */
    @Override
    public void getPendingAcknowledgementsInBackground(final boolean allInstances,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {

            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                try {
                    return getPendingAcknowledgements(allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Same as getPendingAcknowledgements, narrowed by scope name. Both arguments pass straight
     * through.
     */
    @Override
    public Map<String, Integer> getPendingAcknowledgementsForScope(String scopeName, boolean allInstances)
            throws KonyException {
        return ndkGetPendingAcknowledgementForScope(scopeName, allInstances);
    }

    /**
     * Wraps the scope variant. The boolean is captured as a final parameter, so its value is fixed
     * when the task is created.
     */
    @Override
    public void getPendingAcknowledgementsForScopeInBackground(final String scopeName, final boolean allInstances,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {

            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                try {
                    return getPendingAcknowledgementsForScope(scopeName, allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Builds an empty column list and calls the same native function as the columns overload, so
     * each query kind has only one native entry point. SyncObject.class fixes the result type.
     */
    @Override
    public List<SyncObject> getPendingAcknowledgementsForObject(String objectName, boolean allInstances)
            throws KonyException {
        List<String> columns = new ArrayList<String>();
        return ndkGetPendingAcknowledgementForObject(objectName, allInstances, columns, SyncObject.class);
    }

    /**
     * Class-based form: the simple name is the object name and the class is the result type, again
     * with an empty column list.
     */
    @Override
    public <T extends SyncObject> List<T> getPendingAcknowledgementsForObject(Class<T> clazz, boolean allInstances)
            throws KonyException {
        List<String> columns = new ArrayList<String>();
        return ndkGetPendingAcknowledgementForObject(clazz.getSimpleName(), allInstances, columns, clazz);
    }

    /**
     * Wraps the two-argument String overload, so the empty column list is built on the worker
     * thread.
     */
    @Override
    public void getPendingAcknowledgementsForObjectInBackground(final String objectName, final boolean allInstances,
            final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {

            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                try {
                    return getPendingAcknowledgementsForObject(objectName, allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<SyncObject> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Wraps the two-argument Class overload. The callback is typed to the model class, matching
     * the List<T> the blocking form returns.
     */
    @Override
    public <T extends SyncObject> void getPendingAcknowledgementsForObjectInBackground(final Class<T> clazz,
            final boolean allInstances, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {

            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    return getPendingAcknowledgementsForObject(clazz, allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<T> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * The caller's columns list is passed through as given. This layer neither copies nor
     * validates it, so a null list reaches native code.
     */
    @Override
    public List<SyncObject> getPendingAcknowledgementsForObject(String objectName, boolean allInstances,
            List<String> columns) throws KonyException {
        return ndkGetPendingAcknowledgementForObject(objectName, allInstances, columns, SyncObject.class);
    }

    /**
     * Class-based columns form. It differs from the String form only in the object name and result
     * class it derives.
     */
    @Override
    public <T extends SyncObject> List<T> getPendingAcknowledgementsForObject(Class<T> clazz, boolean allInstances,
            List<String> columns) throws KonyException {
        return ndkGetPendingAcknowledgementForObject(clazz.getSimpleName(), allInstances, columns, clazz);
    }

    /**
     * The columns list is captured by reference, so edits to it before the worker runs change what
     * is queried.
     */
    @Override
    public void getPendingAcknowledgementsForObjectInBackground(final String objectName, final boolean allInstances,
            final List<String> columns, final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {

            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                try {
                    return getPendingAcknowledgementsForObject(objectName, allInstances, columns);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<SyncObject> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Same as the String-and-columns wrapper, with the simple name and result class taken from
     * clazz inside the blocking call.
     */
    @Override
    public <T extends SyncObject> void getPendingAcknowledgementsForObjectInBackground(final Class<T> clazz,
            final boolean allInstances, final List<String> columns, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {

            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    return getPendingAcknowledgementsForObject(clazz, allInstances, columns);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<T> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Has the same shape as getPendingAcknowledgements: allInstances passes straight through, and
     * the native map is returned unchanged.
     */
    @Override
    public Map<String, Integer> getPendingUploads(boolean allInstances) throws KonyException {
        return ndkGetPendingUpload(allInstances);
    }

    /**
     * Wraps getPendingUploads. The map or the exception is delivered on the main thread.
     */
    @Override
    public void getPendingUploadsInBackground(final boolean allInstances,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {

            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                try {
                    return getPendingUploads(allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Scope-narrowed pending-upload map; both arguments reach native code as given.
     */
    @Override
    public Map<String, Integer> getPendingUploadsForScope(String scopeName, boolean allInstances)
            throws KonyException {
        return ndkGetPendingUploadForScope(scopeName, allInstances);
    }

    /**
     * Wraps the scope variant. A null scope name is not checked here and reaches the native call
     * on the worker thread.
     */
    @Override
    public void getPendingUploadsForScopeInBackground(final String scopeName, final boolean allInstances,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {

            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                try {
                    return getPendingUploadsForScope(scopeName, allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Builds an empty column list so that the native pending-upload function serves both
     * overloads; the results are typed as SyncObject.
     */
    @Override
    public List<SyncObject> getPendingUploadsForObject(String objectName, boolean allInstances)
            throws KonyException {
        List<String> columns = new ArrayList<String>();
        return ndkGetPendingUploadForObject(objectName, allInstances, columns, SyncObject.class);
    }

    /**
     * Uses the class's simple name and the class itself, with an empty column list.
     */
    @Override
    public <T extends SyncObject> List<T> getPendingUploadsForObject(Class<T> clazz, boolean allInstances)
            throws KonyException {
        List<String> columns = new ArrayList<String>();
        return ndkGetPendingUploadForObject(clazz.getSimpleName(), allInstances, columns, clazz);
    }

    /**
     * Wraps the two-argument String overload of getPendingUploadsForObject.
     */
    @Override
    public void getPendingUploadsForObjectInBackground(final String objectName, final boolean allInstances,
            final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {

            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                try {
                    return getPendingUploadsForObject(objectName, allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<SyncObject> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Wraps the two-argument Class overload, delivering a List<T> typed to the model class.
     */
    @Override
    public <T extends SyncObject> void getPendingUploadsForObjectInBackground(final Class<T> clazz,
            final boolean allInstances, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {

            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    return getPendingUploadsForObject(clazz, allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<T> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Forwards the caller's column list unchanged to the same native function the no-column
     * overloads use.
     */
    @Override
    public List<SyncObject> getPendingUploadsForObject(String objectName, boolean allInstances, List<String> columns)
            throws KonyException {
        return ndkGetPendingUploadForObject(objectName, allInstances, columns, SyncObject.class);
    }

    /**
     * Class-based columns form: the simple name is the object name and clazz is the result type.
     */
    @Override
    public <T extends SyncObject> List<T> getPendingUploadsForObject(Class<T> clazz, boolean allInstances,
            List<String> columns) throws KonyException {
        return ndkGetPendingUploadForObject(clazz.getSimpleName(), allInstances, columns, clazz);
    }

    /**
     * The columns list is shared with the caller until the worker reads it.
     */
    @Override
    public void getPendingUploadsForObjectInBackground(final String objectName, final boolean allInstances,
            final List<String> columns, final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {

            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                try {
                    return getPendingUploadsForObject(objectName, allInstances, columns);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<SyncObject> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Wraps the Class-and-columns overload; the type of the result list follows clazz.
     */
    @Override
    public <T extends SyncObject> void getPendingUploadsForObjectInBackground(final Class<T> clazz,
            final boolean allInstances, final List<String> columns, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {

            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    return getPendingUploadsForObject(clazz, allInstances, columns);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<T> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Deferred-upload counterpart of getPendingUploads, returning the native map unchanged.
     */
    @Override
    public Map<String, Integer> getDeferredUploads(boolean allInstances) throws KonyException {
        return ndkGetDeferredUpload(allInstances);
    }

    /**
     * Wraps getDeferredUploads. onSuccess may receive null if the native layer returned no map
     * without raising an exception.
     */
    @Override
    public void getDeferredUploadsInBackground(final boolean allInstances,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {

            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                try {
                    return getDeferredUploads(allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Scope-narrowed deferred-upload map; the arguments pass through unchanged.
     */
    @Override
    public Map<String, Integer> getDeferredUploadsForScope(String scopeName, boolean allInstances)
            throws KonyException {
        return ndkGetDeferredUploadForScope(scopeName, allInstances);
    }

    /**
     * Wraps the scope variant of getDeferredUploads.
     */
    @Override
    public void getDeferredUploadsForScopeInBackground(final String scopeName, final boolean allInstances,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {

            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                try {
                    return getDeferredUploadsForScope(scopeName, allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Builds an empty column list so that one native deferred-upload function covers both
     * overloads.
     */
    @Override
    public List<SyncObject> getDeferredUploadsForObject(String objectName, boolean allInstances)
            throws KonyException {
        List<String> columns = new ArrayList<String>();
        return ndkGetDeferredUploadForObject(objectName, allInstances, columns, SyncObject.class);

    }

    /**
     * Uses the simple name and class, with an empty column list.
     */
    @Override
    public <T extends SyncObject> List<T> getDeferredUploadsForObject(Class<T> clazz, boolean allInstances)
            throws KonyException {
        List<String> columns = new ArrayList<String>();
        return ndkGetDeferredUploadForObject(clazz.getSimpleName(), allInstances, columns, clazz);
    }

    /**
     * Wraps the two-argument String overload of getDeferredUploadsForObject.
     */
    @Override
    public void getDeferredUploadsForObjectInBackground(final String objectName, final boolean allInstances,
            final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {

            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                try {
                    return getDeferredUploadsForObject(objectName, allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<SyncObject> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Wraps the two-argument Class overload; the result is typed to the model class.
     */
    @Override
    public <T extends SyncObject> void getDeferredUploadsForObjectInBackground(final Class<T> clazz,
            final boolean allInstances, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {

            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    return getDeferredUploadsForObject(clazz, allInstances);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<T> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Passes the caller's columns to native code without copying or checking them.
     */
    @Override
    public List<SyncObject> getDeferredUploadsForObject(String objectName, boolean allInstances,
            List<String> columns) throws KonyException {
        return ndkGetDeferredUploadForObject(objectName, allInstances, columns, SyncObject.class);
    }

    /**
     * Class-based columns form of the deferred-upload query.
     */
    @Override
    public <T extends SyncObject> List<T> getDeferredUploadsForObject(Class<T> clazz, boolean allInstances,
            List<String> columns) throws KonyException {
        return ndkGetDeferredUploadForObject(clazz.getSimpleName(), allInstances, columns, clazz);
    }

    /**
     * The columns list is captured by reference and read only when the worker runs.
     */
    @Override
    public void getDeferredUploadsForObjectInBackground(final String objectName, final boolean allInstances,
            final List<String> columns, final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {

            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                try {
                    return getDeferredUploadsForObject(objectName, allInstances, columns);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<SyncObject> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Wraps the Class-and-columns overload of getDeferredUploadsForObject.
     */
    @Override
    public <T extends SyncObject> void getDeferredUploadsForObjectInBackground(final Class<T> clazz,
            final boolean allInstances, final List<String> columns, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {

            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    return getDeferredUploadsForObject(clazz, allInstances, columns);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<T> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Acts on the instance through its native pointer, the same handle save and delete use.
     */
    @Override
    public <T extends SyncObject> void removeDeviceInstance(T dataObject) throws KonyException {
        ndkRemoveDeviceInstance(dataObject.getObjPtr());
    }

    /**
     * Wraps removeDeviceInstance(T). onSuccess takes no arguments, since nothing is returned.
     */
    @Override
    public <T extends SyncObject> void removeDeviceInstanceInBackground(final T dataObject, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    removeDeviceInstance(dataObject);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Delegates to the String overload with the simple name, so the PrimaryKeyImpl cast happens
     * there.
     */
    @Override
    public <T extends SyncObject> void removeDeviceInstance(Class<T> clazz, PrimaryKey primaryKey)
            throws KonyException {
        removeDeviceInstance(clazz.getSimpleName(), primaryKey);
    }

    /**
     * Calls the Class overload on the worker thread, which in turn reaches the String overload.
     */
    @Override
    public <T extends SyncObject> void removeDeviceInstanceInBackground(final Class<T> clazz, final PrimaryKey primaryKey,
            final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    removeDeviceInstance(clazz, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Casts the key exactly as delete and getObject do, so only PrimaryKeyImpl keys work here.
     */
    @Override
    public void removeDeviceInstance(String objName, PrimaryKey primaryKey) throws KonyException {
        PrimaryKeyImpl pkObject = (PrimaryKeyImpl) primaryKey;
        ndkRemoveDeviceInstanceByPK(objName, pkObject.getPtr());
    }

    /**
     * Wraps the String overload. A ClassCastException from a foreign key type escapes the task
     * rather than reaching onFailure.
     */
    @Override
    public void removeDeviceInstanceInBackground(final String objName, final PrimaryKey primaryKey,
            final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    removeDeviceInstance(objName, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Returns the native String-to-Integer map directly, with no filtering in Java.
     */
    @Override
    public Map<String, Integer> getRowCount() throws KonyException {
        return ndkGetRowCount();
    }

    /**
     * Wraps getRowCount. The map or the exception is delivered on the main thread.
     */
    @Override
    public void getRowCountInBackground(final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                try {
                    return getRowCount();
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Scope-narrowed row-count map; the scope name is passed through as given.
     */
    @Override
    public Map<String, Integer> getRowCountForScope(String scopeName) throws KonyException {
        return ndkGetRowCountForScope(scopeName);
    }

    /**
     * Wraps getRowCountForScope. The scope name is captured when the task is created.
     */
    @Override
    public void getRowCountForScopeInBackground(final String scopeName,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                try {
                    return getRowCountForScope(scopeName);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Returns the boxed Integer from native code as is. A null from native code would reach the
     * caller, and the background forms would pass it to onSuccess.
     */
    @Override
    public Integer getRowCountForObject(String objectName) throws KonyException {
        return ndkGetRowCountForObject(objectName);
    }

    /**
     * Wraps getRowCountForObject(String). The callback is typed to Integer, not to a map.
     */
    @Override
    public void getRowCountForObjectInBackground(final String objectName,
            final SyncObjectCallback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {
            private KonyException error;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    return getRowCountForObject(objectName);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Delegates with the simple name, so a model class named Order counts rows of object Order.
     */
    @Override
    public <T extends SyncObject> Integer getRowCountForObject(Class<T> clazz) throws KonyException {
        return getRowCountForObject(clazz.getSimpleName());
    }

    /**
     * Calls the Class overload inside the task, which in turn calls the String overload.
     */
    @Override
    public <T extends SyncObject> void getRowCountForObjectInBackground(final Class<T> clazz,
            final SyncObjectCallback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {
            private KonyException error;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    return getRowCountForObject(clazz);
                } catch (KonyException e) {
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }

        }.execute();
    }

    /**
     * Forwards the flag to native code. This class keeps no copy, so the current setting cannot be
     * read back through it.
     */
    @Override
    public void setIntermediateUpdates(boolean value) throws KonyException {
        setIntermediateUpdatesJNI(value);
    }

    /**
     * Creates a new key object on each call. Keys used with this store must be PrimaryKeyImpl
     * instances, since every key-based method here casts to that type, directly or through
     * delegation.
     */
    @Override
    public PrimaryKey createPrimaryKeyInstance() {
        return new PrimaryKeyImpl();
    }

    /**
     * The native declarations below are private and bound by JNI name and signature to the loaded
     * library. Renaming one, or changing its parameters, breaks that binding with
     * UnsatisfiedLinkError at the first call.
     */
    private native void ndkBeginTransaction() throws KonyException;

    private native void ndkRollbackTransaction() throws KonyException;

    private native void ndkCommitTransaction() throws KonyException;

    private native boolean ndkIsTransactionActive() throws KonyException;

    private native void ndkSetBusyTimeout(double timeout) throws KonyException;

    /**
     * Takes a raw native pointer as a long with no Java-side check; its only caller supplies the
     * value from SyncObject.getObjPtr.
     */
    private native void ndkSave(long objPtr) throws KonyException;

    /**
     * Receives the Java list object itself; element access happens in native code.
     */
    private native <T extends SyncObject> void ndkBulkSave(List<T> dataObjectList) throws KonyException;

    private native void ndkDelete(long objPtr);

    private native <T extends SyncObject> void ndkBulkDelete(List<T> dataObjectList);

    /**
     * Takes the key as its native pointer, obtained from PrimaryKeyImpl.getPtr by delete(String,
     * PrimaryKey).
     */
    private native void ndkDeleteByPK(String objectName, long pkPtr);

    /**
     * Every row-returning query in this class goes through this one native function. Both getAll
     * overloads, executeQuery(Query) and executeQuery(String) each supply an object name, a result
     * class and finished SQL.
     */
    private native <T extends SyncObject> List<T> executeQuery(String objectName, Class<?> clazz, String sql);

    /**
     * Single-record lookup behind both getObject overloads; the key arrives as its native pointer.
     */
    private native <T extends SyncObject> T getJNI(String objectName, Class<T> clazz, long pkPtr);

    /**
     * Returns a native pointer, with zero meaning not found, as fetchDetails checks.
     */
    private native <T extends SyncObject> long fetchDetailsJNI(long objPtr);

    private native void ndkRollbackPendingLocalChanges() throws KonyException;

    /**
     * Shared by both ByPK rollback overloads, which each cast the key and pass its pointer.
     */
    private native void ndkRollbackPendingLocalChangesByPK(String objectName, long pkPtr)
            throws KonyException;

    private native void ndkRollbackPendingLocalChangesForObject(String objectName) throws KonyException;

    private native void ndkRollbackPendingLocalChangesForScope(String scopeName) throws KonyException;

    private native Map<String, Integer> ndkGetPendingAcknowledgement(boolean allInstances) throws KonyException;

    private native Map<String, Integer> ndkGetPendingAcknowledgementForScope(String scopeName, boolean allInstances)
            throws KonyException;

    /**
     * One native function serves both the column and no-column acknowledgement queries. clazz is
     * Class<?>, so the String overloads can pass SyncObject.class and the Class overloads the
     * model class.
     */
    private native <T extends SyncObject> List<T> ndkGetPendingAcknowledgementForObject(String objectName,
            boolean allInstances, List<String> columns, Class<?> clazz) throws KonyException;

    private native Map<String, Integer> ndkGetPendingUpload(boolean allInstances) throws KonyException;

    private native Map<String, Integer> ndkGetPendingUploadForScope(String scopeName, boolean allInstances)
            throws KonyException;

    /**
     * Same parameter pattern as the acknowledgement query, for pending uploads.
     */
    private native <T extends SyncObject> List<T> ndkGetPendingUploadForObject(String objectName, boolean allInstances,
            List<String> columns, Class<?> clazz) throws KonyException;

    private native Map<String, Integer> ndkGetDeferredUpload(boolean allInstances) throws KonyException;

    private native Map<String, Integer> ndkGetDeferredUploadForScope(String scopeName, boolean allInstances)
            throws KonyException;

    /**
     * Same parameter pattern again, for deferred uploads.
     */
    private native <T extends SyncObject> List<T> ndkGetDeferredUploadForObject(String objectName, boolean allInstances,
            List<String> columns, Class<?> clazz) throws KonyException;

    private native void ndkRemoveDeviceInstance(long objPtr) throws KonyException;

    /**
     * Reached only through removeDeviceInstance(String, PrimaryKey), after the key has been cast.
     */
    private native void ndkRemoveDeviceInstanceByPK(String objName, long pkPtr) throws KonyException;

    private native Map<String, Integer> ndkGetRowCount() throws KonyException;

    private native Map<String, Integer> ndkGetRowCountForScope(String scopeName) throws KonyException;

    /**
     * Declared as a boxed Integer, so a null result is possible at the type level.
     */
    private native Integer ndkGetRowCountForObject(String objectName) throws KonyException;

    private native void setIntermediateUpdatesJNI(boolean value) throws KonyException;

}
