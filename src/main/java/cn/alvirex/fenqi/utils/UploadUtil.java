/*
 * Sends one file and optional text fields to a URL as a multipart/form-data POST. getInstance
 * hands out one shared object, and uploadFile starts a new thread that runs toUploadFile. That
 * method builds the whole multipart head in memory, streams the file after it under a fixed
 * Content-Length, then reports the response code and body, or UPLOAD_FAILED with the exception
 * text.
 */
package cn.alvirex.fenqi.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file with form fields as multipart/form-data, on a thread of its own. The listener
 * set before uploadFile gets that upload's callbacks on the upload thread.
 */
public class UploadUtil {
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    private static final String CHARSET = "UTF-8";
    /** reported by onUploadDone when no HTTP response came */
    private static final int UPLOAD_FAILED = -1;

    private static UploadUtil uploadUtil;
    private OnUploadProcessListener onUploadProcessListener;

    public interface OnUploadProcessListener {
        /**
         * @param responseCode the HTTP status, or UPLOAD_FAILED
         * @param message the body the server sent back, or what went wrong
         */
        void onUploadDone(int responseCode, String message);

        /**
         * @param uploadSize bytes of the file sent so far
         */
        void onUploadProcess(int uploadSize);

        /**
         * @param fileSize bytes of the file
         */
        void initUpload(int fileSize);
    }

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * @param filePath the file to send
     * @param fileKey the form name of the file
     * @param requestURL where to POST
     * @param param further form fields
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestURL,
                           final Map<String, String> param) {
        // Copied before the thread starts, so this upload stays bound to this listener even if the
        // shared instance gets another one.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                toUploadFile(new File(filePath), fileKey, requestURL, param, listener);
            }
        }).start();
    }

    private void toUploadFile(File file, String fileKey, String requestURL,
                              Map<String, String> param, OnUploadProcessListener listener) {
        HttpURLConnection conn = null;
        try {
            // A random UUID as boundary makes it unlikely that the separator occurs inside the
            // file bytes or field values.
            String boundary = UUID.randomUUID().toString();
            StringBuilder head = new StringBuilder();
            // Each field becomes a part: --boundary, its Content-Disposition line, a blank line,
            // then the value and CRLF.
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    head.append(PREFIX).append(boundary).append(LINE_END);
                    head.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"").append(LINE_END);
                    head.append(LINE_END);
                    head.append(entry.getValue()).append(LINE_END);
                }
            }
            // Guessed from the file name's extension; an unknown type is sent as
            // application/octet-stream.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            head.append(PREFIX).append(boundary).append(LINE_END);
            head.append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            head.append("Content-Type: ")
                    .append(contentType != null ? contentType : "application/octet-stream")
                    .append(LINE_END);
            head.append(LINE_END);
            byte[] headBytes = head.toString().getBytes(CHARSET);
            // The closing delimiter: CRLF ending the file data, then --boundary--, then CRLF.
            byte[] endBytes = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET);
            // A missing file gives 0 here; opening it below then throws, so the listener gets
            // initUpload(0) and then onUploadDone with UPLOAD_FAILED.
            int fileSize = (int) file.length();

            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The declared length must equal what is written, which is why head and end were
            // encoded to bytes first; a file that changes size while being sent makes the write or
            // close throw.
            conn.setFixedLengthStreamingMode(headBytes.length + fileSize + endBytes.length);

            if (listener != null) {
                listener.initUpload(fileSize);
            }
            // getOutputStream opens the connection, so connect failures and timeouts surface here
            // and end in UPLOAD_FAILED.
            OutputStream out = conn.getOutputStream();
            out.write(headBytes);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int uploaded = 0;
                int len;
                // onUploadProcess gets the running total, not the chunk size: a 20000-byte file
                // whose reads fill the buffer reports 8192, 16384, 20000.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    uploaded += len;
                    if (listener != null) {
                        listener.onUploadProcess(uploaded);
                    }
                }
            } finally {
                in.close();
            }
            out.write(endBytes);
            out.flush();
            out.close();

            int responseCode = conn.getResponseCode();
            // getInputStream throws for codes 400 and up, so those bodies come from the error
            // stream, which may be null and then gives an empty message.
            InputStream reply = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            String message = reply == null ? "" : readAll(reply);
            if (listener != null) {
                listener.onUploadDone(responseCode, message);
            }
        } catch (Exception e) {
            // Any failure, from a bad URL to an unreadable reply, ends in one onUploadDone with
            // UPLOAD_FAILED and the exception's text.
            Slog.printStackTrace(e);
            if (listener != null) {
                listener.onUploadDone(UPLOAD_FAILED, String.valueOf(e));
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end, decodes it as UTF-8 and closes it in every case.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
