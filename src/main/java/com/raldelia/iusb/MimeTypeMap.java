package com.raldelia.iusb;

import java.util.HashMap;

/**
 * MIME types by lower-case file extension; FileServer falls back to application/octet-stream.
 */
class MimeTypeMap extends HashMap<String, String> {
    MimeTypeMap() {
        String[] pairs = {
            "htm", "text/html", "html", "text/html", "css", "text/css", "js", "text/javascript",
            "txt", "text/plain", "csv", "text/csv", "xml", "text/xml", "json", "application/json",
            "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
            "bmp", "image/bmp", "webp", "image/webp", "svg", "image/svg+xml", "ico", "image/x-icon",
            "mp3", "audio/mpeg", "m4a", "audio/mp4", "ogg", "audio/ogg", "wav", "audio/wav",
            "flac", "audio/flac", "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp",
            "webm", "video/webm", "mkv", "video/x-matroska", "avi", "video/x-msvideo",
            "mov", "video/quicktime", "pdf", "application/pdf", "zip", "application/zip",
            "gz", "application/gzip", "tar", "application/x-tar",
            "apk", "application/vnd.android.package-archive", "doc", "application/msword",
            "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xls", "application/vnd.ms-excel",
            "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "ppt", "application/vnd.ms-powerpoint",
            "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        };
        for (int i = 0; i < pairs.length; i += 2) {
            put(pairs[i], pairs[i + 1]);
        }
    }
}
