package com.dorverix.model;

import android.content.Context;
import android.net.Uri;

import com.dorverix.MmsApp;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.mms.MmsException;
import com.dorverix.mms.PduPersister;
import com.google.android.mms.pdu_alt.CharacterSets;
import com.google.android.mms.pdu_alt.GenericPdu;
import com.google.android.mms.pdu_alt.MultimediaMessagePdu;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The slides of a multimedia message, made from its PDU body (a text message has none). The parts
 * go into slides in their order: a slide takes one picture or video, one sound and one text, and a
 * part whose place is taken starts the next slide; the SMIL layout part is not shown.
 */
public class Slideshow extends ConversationModel {
    /** Attachment kinds, as a message row keeps them: none, picture, video, sound, several slides. */
    public static final int TEXT = 0, IMAGE = 1, VIDEO = 2, AUDIO = 3, SLIDESHOW = 4;

    private final List<Slide> slides = new ArrayList<Slide>();
    private final PduBody body;

    private Slideshow(PduBody body) {
        this.body = body;
    }

    /** The slides of a body read from message store `store` (0 the phone's, 1 the private box). */
    public static Slideshow create(Context context, PduBody body, int store) {
        Slideshow slideshow = new Slideshow(body);
        Slide slide = null;
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            String type = part.getContentType() == null ? ""
                    : new String(part.getContentType(), StandardCharsets.ISO_8859_1).toLowerCase(Locale.US);
            Uri uri = part.getDataUri() == null ? null : SmsMmsDbManager.resolveUri(part.getDataUri(), store);
            String src = name(part);
            MediaModel media = null;
            String text = null;
            if (type.startsWith("image/")) {
                media = new ImageSource(context, type, src, uri);
            } else if (type.startsWith("video/")) {
                media = new VideoSource(context, type, src, uri);
            } else if (type.startsWith("audio/") || type.equals("application/ogg")) {
                media = new AudioSource(context, type, src, uri);
            } else if (type.startsWith("text/")) {
                text = text(context, part, uri);
            } else {
                continue;
            }
            if (slide == null || (media != null ? !slide.add(media) : !slide.addText(text))) {
                slide = new Slide();
                slideshow.slides.add(slide);
                if (media != null) {
                    slide.add(media);
                } else {
                    slide.addText(text);
                }
            }
        }
        return slideshow;
    }

    /** The slides of message `uri` (content://mms/<id>) of store `store`. */
    public static Slideshow load(Uri uri, int store) throws MmsException {
        GenericPdu pdu = PduPersister.getPduPersister(store).loadPdu(uri);
        if (!(pdu instanceof MultimediaMessagePdu)) {
            throw new MmsException("No slides in " + uri);
        }
        return create(MmsApp.getInstance(), ((MultimediaMessagePdu) pdu).getBody(), store);
    }

    /** The uri of the slideshow's first picture; null when it has none. */
    public static Uri getImageUri(Context context, Slideshow slideshow, int store) {
        for (int i = 0; slideshow != null && i < slideshow.size(); i++) {
            if (slideshow.getSlide(i).hasImage()) {
                return slideshow.getSlide(i).getImage().getUri();
            }
        }
        return null;
    }

    public int size() {
        return slides.size();
    }

    /** Slide `index`; null past the last. */
    public Slide getSlide(int index) {
        return index >= 0 && index < slides.size() ? slides.get(index) : null;
    }

    public PduBody getPduBody() {
        return body;
    }

    /** The texts of the slides, one a line; null when none has any. */
    public String getText() {
        StringBuilder text = null;
        for (Slide slide : slides) {
            if (slide.hasText()) {
                if (text == null) {
                    text = new StringBuilder(slide.getText());
                } else {
                    text.append('\n').append(slide.getText());
                }
            }
        }
        return text == null ? null : text.toString();
    }

    /** What the message row shows: several slides, or the first slide's picture, video or sound. */
    public int getAttachmentType() {
        if (slides.size() > 1) {
            return SLIDESHOW;
        }
        Slide slide = getSlide(0);
        if (slide == null) {
            return TEXT;
        }
        return slide.hasImage() ? IMAGE : slide.hasVideo() ? VIDEO : slide.hasAudio() ? AUDIO : TEXT;
    }

    private static String name(PduPart part) {
        byte[] name = part.getContentLocation();
        if (name == null) {
            name = part.getName();
        }
        if (name == null) {
            name = part.getFilename();
        }
        return name == null ? null : new String(name, StandardCharsets.ISO_8859_1);
    }

    /** A text part's text: its bytes, or what its data uri holds, in its character set. */
    private static String text(Context context, PduPart part, Uri uri) {
        byte[] data = part.getData();
        if (data == null && uri != null) {
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    data = out.toByteArray();
                } finally {
                    in.close();
                }
            } catch (IOException | RuntimeException e) {
                data = null;
            }
        }
        if (data == null) {
            return "";
        }
        try {
            return new String(data, part.getCharset() == 0 ? "UTF-8" : CharacterSets.getMimeName(part.getCharset()));
        } catch (IOException e) {
            return new String(data, StandardCharsets.UTF_8);
        }
    }
}
