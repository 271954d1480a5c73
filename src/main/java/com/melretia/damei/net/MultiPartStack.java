/*
 * Volley HttpStack that routes MultiPartRequest instances to a hand-built multipart POST over
 * HttpURLConnection and sends everything else to HurlStack. For a multipart request the entity is
 * built first. Then a connection is opened with the request's timeout for both connect and read,
 * the headers are merged and the body is written. The reply is wrapped as an Apache HttpResponse,
 * the form Volley's network layer reads.
 */
package com.melretia.damei.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Sends a MultiPartRequest as a multipart/form-data POST: each string upload as a UTF-8 text
 * field, each path of getFileNameUploads() as a file part named file0, file1, ... in list order,
 * and each entry of getFileUploads() as a file part under its key. Other requests go through
 * Volley's HurlStack.
 */
public class MultiPartStack implements HttpStack {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * One HurlStack, reused for every request that is not multipart.
	 */
	private final HurlStack hurlStack = new HurlStack();

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		if (!(request instanceof MultiPartRequest)) {
			return hurlStack.performRequest(request, additionalHeaders);
		}
		// Built first because its Content-Type carries the generated boundary, which must be set
		// on the connection before the body is written.
		HttpEntity entity = createEntity((MultiPartRequest) request);

		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		int timeoutMs = request.getTimeoutMs();
		// The same value bounds connecting and each read; for example, a 5000 ms timeout allows
		// 5000 ms to connect and 5000 ms per read wait.
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// Copied into a new map so the request's own header map is left unchanged; on a duplicate
		// key, additionalHeaders win.
		Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
		headers.putAll(additionalHeaders);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.addRequestProperty(header.getKey(), header.getValue());
		}
		// Set after the loop so it replaces any Content-Type from the headers, and its value names
		// the boundary the body uses.
		connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
		OutputStream out = connection.getOutputStream();
		try {
			// Writing the body sends the request, and file parts are read from disk at this point.
			entity.writeTo(out);
		} finally {
			// Closed in finally so the stream is released even when writing fails.
			out.close();
		}

		// Blocks until the status line arrives, bounded by the read timeout.
		int responseCode = connection.getResponseCode();
		// HttpURLConnection returns -1 when no valid HTTP status line could be read.
		if (responseCode == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
				new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
		response.setEntity(entityFromConnection(connection));
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			// The status line comes back under a null key.
			if (header.getKey() != null) {
				// Only the first value of a repeated header is kept.
				response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
			}
		}
		return response;
	}

	private HttpEntity createEntity(MultiPartRequest request) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// RFC 6532 writes part headers, Chinese file names included, in UTF-8; the charset also
		// goes into the request's Content-Type.
		builder.setMode(HttpMultipartMode.RFC6532);
		builder.setCharset(UTF_8);
		// Text fields are sent as text/plain with UTF-8 as their charset.
		ContentType text = ContentType.create("text/plain", UTF_8);
		for (Map.Entry<String, String> field : request.getStringUploads().entrySet()) {
			// A null value has no form representation, so the field is left out.
			if (field.getValue() != null) {
				builder.addTextBody(field.getKey(), field.getValue(), text);
			}
		}
		List<String> paths = request.getFileNameUploads();
		for (int i = 0; i < paths.size(); i++) {
			addFile(builder, "file" + i, new File(paths.get(i)));
		}
		for (Map.Entry<String, File> file : request.getFileUploads().entrySet()) {
			addFile(builder, file.getKey(), file.getValue());
		}
		return builder.build();
	}

	private void addFile(MultipartEntityBuilder builder, String name, File file) {
		// Guessed from the extension: for example, a.jpg gives image/jpeg, and an unknown
		// extension yields null, so the part falls back to application/octet-stream.
		String mimeType = URLConnection.guessContentTypeFromName(file.getName());
		ContentType contentType = mimeType == null ? ContentType.DEFAULT_BINARY : ContentType.create(mimeType);
		// The file's own name, not the part name, goes into the part's filename.
		builder.addBinaryBody(name, file, contentType, file.getName());
	}

	private static HttpEntity entityFromConnection(HttpURLConnection connection) {
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream inputStream;
		try {
			inputStream = connection.getInputStream();
		} catch (IOException e) {
			// Error statuses (4xx, 5xx) carry their body on the error stream.
			inputStream = connection.getErrorStream();
		}
		entity.setContent(inputStream);
		// This is -1 when the server sends no length, and the entity then reports an unknown
		// length.
		entity.setContentLength(connection.getContentLength());
		entity.setContentEncoding(connection.getContentEncoding());
		// The server's content type is passed through so the reader can pick the response charset
		// from it.
		entity.setContentType(connection.getContentType());
		return entity;
	}
}
