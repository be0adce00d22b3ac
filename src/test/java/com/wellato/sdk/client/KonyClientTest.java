/*
 * Drives the client SDK end to end against LocalBackend, an in-process HTTP server that answers
 * each path with a canned body set by reply() and records each request for to() to return.
 * Background calls report through callbacks that push their result into one shared queue, and
 * next() pumps the main looper until something arrives. The first test runs in a fixed order, with
 * init, then provider login, then integration and messaging calls, because later calls read the
 * tokens and subscription id stored by earlier ones. The other tests use synchronous
 * initWithServiceDoc, the storage manager and RestRequestThread.run() directly.
 */
package com.wellato.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quaranex.token.ApacheHttpRunner;
import com.wellato.sdk.callback.InitCallback;
import com.wellato.sdk.callback.IntegrationCallback;
import com.wellato.sdk.callback.LoginCallback;
import com.wellato.sdk.callback.MessageContentCallback;
import com.wellato.sdk.callback.MessagingCallback;
import com.wellato.sdk.common.IdentityServiceException;
import com.wellato.sdk.common.IntegrationServiceException;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.common.MessagingServiceException;
import com.wellato.sdk.services.messaging.MessagingService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ApacheHttpRunner.class)
public class KonyClientTest {

	/**
	 * Created fresh in setUp and stopped in tearDown, so canned replies and recorded requests
	 * never leak between tests.
	 */
	private LocalBackend backend;
	private Context context;
	/** Each callback puts what it got: a JSONObject, "ok", or the exception. */
	private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(10);

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		backend = new LocalBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Waits for the next callback, running the main looper where AsyncTask results arrive. */
	private Object next() throws InterruptedException {
		// 200 rounds of up to 50 ms each give a callback about ten seconds. The looper is idled
		// first because results are posted to the main thread.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object r = results.poll(50, TimeUnit.MILLISECONDS);
			if (r != null) {
				return r;
			}
		}
		fail("no callback");
		// fail throws, so this line only satisfies the compiler's return check.
		return null;
	}

	@Test
	public void publicCallsAgainstLocalBackend() throws Exception {
		// Every reply is registered before the first call, since each background call hits the
		// backend at once. serviceDoc() points its service URLs at this backend.
		backend.reply("/servicedoc", backend.serviceDoc().toString());
		backend.reply("/login/anon", "{\"claims_token\":{\"value\":\"anon-token\"}}");
		backend.reply("/login/userstore", "{\"claims_token\":{\"value\":\"user-token\"},\"profile\":{}}");
		backend.reply("/metrics/session", "{\"opstatus\":0}");
		backend.reply("/integ/accounts/getBalance", "{\"opstatus\":0,\"balance\":\"10\"}");
		// A non-zero opstatus with errmsg is what the integration service turns into an
		// IntegrationServiceException.
		backend.reply("/integ/accounts/transfer", "{\"opstatus\":8009,\"errmsg\":\"limit exceeded\"}");
		backend.reply("/kms/subscribers", "{\"id\":\"ksid-7\"}");
		backend.reply("/kms/messages/fetch", "{\"messages\":[{\"id\":\"m1\"}]}");
		backend.reply("/kms/messages/open/m1", "{\"opstatus\":0}");

		// init: service document, then anonymous login
		KonyClient client = new KonyClient();
		client.initAsync(context, "key1", "secret1", backend.url("/servicedoc"), new InitCallback() {
			public void onSuccess(JSONObject result) { results.add(result); }
			public void onFailure(KonyException e) { results.add(e); }
		});
		assertEquals("app1", ((JSONObject) next()).getString("appId"));
		assertEquals("key1", backend.to("/servicedoc").get(0).header("X-Kony-App-Key"));
		// Exactly one anonymous login shows init logs in once, right after reading the service
		// document.
		assertEquals(1, backend.to("/login/anon").size());
		assertEquals("anon-token", KonyUtil.getClaimsToken(KonyConstants.AUTH_PROVIDER_ANONYMOUS));

		// login with a provider
		Hashtable<String, String> credentials = new Hashtable<String, String>();
		credentials.put("userid", "ana");
		// The credentials go out as a JSON body, checked below by reading "userid" back from the
		// recorded request.
		client.getIdentityService("userstore").loginInBackground(credentials, null, new LoginCallback() {
			public void onSuccess() { results.add("ok"); }
			public void onFailure(IdentityServiceException e) { results.add(e); }
		});
		assertEquals("ok", next());
		assertEquals("ana", new JSONObject(backend.to("/login/userstore").get(0).body).getString("userid"));
		assertEquals("userstore", KonyUtil.getLastLoginProvider());

		// integration: opstatus 0 succeeds with the user's claims token, another opstatus fails
		IntegrationCallback integrationCallback = new IntegrationCallback() {
			public void onSuccess(JSONObject result) { results.add(result); }
			public void onFailure(IntegrationServiceException e) { results.add(e); }
		};
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account", "123");
		// The Hashtable params are form-encoded into the body, and the authorization header
		// carries the userstore token rather than the anonymous one.
		client.getIntegrationService("accounts").invokeOperationInBackground("getBalance", null, params, integrationCallback);
		assertEquals("10", ((JSONObject) next()).getString("balance"));
		LocalBackend.Request balance = backend.to("/integ/accounts/getBalance").get(0);
		assertEquals("user-token", balance.header("X-Kony-Authorization"));
		assertEquals("account=123", balance.body);
		client.getIntegrationService("accounts").invokeOperationInBackground("transfer", null, null, integrationCallback);
		// Here the reply's opstatus 8009 and errmsg come back as the exception's getOpstatus() and
		// getErrorMessage().
		IntegrationServiceException failed = (IntegrationServiceException) next();
		assertEquals(8009, failed.getOpstatus());
		assertEquals("limit exceeded", failed.getErrorMessage());

		// messaging: register keeps the subscription id, fetch sends it, mark read
		MessagingService messaging = client.getMessagingService();
		MessagingCallback messagingCallback = new MessagingCallback() {
			public void onSuccess(JSONObject result) { results.add(result); }
			public void onFailure(MessagingServiceException e) { results.add(e); }
		};
		// The "id" in the reply is kept as the KSID, which the later fetch sends in its JSON body.
		messaging.registerInBackground("device-token", "ana", "device-1", messagingCallback);
		assertEquals("ksid-7", ((JSONObject) next()).getString("id"));
		assertEquals("ksid-7", KonyUtil.getKSID());
		messaging.fetchAllMessagesInBackground(0, 10, new MessageContentCallback() {
			public void onSuccess(JSONObject result) { results.add(result); }
			public void onFailure(MessagingServiceException e) { results.add(e); }
		});
		assertEquals("m1", ((JSONObject) next()).getJSONArray("messages").getJSONObject(0).getString("id"));
		assertEquals("ksid-7", new JSONObject(backend.to("/kms/messages/fetch").get(0).body).getString("ksid"));
		messaging.markMessageReadInBackground("m1", messagingCallback);
		assertTrue(next() instanceof JSONObject);
		// No reply is set for m2, so the backend answers 404 with {"message":"no such path"}, and
		// that text becomes the exception message.
		messaging.markMessageReadInBackground("m2", messagingCallback);
		assertEquals("no such path", ((MessagingServiceException) next()).getMessage());
	}

	@Test
	public void serviceDocumentRulesAndStorageTypes() throws Exception {
		KonyClient client = new KonyClient();
		JSONObject doc = backend.serviceDoc();
		doc.remove("name");
		try {
			// initWithServiceDoc parses the document synchronously, with no backend call, so rules
			// can be checked without waiting on the queue.
			client.initWithServiceDoc(context, "k", "s", doc);
			fail("a document without a name is refused");
		} catch (KonyException expected) {
		}

		// a malformed section: init returns, every service refuses with the reason
		doc = backend.serviceDoc().put("login", "not a list");
		// A section of the wrong type does not throw here. It records
		// KonySettings.currentException and leaves integrationConfiguration null, and each later
		// service getter throws with that message.
		client.initWithServiceDoc(context, "k", "s", doc);
		assertNotNull(KonySettings.currentException);
		assertNull(KonySettings.integrationConfiguration);
		try {
			client.getIntegrationService("accounts");
			fail();
		} catch (KonyException e) {
			assertEquals(KonySettings.currentException, e.getMessage());
		}

		// a good document: sections parsed, unknown names refused, stored as the service document
		client.initWithServiceDoc(context, "k", "s", backend.serviceDoc());
		assertNull(KonySettings.currentException);
		assertEquals(backend.url("/metrics/custom"), KonySettings.reportConfiguration.get(KonyConstants.CUSTOM_URL));
		assertEquals(backend.url("/login/anon"), KonySettings.authConfiguration.get(KonyConstants.AUTH_PROVIDER_ANONYMOUS).get(0));
		assertEquals("app1", KonyClient.getServiceDocument().getString("appId"));
		try {
			client.getIdentityService("facebook");
			fail();
		} catch (KonyException e) {
			// "facebook" is refused with INVALID_PROVIDER.
			assertEquals(KonyException.INVALID_PROVIDER, e.getMessage());
		}

		// stored values come back with their type from a new storage manager
		new KonyStorageManager().storeItem("konyLastAccessTime", Long.valueOf(5L));
		new KonyStorageManager().storeItem("konyOfflineSessionsCount", Integer.valueOf(3));
		StorageManager storage = new KonyStorageManager();
		assertEquals(Long.valueOf(5L), storage.getItem("konyLastAccessTime"));
		assertEquals(Integer.valueOf(3), storage.getItem("konyOfflineSessionsCount"));
		storage.removeItem("konyOfflineSessionsCount");
		// Removal through one instance is visible to a new one.
		assertNull(new KonyStorageManager().getItem("konyOfflineSessionsCount"));
		// Only the absence of "sec" in the masked text is asserted.
		assertFalse(KonyUtil.maskTheString("secret1").contains("sec"));
	}

	@Test
	public void syncEngineRequestSendsFormAndHandsBackRawReply() throws Exception {
		KonyClient.setContext(context);
		backend.reply("/sync/download", "{\"opstatus\":5,\"rows\":[]}");
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("X-Sync-Scope", "accounts"));
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("batch", "1"));
		// Calling run() directly keeps the request on the test thread, so the callback has already
		// fired and results.poll() needs no wait. The 42L is handed back unchanged as objPtr.
		new RestRequestThread(backend.url("/sync/download"), 0, headers, params, 42L, new SyncServiceCallback() {
			@Override
			public void call(String result, long objPtr, boolean exceptionOccurred, String errorCode, String errorDetails) {
				results.add(objPtr + " " + exceptionOccurred + " " + result);
			}
		}).run();
		// the engine gets the raw reply, whatever its opstatus
		assertEquals("42 false {\"opstatus\":5,\"rows\":[]}", results.poll());
		LocalBackend.Request sent = backend.to("/sync/download").get(0);
		assertEquals("POST", sent.method);
		assertEquals("batch=1", sent.body);
		assertEquals("accounts", sent.header("X-Sync-Scope"));
	}

	@Test
	public void syncEngineRequestReportsAFailedReplyAsAnError() throws Exception {
		KonyClient.setContext(context);
		// no reply is set for the path, so the backend answers 404 with a JSON message
		new RestRequestThread(backend.url("/sync/upload"), 1, null, null, 7L, new SyncServiceCallback() {
			@Override
			public void call(String result, long objPtr, boolean exceptionOccurred, String errorCode, String errorDetails) {
				results.add(objPtr + " " + exceptionOccurred + " " + errorCode + " " + errorDetails);
			}
		}).run();
		// On a failed reply the callback gets exceptionOccurred true, REQUEST_FAILED_ERROR_CODE,
		// and the raw body as errorDetails.
		assertEquals("7 true " + KonyException.REQUEST_FAILED_ERROR_CODE + " {\"message\":\"no such path\"}", results.poll());
	}

	@Test
	public void messagingFailureWithoutMessageReachesCallback() throws Exception {
		// Both replies carry a non-zero opstatus with no errmsg, so onFailure must still be
		// reached without a message.
		backend.reply("/kms/subscribers", "{\"opstatus\":8}");
		backend.reply("/kms/messages/open/m3", "{\"opstatus\":8}");
		new KonyClient().initWithServiceDoc(context, "k", "s", backend.serviceDoc());
		// Built directly rather than through the client, after initWithServiceDoc has loaded the
		// messaging URLs.
		MessagingService messaging = new MessagingServiceImpl();
		MessagingCallback callback = new MessagingCallback() {
			public void onSuccess(JSONObject result) { results.add(result); }
			public void onFailure(MessagingServiceException e) { results.add(e); }
		};
		messaging.registerInBackground("device-token", "ana", "device-1", callback);
		assertTrue(next() instanceof MessagingServiceException);
		messaging.markMessageReadInBackground("m3", callback);
		assertTrue(next() instanceof MessagingServiceException);
	}
}
