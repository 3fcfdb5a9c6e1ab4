/*
 * Sends HTTP requests through the cube request library without blocking the caller: every public
 * method only queues a Runnable on one shared MyHandlerThread, and that Runnable later builds a
 * SimpleRequest, fills in the URL, parameters and files, and sends it. Requests therefore start in
 * the order they were queued, one per 300 ms polling pass. Results come back through the caller's
 * RequestJsonHandler, wrapped by the adapter below. The arguments are captured by reference, so
 * changes made to a map or file set before its Runnable runs are included in the request.
 */
package com.rendalio.ppk20.Util;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestHandler;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    /**
     * Created when the class is first used, which also constructs MyHandlerThread and so needs the
     * application instance to exist already.
     */
    private static MyHandlerThread sThread = new MyHandlerThread("HttpRequest");

    /**
     * Adapts a RequestJsonHandler to RequestHandler<JsonData>, passing the parsed JSON through
     * unchanged and forwarding the failure and finish callbacks.
     */
    private static class MyRequestHandler implements RequestHandler<JsonData> {
        private RequestJsonHandler handler = null;

        public MyRequestHandler(RequestJsonHandler handler) {
            this.handler = handler;
        }

        @Override
        public JsonData processOriginData(JsonData originData) {
            return originData;
        }

        @Override
        public void onRequestFail(FailData failData) {
            handler.onRequestFail(failData);
        }

        @Override
        public void onRequestFinish(JsonData responseData) {
            handler.onRequestFinish(responseData);
        }
    }

    public static void reverseGet(final Map<String, ?> map, final String url,
                                  final RequestJsonHandler handler) {
        sThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                RequestHandler<JsonData> requestHandler = new MyRequestHandler(handler);
                SimpleRequest<JsonData> req = new SimpleRequest<JsonData>(requestHandler);
                RequestData data = req.getRequestData();
                data.setRequestUrl(url);
                // The map goes into the URL query string, while reversePost puts the same kind of
                // map into the request body.
                data.addQueryData(map);
                req.send();
            }
        });
    }

    public static void reversePost(final Map<String, ?> map, final String url, final RequestJsonHandler handler) {
        sThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                RequestHandler<JsonData> requestHandler = new MyRequestHandler(handler);

                SimpleRequest<JsonData> req = new SimpleRequest<JsonData>(requestHandler);

                RequestData data = req.getRequestData();
                data.setRequestUrl(url);
                data.addPostData(map);
                req.send();
            }
        });
    }

    /**
     * Sends to the URL with no added parameters.
     */
    public static void reverse(final String url, final RequestJsonHandler handler) {
        sThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                RequestHandler<JsonData> requestHandler = new MyRequestHandler(handler);

                SimpleRequest<JsonData> req = new SimpleRequest<JsonData>(requestHandler);
                RequestData data = req.getRequestData();
                data.setRequestUrl(url);
                req.send();
            }
        });
    }

    public static void uploadFile(final Map<String, ?> body, final String url,
                                  final File file, final String strKey,
                                  final RequestJsonHandler handler) {
        sThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                RequestHandler<JsonData> requestHandler = new MyRequestHandler(handler);

                SimpleRequest<JsonData> req = new SimpleRequest<JsonData>(requestHandler);
                RequestData data = req.getRequestData();
                data.setRequestUrl(url);
                // A null body or a missing key or file is skipped, so the request can go out with
                // only fields, only the file, or neither.
                if (body != null) {
                    data.addPostData(body);
                }
                if (strKey != null && file != null) {
                    data.addFile(strKey, file);
                }
                req.send();
            }
        });
    }

    public static void uploadFiles(final Map<String, ?> body, final String url,
                                   final HashMap<String, File> files,
                                   final RequestJsonHandler handler) {
        sThread.postRunnable(new Runnable() {
            @Override
            public void run() {

                RequestHandler<JsonData> requestHandler = new MyRequestHandler(handler);

                SimpleRequest<JsonData> req = new SimpleRequest<JsonData>(requestHandler);
                RequestData data = req.getRequestData();
                data.setRequestUrl(url);
                // Unlike uploadFile, the body is added without a null check.
                data.addPostData(body);

                if (files != null && files.size() > 0) {
                    for (String key : files.keySet()) {
                        File file = files.get(key);
                        // Files that are null or have length 0, which includes a path that does
                        // not exist, are left out. HashMap iteration gives no fixed order for the
                        // file parts.
                        if (file != null && file.length() > 0) {
                            data.addFile(key, file);
                        }
                    }
                }
                req.send();
            }
        });
    }
}
