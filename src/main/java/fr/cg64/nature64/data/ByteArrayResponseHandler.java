package fr.cg64.nature64.data;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Returns the response body as bytes. A status of 300 or more throws an HttpResponseException,
 * an IOException, so the downloaders' retry and error paths run.
 */
public class ByteArrayResponseHandler implements ResponseHandler<byte[]> {

	@Override
	public byte[] handleResponse(HttpResponse response) throws IOException {
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() >= 300) {
			throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
		}
		HttpEntity entity = response.getEntity();
		return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
	}
}
