/*
 * Builds a multipart HTTP entity from text parameters plus either a set of named file bodies or
 * one single body, and records every input stream it opens. setParams and setSingleBody supply the
 * data first. buildEntity then feeds it into a MultipartEntityBuilder in browser-compatible mode,
 * and closeStreams closes the recorded streams once the entity is no longer needed.
 */
package app.animation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public final class MultipartBodyBuilder
{
	private Hashtable fileBodies = null;
	private ArrayList textParams = null;
	private DataSource singleBody = null;
	/**
	 * Collects each stream that buildEntity opens, for closeStreams to close.
	 */
	private ArrayList openStreams = new ArrayList(4);

	final void setSingleBody(DataSource dataSource)
	{
		singleBody = dataSource;
	}

	final void setParams(RequestParams httpReq)
	{
		if (httpReq != null)
		{
			fileBodies = httpReq.getFileBodies();
			textParams = httpReq.getParams();
		}
	}

	final HttpEntity buildEntity()
	{
		HttpEntity multipartBody = null;

		try
		{
    		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    		for (int i = 0; textParams != null && i < textParams.size(); i++)
    			builder.addTextBody(((NameValuePair)textParams.get(i)).getName(),
    				((NameValuePair)textParams.get(i)).getValue());
    		// File bodies take priority: the single body is added only when no file bodies are
    		// set.
    		if (fileBodies != null
    				&& fileBodies.size() > 0)
    		{
    			Object[] names = fileBodies.keySet().toArray();
    			DataSource dataSource = null;
    			for (int i = 0; i < names.length; i++)
    			{
    				dataSource = (DataSource)fileBodies.get(names[i]);
    				InputStream s = dataSource.getInputStream();
    				openStreams.add(s);
    				// Every file goes into a part named file, with its hashtable key used as the
    				// filename.
    				builder.addBinaryBody("file", s, ContentType
    					.APPLICATION_OCTET_STREAM, (String)names[i]);
    			}
    		}
    		else if (singleBody != null)
    		{
    			InputStream s = singleBody.getInputStream();
    			openStreams.add(s);
    			builder.addBinaryBody("file", s);
    		}
            
    		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    		multipartBody = builder.build();
		}
		catch (Exception ex)
		{
			// Ignore
		}
		// Null when building threw, because the exception is ignored.
		return multipartBody;
	}

	final void closeStreams()
	{
		if (openStreams != null && openStreams.size() != 0)
		{
			InputStream s = null;
			for (int i = 0; i < openStreams.size(); i++)
			{
				s = (InputStream)openStreams.get(i);
				LuaValues.closeQuietly(s);
			}
		}
	}
}
