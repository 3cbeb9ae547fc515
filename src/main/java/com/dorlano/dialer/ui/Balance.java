/*
 * Makes two blocking HTTP calls to the operator API. A GET's comma-separated answer fills an
 * Opcode, and a form POST's body becomes the balance. Each call builds its own DefaultHttpClient,
 * runs on the calling thread and lets IOException reach the caller.
 */
package com.dorlano.dialer.ui;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Calls of the operator API: the pin check and the login that answers the account's balance.
 */
@SuppressWarnings("deprecation")
public class Balance {

    /**
     * The answer is "server,type" for a known pin and "Invalid pin" otherwise, which becomes the
     * server text.
     */
    public static Opcode getCheckApi(Context context, String url) throws IOException {
        HttpClient client = new DefaultHttpClient();
        // Example: "sip.example.net:5060,C" gives server "sip.example.net:5060" and type "C".
        // "Invalid pin" has no comma, so only the server is set and type keeps its empty default.
        // An empty body still yields one element, so answer[0] always exists.
        String[] answer = EntityUtils.toString(client.execute(new HttpGet(url)).getEntity()).trim().split(",");
        Opcode op = new Opcode();
        op.setServer(answer[0]);
        if (answer.length > 1) {
            op.setType(answer[1]);
        }
        return op;
    }

    /**
     * The balance comes under "bal" when the account is accepted, and "--.--" otherwise.
     */
    public static HashMap<String, String> getLogin(Context context, String id, String password, String url, String phone) throws IOException {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("username", id));
        form.add(new BasicNameValuePair("password", password));
        form.add(new BasicNameValuePair("phone", phone));
        // The form is sent URL-encoded in UTF-8, e.g.
        // username=alice&password=secret&phone=5550100.
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        HttpResponse response = client.execute(post);
        String body = EntityUtils.toString(response.getEntity());
        HashMap<String, String> hm = new HashMap<String, String>();
        // Any status but 200, such as 403, gives "--.--"; a 200 body is stored untrimmed.
        // Connection or protocol failures throw before reaching this line, so callers must handle
        // both outcomes.
        hm.put("bal", response.getStatusLine().getStatusCode() == 200 ? body : "--.--");
        return hm;
    }
}
