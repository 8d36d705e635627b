// Stand-in for the volley fork the app imports (not served by any registry here): called members only.
package com.android.volley.request;

import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request whose body is multipart/form-data: one part a file added with addFile.
 */
public class SimpleMultiPartRequest extends StringRequest {
    private final String boundary = "----delivery" + System.nanoTime();
    private final Map<String, String> files = new LinkedHashMap<>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addFile(String name, String path) {
        files.put(name, path);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        Charset utf8 = Charset.forName("UTF-8");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> file : files.entrySet()) {
                File f = new File(file.getValue());
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + f.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(utf8));
                body.write(Files.readAllBytes(f.toPath()));
                body.write("\r\n".getBytes(utf8));
            }
            body.write(("--" + boundary + "--\r\n").getBytes(utf8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return body.toByteArray();
    }
}
