package app.animation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Builds the multipart body of an HttpConnection POST. A name "filename=field" is a file part of
 * that field whose value is the file path; any other name is a text part.
 */
final class MultipartBuilder
{
	private List parts = new ArrayList();

	final void addParts(List params)
	{
		parts.addAll(params);
	}

	final HttpEntity build()
	{
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (int i = 0; i < parts.size(); i++)
		{
			NameValuePair part = (NameValuePair) parts.get(i);
			String name = part.getName();
			// Name "filename=photo" with value "/data/a.jpg" becomes the file part "photo" with
			// file name a.jpg.
			if (name.startsWith("filename="))
			{
				// The file's content is read when the entity is written, not here.
				File file = new File(part.getValue());
				builder.addBinaryBody(name.substring("filename=".length()), file,
						ContentType.APPLICATION_OCTET_STREAM, file.getName());
			}
			else
			{
				// A null value is sent as an empty text part. Text parts are sent as UTF-8 plain
				// text.
				builder.addTextBody(name, part.getValue() == null ? "" : part.getValue(),
						ContentType.TEXT_PLAIN.withCharset("UTF-8"));
			}
		}
		return builder.build();
	}
}
