/*
 * Makes blocking HTTP calls with HttpURLConnection, so callers must stay off the main thread.
 * postData sends a binary POST and returns only the status code. httpGet returns the body text of
 * a GET. downloadBitmap decodes an image into a Bitmap. Failures in postData and httpGet are
 * logged when logging is enabled and reported through NetworkUtils.onRequestFailed, while
 * downloadBitmap only prints the stack trace. Failure shows in the return value: -1 from postData,
 * an empty or error string from httpGet, and null from downloadBitmap.
 */
package com.zendanex.adsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zendanex.adsdk.common.ThrowableFormatter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Http工具类 **/
public final class HttpUtils {

    /**
     * 通过HTTP POST方式上传数据，返回响应码
     *
     * @param baseUrl
     *            请求地址
     * @param id
     *            duid
     * @param query
     *            查询参数
     * @param buf
     *            数据报文
     */
    public static int postData(String baseUrl, String id, String query, byte[] buf) {
        // The result stays -1 for rejected input and for any exception; otherwise it is the
        // server's HTTP status.
        int responseCode = -1;
        // A null or empty base URL or a null body returns -1 before any network use; query and id
        // are not checked, so a null one appears in the URL as the text null.
        if (baseUrl == null || buf == null || baseUrl.isEmpty()) {
            return responseCode;
        }
        // 发送长度不能大于整数大值
        if (buf.length > Integer.MAX_VALUE || buf.length < Integer.MIN_VALUE) {
            return responseCode;
        }
        String encodedURL = NetworkUtils.encodeUrl(baseUrl);
        // Only the base passes through encodeUrl, so query and id must already be URL-safe; query
        // a=1 and id 7 give encodeUrl(base)?a=1&duid=7.
        String urlString = encodedURL + "?" + query + "&duid=" + id;
        URL url = null;
        DataOutputStream out = null;
        BufferedReader reader = null;
        try {
            url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 30 s to connect and 50 s to read.
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(50 * 1000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("connection", "keep-alive");// 设置会话保持
            con.setRequestProperty("Charsert", "UTF-8");
            con.setRequestProperty("Content-Type", "application/octet-stream");
            out = new DataOutputStream(con.getOutputStream());
            out.write(buf);
            out.flush();
            // getResponseCode waits for the status line after the body has been written and
            // flushed above.
            responseCode = con.getResponseCode();
            String buffer = "";
            String temp;
            // Codes of 400 and above skip the body read, since getInputStream throws for error
            // statuses.
            if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                while ((temp = reader.readLine()) != null) {
                    buffer += temp;
                }
            }
            out.close();
            con.disconnect();
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.error(ThrowableFormatter.format(e));
            }
            // Any exception resets the result to -1, even one raised after a status code had
            // already been read.
            responseCode = -1;
            NetworkUtils.onRequestFailed();
        } finally {
            // Covers the exception path, where out or reader may still be open.
            try {
                if (out != null)
                    out.close();
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                if (Logger.isEnabled()) {
                    Logger.error(ThrowableFormatter.format(e));
                }
            }
        }
        return responseCode;
    }

    /**
     * http get 发送请求取得response信息
     *
     * @param url
     * @param req
     * @return response String
     */
    public static String httpGet(String url, String req) {
        // This empty string is returned for a non-200 status and for exceptions, except on
        // getAdResource URLs.
        String resp = "";
        BufferedReader br = null;

        try {
            String fullUrl = url;
            // The query is appended only when non-empty, and the whole URL including the query
            // goes through encodeUrl.
            if (!TextUtils.isEmpty(req)) {
                fullUrl += "?" + req;
            }
            String encodedUrl = NetworkUtils.encodeUrl(fullUrl);
            HttpURLConnection con = (HttpURLConnection) new URL(encodedUrl).openConnection();
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(50 * 1000);
            con.connect();
            int status = con.getResponseCode();
            if (Logger.isEnabled()) {
                Logger.debug("status = " + status);
            }

            // Any status other than 200 or -1 returns early: for getAdResource URLs a 404 becomes
            // the text 404, otherwise the empty string; -1, which means no valid HTTP response,
            // falls through to the body read.
            if (status != HttpURLConnection.HTTP_OK && status != -1) {
                if (url.contains("getAdResource")) {
                    resp = status + "";
                }
                return resp;
            }
            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                // Every line gets a trailing newline, so a non-empty body always ends with one.
                buffer.append(line).append("\n");
            }
            resp = buffer.toString();
        } catch (Exception e) {
            NetworkUtils.onRequestFailed();
            if (Logger.isEnabled()) {
                Logger.error(ThrowableFormatter.format(e));
            }
            // For getAdResource URLs the formatted exception text is returned, so callers on that
            // path must tell errors from bodies by content.
            if (url.contains("getAdResource")) {
                resp = ThrowableFormatter.format(e);
            }
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                if (Logger.isEnabled()) {
                    Logger.error(ThrowableFormatter.format(e));
                }
            }
        }
        return resp;
    }

    /**
     * 下载图片
     *
     * @param imgUrl
     * @return
     */
    public static Bitmap downloadBitmap(String imgUrl) {
        HttpURLConnection conn = null;
        InputStream input = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(imgUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Connect timeout of 6 s; the request method is set explicitly to GET.
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("GET");
            int responseCode = conn.getResponseCode();
            // Only status 200 is decoded; any other code returns null without reading the body.
            if (responseCode == 200) {
                input = conn.getInputStream();
                if (null != input) {
                    // decodeStream returns null when the bytes are not a decodable image, and that
                    // null becomes the result.
                    bitmap = BitmapFactory.decodeStream(input);
                }
            }
        } catch (Exception e) {
            // Exceptions are printed rather than sent through Logger, and they leave bitmap as
            // null.
            e.printStackTrace();
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The connection is released after the stream has been closed, on both the success and
            // failure paths.
            if (null != conn) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

}
