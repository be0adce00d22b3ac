package app.animation;

import java.net.HttpURLConnection;

/**
 * The native side of a script request object, whose script handle is vmPersistent, with the
 * end steps its tasks run on the script thread; and the kind of a response body: "rawdata" for
 * a binary body, "text" otherwise.
 */
public abstract class ResponseTypes
{
	long vmPersistent = 0L;

	/**
	 * Text, JSON, XML and JavaScript bodies are "text"; any other type, or none, is "rawdata".
	 */
	static String getResponseType(HttpURLConnection connection)
	{
		// A missing Content-Type gives "rawdata".
		String type = connection.getContentType();
		if (type != null)
		{
			type = type.toLowerCase();
			// For example, "application/json; charset=utf-8" is "text", while "image/png" is
			// "rawdata".
			if (type.startsWith("text/") || type.contains("json") || type.contains("xml")
					|| type.contains("javascript") || type.contains("x-www-form-urlencoded"))
				return "text";
		}
		return "rawdata";
	}

	abstract void cleanup();

	abstract void complete(long context);

	abstract void retry(long context);

	abstract void abort();
}
