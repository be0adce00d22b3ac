package app.animation;

/**
 * The connection used when secure requests are chosen; HttpConnection already sends https
 * through SecureSocketFactory.
 */
final class SecureConnection extends HttpConnection
{
	SecureConnection(String url)
	{
		// Adds nothing. All https handling comes from HttpConnection.
		super(url);
	}
}
