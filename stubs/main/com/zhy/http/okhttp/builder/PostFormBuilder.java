// Stand-in for the "okhttputils" library (com.zhy.http.okhttp), which no registry serves: a small working replacement over okhttp3.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Builds a POST request: a multipart form when files are added, otherwise an empty form. */
public class PostFormBuilder {
    private String url;
    private final List<String[]> fileNames = new ArrayList<String[]>();
    private final List<File> files = new ArrayList<File>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Adds a file part: form field name, the file name sent to the server, and the file. */
    public PostFormBuilder addFile(String name, String filename, File file) {
        fileNames.add(new String[] {name, filename});
        files.add(file);
        return this;
    }

    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            body = new FormBody.Builder().build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < files.size(); i++) {
                String[] names = fileNames.get(i);
                File file = files.get(i);
                multipart.addFormDataPart(names[0], names[1],
                        RequestBody.create(MediaType.parse(guessMimeType(names[1])), file));
            }
            body = multipart.build();
        }
        return new RequestCall(new Request.Builder().url(url).post(body).build());
    }

    private static String guessMimeType(String filename) {
        String type = filename == null ? null : URLConnection.guessContentTypeFromName(filename);
        return type != null ? type : "application/octet-stream";
    }
}
