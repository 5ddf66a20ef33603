package com.dorverix.snapmessage;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.dorverix.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SnapMessageService extends IntentService {

    Handler handler;
    private final int maxRetryCount = 5;
    private final int retryDelayMs = 200;

    public SnapMessageService() {
        super(SnapMessageService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Uri uri = intent.getData();
        String uuid = intent.getStringExtra("extra_uuid");
        CharSequence text = intent.getCharSequenceExtra("extra_text");
        Uri msgUri = intent.getParcelableExtra("extra_msg_url");
        MediaType mediaType = (MediaType) intent.getSerializableExtra("extra_media_type");
        int dbSource = intent.getIntExtra("extra_db_src", 0);
        long startTime = System.currentTimeMillis();
        if (uuid == null || msgUri == null) {
            onUploadFailed(msgUri);//失败处理
            return;
        }

        if (uri != null) {
            uploadMediaFile(uuid, uri, text, msgUri, dbSource, 0, mediaType, startTime);
        } else {
            uploadHtmlMessage(uuid, text, null, msgUri, dbSource, 0, mediaType, startTime);
        }
    }

    private String cacheDirPath;

    private String getCacheDirectoryPath() {
        if (cacheDirPath == null) {
            if (this != null && this.getExternalCacheDir() != null) {
                File cb = this.getExternalCacheDir();
                if (cb != null) {
                    cacheDirPath = cb.toString();
                }
            } else if (this != null && this.getCacheDir() != null) {
                File cb = this.getCacheDir();
                if (cb != null) {
                    cacheDirPath = cb.toString();
                }
            }
        }

        return cacheDirPath;
    }

    void uploadHtmlMessage(String uuid, CharSequence text, String key, Uri msgUrl, int src, int retryCount, MediaType mediaType, long startTime) {
        if (uuid == null || retryCount > maxRetryCount || this == null) {
            onUploadFailed(msgUrl);
            if (retryCount > maxRetryCount)
                com.b.a.b_2.a(SnapMessageService.this, "netsms_upload_fail_retry_times_para", String.valueOf(retryCount));
            return;
        }

        String msgUrlPath = null;

        if (key != null) {
            String msgSubPath = SnapMessageHelper.buildRemoteName(mediaType, key);
            if (msgSubPath != null)
                msgUrlPath = SnapMessageHelper.serverUrl(this, "http://203.0.113.1:8000/snap_message/") + msgSubPath;
        }

        String name = "/kksms_" + uuid + ".html";
        String htmlFileName = getCacheDirectoryPath() + name;
        File mHtmlFile = new File(htmlFileName);
        mHtmlFile.delete();
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>\n<html>\n<head>\n<meta  name=\"viewport\" content=\"width=device-width, initial-scale=1\" charset=\"UTF-8\">\n<title>\n")
                .append(getString(R.string.send_snap_message_title))
                .append("</title>\n</head>\n<style type=\"text/css\">\nbody {font: normal 100% Helvetica, Arial, sans-serif;}\nfont {font-size: 0.5em;}\nimg {height: auto; width: auto; width:100%;} \nvideo {height: auto; width: auto; width:100%;} \n</style>\n")
                .append("<body>\n");

        CharSequence fromStr = getString(R.string.user);
        builder.append("<font color=\"#5b5b5b\">" + String.format(getString(R.string.send_snap_message_desc), fromStr) + "</font>\n");

        builder.append("<br>");
        if (!TextUtils.isEmpty(text)) {
            builder.append(TextUtils.htmlEncode(text.toString()));
        }

        builder.append("\n<hr>\n");

        if (!TextUtils.isEmpty(msgUrlPath)) {
            switch (mediaType) {
                case Image:
                    builder.append("<img src=\"");
                    builder.append(msgUrlPath);
                    builder.append("\">");
                    break;
                case AUDIO:
                    builder.append("<audio src=\"");
                    builder.append(msgUrlPath);
                    builder.append("\" controls=\"controls\">Your browser does not support the audio element.\n" +
                            "</audio>\n");
                    break;
                case VIDEO:
                    builder.append("<video controls=\"controls\">\n" +
                            "<source src=\"");
                    builder.append(msgUrlPath);
                    builder.append("\"/>");
                    builder.append(getResources().getString(R.string.no_vide_support));
                    builder.append("</video>\n");
                    break;
                case HTML:
                    break;
            }
        }

        builder.append("</body>\n</html>");
        final String htmlDatas = builder.toString();

        try (FileOutputStream out = new FileOutputStream(mHtmlFile);
             OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8")) {
            writer.write(htmlDatas);
            writer.close();
            out.close();
        } catch (Exception ioe) {
            ioe.printStackTrace();
            uploadHtmlMessage(uuid, text, key, msgUrl, src, retryCount + 1, mediaType, startTime);
            return;
        }

        String filePath = mHtmlFile.getAbsolutePath();
        final String msgSubPath = SnapMessageHelper.buildRemoteName(MediaType.HTML, filePath);

        PostFormBuilder postBuilder = OkHttpUtils.post().url(SnapMessageHelper.serverUrl(this, "http://203.0.113.1:8000/upload.php"));
        postBuilder.addFile("name", msgSubPath, mHtmlFile).build()
                .execute(new HtmlUploadCallback(this, msgUrl, this, src, retryCount, startTime,
                        uuid, text, key, mediaType));
    }

    private void onUploadFailed(Uri msgUrl) {
        SnapMessageHelper.handleUploadFailure(SnapMessageService.this);
        SnapMessageHelper.markMessageFailed(SnapMessageService.this, msgUrl);
        com.b.a.b_2.a(this, "netsms_upload_status_para", "false");
    }

    void uploadMediaFile(String uuid, Uri uri, CharSequence text, Uri msgUrl, int dbSrc, int retryCount, MediaType mediaType, long startTime) {
        if (uuid == null || uri == null || retryCount > maxRetryCount) {
            if (retryCount > maxRetryCount)
                com.b.a.b_2.a(SnapMessageService.this, "netsms_upload_fail_retry_times_para", String.valueOf(retryCount));

            onUploadFailed(msgUrl);
            return;
        }

        String name = null;

        switch (mediaType) {
            case Image:
                name = "/kksms_image_" + uuid + ".png";
                break;
            case AUDIO:
                name = "/kksms_audio_" + uuid + ".wav";
                break;
            case VIDEO:
                name = "/kksms_video_" + uuid + ".mp4";
                break;
            default:
                break;
        }
        String mediaFileName = getCacheDirectoryPath() + name;
        File mSrcFile = new File(mediaFileName);

        mSrcFile.delete();

        try (InputStream inputStream = ((Context) this).getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(mSrcFile)) {
            byte[] buffer = new byte[8192];
            int read;

            while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.close();

        } catch (Exception ioe) {
            ioe.printStackTrace();

            uploadMediaFile(uuid, uri, text, msgUrl, dbSrc, retryCount + 1, mediaType, startTime);
            return;
        }

        String filePath = mSrcFile.getAbsolutePath();
        if (filePath != null) {
            String msgSubPath = SnapMessageHelper.buildRemoteName(mediaType, filePath);
            PostFormBuilder postBuilder = OkHttpUtils.post().url(SnapMessageHelper.serverUrl(this, "http://203.0.113.1:8000/upload.php"));
            postBuilder.addFile("name", msgSubPath, mSrcFile).build()
                    .execute(new MediaUploadCallback(this, msgUrl, uuid, text, filePath, dbSrc, mediaType, startTime, retryCount, uri));
        }
    }

    public static void startUpload(Context context, Uri data, String uuid, CharSequence text, Uri msgUrl, int src, MediaType mediaType) {
        Intent intent = new Intent(context, SnapMessageService.class);
        intent.setData(data);
        intent.putExtra("extra_uuid", uuid);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_msg_url", msgUrl);
        intent.putExtra("extra_db_src", src);
        intent.putExtra("extra_media_type", mediaType);
        context.startService(intent);
    }
}
