/*
 * Runs HTTP calls asynchronously on one shared OkHttp client and hands each outcome to a callback
 * on the main thread. GET, form POST and multipart upload all go through deliverString, while
 * downloads stream the body to a file and report its absolute path. Both paths end in sendSuccess
 * or sendFailed, which post to a main-looper Handler, so callbacks may touch views. The delegates
 * are inner classes that share the singleton's client and delivery handler.
 */
package com.branolor.woxiao.util.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 类描述：OkHttp 封装，异步 GET / 表单 POST / 下载文件 / 上传文件，结果回调在主线程
 */
public class OkHttpClientManager {

    /**
     * Created eagerly with the class, so every static method uses the same client; the test base
     * reads this field and mOkHttpClient by name through reflection, so renaming either breaks it.
     */
    private static final OkHttpClientManager mInstance = new OkHttpClientManager();

    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Bound to the main looper: runnables posted here run on the UI thread in the order they were
     * posted.
     */
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private final DownloadDelegate mDownloadDelegate = new DownloadDelegate();
    private final UploadDelegate mUploadDelegate = new UploadDelegate();

    private OkHttpClientManager() {
    }

    /**
     * 异步 GET，回调得到返回的字符串
     */
    public static void getAsyn(String url, ResultCallback<?> callback) {
        Request request = new Request.Builder().url(url).build();
        mInstance.deliverString(request, callback);
    }

    /**
     * 异步表单 POST，params 可以为 null
     */
    public static void postAsyn(String url, Param[] params, ResultCallback<?> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // A null params array sends an empty form body, still as a POST.
        if (params != null) {
            for (Param param : params) {
                builder.add(param.key, param.value);
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        mInstance.deliverString(request, callback);
    }

    public static DownloadDelegate getDownloadDelegate() {
        return mInstance.mDownloadDelegate;
    }

    public static UploadDelegate getUploadDelegate() {
        return mInstance.mUploadDelegate;
    }

    /**
     * Network errors go to onFailure, while a response whose status is outside 200 to 299 becomes
     * an IOException such as "HTTP 404" and is reported the same way.
     */
    private void deliverString(Request request, final ResultCallback<?> callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read before the status check, so an error response is drained
                    // too; its text is then dropped and only the code reaches onError.
                    String result = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    sendSuccess(result, callback);
                } catch (IOException e) {
                    sendFailed(response.request(), e, callback);
                }
            }
        });
    }

    private void sendFailed(final Request request, final Exception e, final ResultCallback<?> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * The unchecked cast passes the String to onResponse whatever T the caller declared; every
     * caller in this class delivers text, either a response body or a file path.
     */
    @SuppressWarnings("unchecked")
    private void sendSuccess(final String result, final ResultCallback<?> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                ((ResultCallback<Object>) callback).onResponse(result);
            }
        });
    }

    /**
     * 下载文件
     */
    public class DownloadDelegate {

        /**
         * 下载到 destDir/fileName，回调得到文件路径
         */
        public void downloadAsyn(String url, String destDir, String fileName, ResultCallback<?> callback) {
            downloadAsyn(url, destDir, fileName, callback, null);
        }

        public void downloadAsyn(String url, final String destDir, final String fileName,
                                 final ResultCallback<?> callback, Object tag) {
            Request request = new Request.Builder().url(url).tag(tag).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    sendFailed(request, e, callback);
                }

                @Override
                public void onResponse(Response response) {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        // destDir must already exist: FileOutputStream creates or overwrites the
                        // file but not missing folders, and that failure reaches onError as an
                        // IOException.
                        File file = new File(destDir, fileName);
                        fos = new FileOutputStream(file);
                        // Copies up to 2048 bytes per read until read returns -1, so a 5000-byte
                        // body needs at least three reads.
                        byte[] buf = new byte[2048];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        // Flushed before the path is reported; both streams are still closed in
                        // finally, after success or failure has been posted.
                        fos.flush();
                        sendSuccess(file.getAbsolutePath(), callback);
                    } catch (IOException e) {
                        sendFailed(response.request(), e, callback);
                    } finally {
                        // Each stream is closed in its own try, so a failure closing one still
                        // lets the other close.
                        try {
                            if (is != null) is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (fos != null) fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 上传文件(multipart)
     */
    public class UploadDelegate {

        /**
         * 以 fileKey 为表单字段名上传 file，回调得到返回的字符串
         */
        public void postAsyn(String url, String fileKey, File file, ResultCallback<?> callback, Object tag)
                throws IOException {
            // The content type is guessed from the file name; a name the platform map does not
            // know falls back to application/octet-stream.
            String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
            if (type == null) {
                type = "application/octet-stream";
            }
            RequestBody body = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse(type), file))
                    .build();
            Request request = new Request.Builder().url(url).post(body).tag(tag).build();
            deliverString(request, callback);
        }
    }

    /**
     * 请求结果回调，在主线程执行
     */
    public static abstract class ResultCallback<T> {

        /**
         * Runs on the main thread for network failures, non-2xx statuses and failed file writes; e
         * is the IOException that ended the call.
         */
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /**
     * 表单参数
     */
    public static class Param {
        /**
         * Private, yet the enclosing class reads key and value directly when it builds the form.
         */
        private String key;
        private String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
