/*
 * Builds a whole multipart/form-data body in memory: text fields from getParams first, then each
 * file part from getByteData, then the closing boundary. All pieces are measured before any is
 * copied, so the buffer is sized once and every progress report carries the same total. The reply
 * is passed through untouched as a NetworkResponse, and the caller's listener does any parsing.
 */
package com.lantania.ludochampion;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends getParams() and getByteData() as one multipart/form-data body and hands the raw response
 * to the listener. Progress is reported on the main thread as the body is written.
 */
public class ProgressMultipartRequest extends Request<NetworkResponse> {

    /**
     * Called on the main thread with the bytes copied so far and the full body size.
     */
    public interface ProgressListener {
        void onProgress(long transferred, long total);
    }

    public static class DataPart {
        String fileName;
        byte[] data;

        public DataPart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /**
     * Bytes copied per step. A 20000-byte file part is written as 8192, 8192 and 3616 bytes, with
     * a progress report after each.
     */
    private static final int CHUNK = 8192;

    /**
     * Separates the parts in the body, and getBodyContentType names this same field, so the header
     * and the body always agree.
     */
    private final String boundary = "----LudoChampion" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;
    private final ProgressListener progressListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProgressMultipartRequest(int method, String url,
                                    Response.Listener<NetworkResponse> listener,
                                    Response.ErrorListener errorListener,
                                    ProgressListener progressListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.progressListener = progressListener;
    }

    /**
     * The file parts by field name; subclasses override it.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        List<byte[]> pieces = new ArrayList<>();

        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null field value is written as an empty part rather than skipped.
                pieces.add(bytes("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + (e.getValue() == null ? "" : e.getValue()) + "\r\n"));
            }
        }

        Map<String, DataPart> files = getByteData();
        if (files != null) {
            for (Map.Entry<String, DataPart> e : files.entrySet()) {
                pieces.add(bytes("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue().fileName + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n"));
                // File bytes go in as they are, with no text encoding, between their header and a
                // CRLF.
                pieces.add(e.getValue().data);
                pieces.add(bytes("\r\n"));
            }
        }
        pieces.add(bytes("--" + boundary + "--\r\n"));

        // The lengths are summed first, so total is the exact body length before copying starts.
        long total = 0;
        for (byte[] piece : pieces) total += piece.length;

        ByteArrayOutputStream out = new ByteArrayOutputStream((int) total);
        for (byte[] piece : pieces) {
            for (int off = 0; off < piece.length; off += CHUNK) {
                out.write(piece, off, Math.min(CHUNK, piece.length - off));
                // out.size() is cumulative, and the closing boundary is never empty, so the last
                // report equals total. An empty piece writes nothing and sends no report.
                reportProgress(out.size(), total);
            }
        }
        return out.toByteArray();
    }

    private void reportProgress(long transferred, long total) {
        if (progressListener != null) {
            // The report is posted rather than called, so the listener can update views even
            // though Volley builds the body on its network thread.
            mainHandler.post(() -> progressListener.onProgress(transferred, total));
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw response is wrapped as it is, with a cache entry taken from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
