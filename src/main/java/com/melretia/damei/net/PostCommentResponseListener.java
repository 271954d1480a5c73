/*
 * Callback that receives a response body, or null when HttpResponseUtils saw a failure.
 */
package com.melretia.damei.net;

import org.json.JSONException;

public interface PostCommentResponseListener {
    public void requestCompleted(String response) throws JSONException;
}
