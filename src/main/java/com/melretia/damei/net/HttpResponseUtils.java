/*
 * Sends multipart POST requests through one shared Volley RequestQueue and hands each reply body
 * to a PostCommentResponseListener. postJson compresses image files by extension, builds an
 * anonymous MultiPartStringRequest whose overrides supply the form fields and file paths, attaches
 * the stored cookie, and enqueues it. On the response path, parseNetworkResponse saves any
 * Set-Cookie header through SharePreferenceUtil before decoding the body, so the next request
 * sends that cookie back. Failures reach the same listener with a null body and also show a toast.
 */
package com.melretia.damei.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.melretia.damei.utils.ImageUploadUtils;
import com.melretia.damei.utils.SharePreferenceUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("DefaultLocale")
public class HttpResponseUtils {

    /**
     * Context from the first getInstace call. It is used for the failure toast and for reaching
     * SharePreferenceUtil.
     */
    private Context activity;
    private static HttpResponseUtils httpUtils;
    // 定义全局的RequestQueue
    private RequestQueue mSingleQueue;

    /**
     * Every request this class sends goes through MultiPartStack, because the queue is created
     * over it.
     */
    private HttpResponseUtils(Context activity) {
        this.activity = activity;
        // 分配RequestQueue内存空间
        mSingleQueue = Volley.newRequestQueue(activity, new MultiPartStack());
    }

    /**
     * Builds the instance lazily. Later calls ignore their argument and return the first instance,
     * which keeps the first Context.
     */
    public static HttpResponseUtils getInstace(Context act) {
        if (httpUtils == null) {
            httpUtils = new HttpResponseUtils(act);
        }
        return httpUtils;
    }

    /**
     * 封装POST请求方法
     *
     * @param commentResponseListener
     */
    public <T> void postJson(String httpUrl, Map<String, String> params, final PostCommentResponseListener commentResponseListener) {

        // Delegates with an empty file list, so the request carries only the form fields.
        postJson(httpUrl, new ArrayList<String>(), params, commentResponseListener);
    }

    public void postJson(String httpUrl, List<String> files, Map<String, String> params, final PostCommentResponseListener commentResponseListener) {
        // A null url or listener makes the call do nothing: nothing is queued and the listener is
        // never called.
        if (httpUrl == null || commentResponseListener == null) {
            return;
        }
        List<String> uploadFiles = new ArrayList<String>();
        if (files != null) {
            // The extension check ignores case, so photo.JPG matches. Other paths, such as .mp4,
            // are added unchanged.
            for (String filePath : files) {
                // 图片文件先压缩再上传
                if (filePath.toLowerCase().endsWith(".jpg")
                        || filePath.toLowerCase().endsWith(".png")
                        || filePath.toLowerCase().endsWith(".jpeg")
                        || filePath.toLowerCase().endsWith(".gif")) {
                    // The path ImageUploadUtils returns replaces the original, and that returned
                    // path is what gets uploaded.
                    filePath = ImageUploadUtils.compressImage(filePath);
                }
                uploadFiles.add(filePath);
            }
        }
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
                Request.Method.POST, httpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("json", "----------response-->>" + response);
                        try {
                            // Any exception the listener throws, including JSONException from
                            // parsing, is caught and logged, so it never propagates out of this
                            // callback.
                            commentResponseListener.requestCompleted(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("-----VolleyError---", "-----请求失败--->>"
                        + error.toString());
                try {
                    // Errors come through the same callback with a null response, so listeners
                    // must treat null as failure.
                    commentResponseListener.requestCompleted(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the listener has been called, using the Context kept in the single
                // instance.
                Toast.makeText(activity, "服务器连接失败！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                Response<String> superResponse = null;
                try {
                    // The value stored under Set-Cookie replaces the saved cookie. Responses
                    // without that header leave the saved cookie unchanged.
                    String headCookie = response.headers.get("Set-Cookie");
                    SharePreferenceUtil preferenceUtil = SharePreferenceUtil
                            .getInstance(activity);
                    if (headCookie != null) {
                        preferenceUtil.setCookie(headCookie);
                    }
                    // The body is always decoded as UTF-8, whatever charset the headers name.
                    String bodyJson = new String(response.data, "UTF-8");
                    // Cache metadata is taken from the response headers by HttpHeaderParser.
                    superResponse = Response.success(bodyJson,
                            HttpHeaderParser
                                    .parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // Turns the encoding failure into a ParseError, which Volley hands to the
                    // error listener above.
                    superResponse = Response.error(new ParseError(e));
                }
                return superResponse;
            }

            @Override
            public Map<String, File> getFileUploads() {
                // Always empty, because files travel only as paths from getFileNameUploads.
                return new HashMap<String, File>();
            }

            @Override
            public Map<String, String> getStringUploads() {
                // Returns the caller's map itself rather than a copy made here.
                return params;
            }

            @Override
            public List<String> getFileNameUploads() {
                // These are the paths collected above, with image entries already replaced by
                // their compressed paths.
                return uploadFiles;
            }
        };
        // The cookie saved by an earlier response is attached before queuing. An empty string, the
        // default when none is stored, skips this.
        SharePreferenceUtil preferenceUtil = SharePreferenceUtil
                .getInstance(activity);
        String cookie = preferenceUtil.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            multiPartRequest.setCookie(cookie);
        }
        // Adding the request to the queue starts it asynchronously, so postJson returns at once.
        mSingleQueue.add(multiPartRequest);
    }
}
