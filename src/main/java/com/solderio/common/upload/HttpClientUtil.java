/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection. A MultipartForm gathers file
 * fields and the address to post to. submitForm streams each file under its own part header,
 * writes the closing boundary, and then reads a 200 reply's body as UTF-8.
 */
package com.solderio.common.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data uploads: a form holds file fields and the address it goes to.
 */
public class HttpClientUtil {
    /**
     * The same 30 seconds applies to connecting and to each read.
     */
    private static final int TIMEOUT = 30 * 1000;

    public class MultipartForm {
        /**
         * names and files are parallel lists: entry i of one belongs to entry i of the other, and
         * addFileField is the only way to add to them.
         */
        private final List<String> names = new ArrayList<String>();
        private final List<File> files = new ArrayList<File>();
        private String action;

        public void addFileField(String name, File file) {
            names.add(name);
            files.add(file);
        }

        public void setAction(String action) {
            this.action = action;
        }
    }

    /**
     * Posts the form and returns the reply's body, or "" when the request fails.
     */
    public static String submitForm(MultipartForm form) {
        // The boundary changes with each call, since it ends in the current time in milliseconds.
        String boundary = "----BabyFormBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(form.action).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // Each part is a boundary line, a disposition with the field and file name, an
            // octet-stream type, a blank line, the raw bytes and a CRLF.
            for (int i = 0; i < form.files.size(); i++) {
                File file = form.files.get(i);
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + form.names.get(i)
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                copy(new FileInputStream(file), out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter, with its trailing "--", ends the body. A form with no files
            // sends only this line.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is treated like a failure, and the reply body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(conn.getInputStream(), body);
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The connection is released whether the call returns a body or "".
            if (conn != null) conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The input is closed even when a write fails. The output is left for the caller to
            // close.
            in.close();
        }
    }
}
