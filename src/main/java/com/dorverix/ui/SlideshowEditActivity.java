/*
 * Lets the user set how long each slide of a stored multimedia draft is shown, keeping those times
 * in the message's SMIL part. onCreate loads the slides and reads their durations into durations,
 * one entry per slide. A tap hands the slide's time in seconds to EditSlideDurationActivity, and
 * onActivityResult stores the returned value, rewrites the SMIL through writeSmil and redraws the
 * list.
 */
package com.dorverix.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.mms.PduPersister;
import com.dorverix.model.Slide;
import com.dorverix.model.Slideshow;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduPart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The slides of a multimedia draft (data: content://mms/<id>; "EXTRA_DC_SRC" its store), each with
 * what it shows and how long. A tap asks for the slide's duration (EditSlideDurationActivity); the
 * durations live in the message's SMIL part, which is written (or made) when one changes. The
 * result is OK once something changed.
 */
public class SlideshowEditActivity extends Activity {
    private static final String TAG = "SlideshowEditActivity";
    private static final int REQUEST_DURATION = 1;
    static final int DEFAULT_DURATION_MS = 5000;
    /**
     * Matches only opening <par> tags with their attributes; the \b keeps tags such as <param>
     * out. parseDurations and writeSmil both use it, so both count the same elements.
     */
    private static final Pattern PAR = Pattern.compile("<par\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Captures a whole number and an optional unit inside dur="..."; with no unit the number
     * counts as milliseconds. A value with a fraction, such as "2.5s", doesn't match and falls
     * back to the default.
     */
    private static final Pattern DUR = Pattern.compile("\\bdur\\s*=\\s*\"\\s*(\\d+)\\s*(ms|s)?\\s*\"", Pattern.CASE_INSENSITIVE);

    private Uri messageUri;
    private int dbSrc;
    private Slideshow slideshow;
    private final List<Integer> durations = new ArrayList<Integer>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.edit_slideshow_activity);
        messageUri = getIntent().getData();
        dbSrc = getIntent().getIntExtra("EXTRA_DC_SRC", 0);
        try {
            // Any failure to load ends the screen at once, before durations or the adapter are set
            // up.
            slideshow = Slideshow.load(messageUri, dbSrc);
        } catch (Exception e) {
            Log.w(TAG, "no slides in " + messageUri, e);
            finish();
            return;
        }
        List<Integer> stored = parseDurations(readSmil());
        // Slides past the SMIL's last <par> get the 5000 ms default, and surplus <par> entries are
        // ignored. For example, three slides and a SMIL with dur="7s" and one bare <par> give
        // 7000, 5000, 5000.
        for (int i = 0; i < slideshow.size(); i++) {
            durations.add(i < stored.size() ? stored.get(i) : DEFAULT_DURATION_MS);
        }
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText(R.string.no_slides);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setEmptyView(empty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editDuration(position);
            }
        });
        setContentView(list);
        refresh();
    }

    private void refresh() {
        adapter.clear();
        for (int i = 0; i < slideshow.size(); i++) {
            Slide slide = slideshow.getSlide(i);
            // A slide is labelled by the first kind it has in the order picture, video, sound,
            // text; a text slide shows its own text, and a slide with none of these shows nothing.
            String kind = slide.hasImage() ? getString(R.string.type_picture)
                    : slide.hasVideo() ? getString(R.string.type_video)
                    : slide.hasAudio() ? getString(R.string.type_audio)
                    : slide.hasText() ? slide.getText() : "";
            adapter.add(getString(R.string.slide_number, i + 1) + "  " + kind + "  "
                    + getString(R.string.slide_duration, durations.get(i) / 1000));
        }
    }

    void editDuration(int index) {
        // The editor receives and returns seconds; the index comes back in the result so
        // onActivityResult knows which slide to change.
        startActivityForResult(new Intent(this, EditSlideDurationActivity.class)
                .putExtra(EditSlideDurationActivity.SLIDE_INDEX, index)
                .putExtra(EditSlideDurationActivity.SLIDE_TOTAL, slideshow.size())
                .putExtra(EditSlideDurationActivity.DURATION, durations.get(index) / 1000), REQUEST_DURATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DURATION || resultCode != RESULT_OK || data == null) {
            return;
        }
        int index = data.getIntExtra(EditSlideDurationActivity.SLIDE_INDEX, -1);
        int seconds = data.getIntExtra(EditSlideDurationActivity.DURATION, 0);
        // A result for an index outside the list, or a duration of zero or less, is dropped
        // without touching the SMIL.
        if (index < 0 || index >= durations.size() || seconds <= 0) {
            return;
        }
        durations.set(index, seconds * 1000);
        // Each accepted change is written at once, and the OK result with the message uri is set
        // after that write; a later change sets it again.
        writeSmil();
        refresh();
        setResult(RESULT_OK, new Intent().setData(messageUri));
    }

    /** The durations of the SMIL's slides (<par>) in ms, in order; a slide without one has the default. */
    static List<Integer> parseDurations(String smil) {
        List<Integer> result = new ArrayList<Integer>();
        if (smil == null) {
            return result;
        }
        Matcher par = PAR.matcher(smil);
        while (par.find()) {
            Matcher dur = DUR.matcher(par.group());
            int ms = DEFAULT_DURATION_MS;
            if (dur.find()) {
                // For example, dur="7s" gives 7 × 1000 = 7000 ms, and dur="1500" or "1500ms" gives
                // 1500. Math.min caps very large values at Integer.MAX_VALUE before the int cast.
                long value = Long.parseLong(dur.group(1));
                ms = (int) Math.min(Integer.MAX_VALUE, "s".equalsIgnoreCase(dur.group(2)) ? value * 1000 : value);
            }
            result.add(ms);
        }
        return result;
    }

    private Uri partsUri() {
        return Uri.withAppendedPath(messageUri, "part");
    }

    /** The SMIL part's text; null when the message has none. */
    private String readSmil() {
        Cursor cursor = SmsMmsDbManager.query2(this, partsUri(), new String[] {"text"}, "ct = ?",
                new String[] {"application/smil"}, null, dbSrc);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Puts the durations into the SMIL part's <par> elements, or stores a new SMIL made from the slides. */
    private void writeSmil() {
        String smil = readSmil();
        // Rewriting in place needs one <par> per slide; if the counts differ, or there is no SMIL,
        // the part is replaced by one built from the slides.
        if (smil != null && parseDurations(smil).size() == durations.size()) {
            StringBuffer out = new StringBuffer();
            Matcher par = PAR.matcher(smil);
            int i = 0;
            while (par.find()) {
                String tag = par.group();
                String dur = "dur=\"" + durations.get(i++) + "ms\"";
                Matcher old = DUR.matcher(tag);
                // An existing dur attribute is replaced; otherwise one is inserted right after
                // "<par", so <par> with 7000 becomes <par dur="7000ms">. Times are always written
                // in milliseconds.
                tag = old.find() ? old.replaceFirst(dur) : tag.replaceFirst("(?i)<par", "<par " + dur);
                // quoteReplacement keeps any $ or \ in the tag's text from being read as a group
                // reference.
                par.appendReplacement(out, Matcher.quoteReplacement(tag));
            }
            par.appendTail(out);
            ContentValues values = new ContentValues(1);
            values.put("text", out.toString());
            SmsMmsDbManager.update2(this, partsUri(), values, "ct = ?", new String[] {"application/smil"}, dbSrc);
            return;
        }
        // Old SMIL parts are deleted before the new one is stored, so the message does not end up
        // with two.
        SmsMmsDbManager.delete2(this, partsUri(), "ct = ?", new String[] {"application/smil"}, dbSrc);
        PduPart part = new PduPart();
        part.setContentType("application/smil".getBytes());
        part.setContentId("<smil>".getBytes());
        part.setContentLocation("smil.xml".getBytes());
        part.setData(buildSmil().getBytes(StandardCharsets.UTF_8));
        try {
            // The part is stored under the message id taken from the uri's last segment. A failure
            // is only logged, and onActivityResult still reports a change.
            PduPersister.getPduPersister(dbSrc).persistPart(part, Long.parseLong(messageUri.getLastPathSegment()));
        } catch (Exception e) {
            Log.w(TAG, "cannot store the slide durations of " + messageUri, e);
        }
    }

    /** A SMIL of the slides: a picture or video region above the text, each slide its duration. */
    private String buildSmil() {
        List<String> texts = new ArrayList<String>();
        PduBody body = slideshow.getPduBody();
        // Collects the content locations of the body's text parts, in body order, to hand to text
        // slides one by one.
        for (int i = 0; body != null && i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            String type = part.getContentType() == null ? "" : new String(part.getContentType()).toLowerCase(Locale.US);
            if (type.startsWith("text/") && part.getContentLocation() != null) {
                texts.add(new String(part.getContentLocation()));
            }
        }
        StringBuilder smil = new StringBuilder("<smil><head><layout><root-layout/>"
                + "<region id=\"Image\" top=\"0\" left=\"0\" height=\"80%\" width=\"100%\" fit=\"meet\"/>"
                + "<region id=\"Text\" top=\"80%\" left=\"0\" height=\"20%\" width=\"100%\" fit=\"scroll\"/>"
                + "</layout></head><body>");
        int text = 0;
        for (int i = 0; i < slideshow.size(); i++) {
            Slide slide = slideshow.getSlide(i);
            smil.append("<par dur=\"").append(durations.get(i)).append("ms\">");
            if (slide.hasImage()) {
                smil.append("<img src=\"").append(slide.getImage().getSrc()).append("\" region=\"Image\"/>");
            } else if (slide.hasVideo()) {
                smil.append("<video src=\"").append(slide.getVideo().getSrc()).append("\" region=\"Image\"/>");
            }
            // The n-th slide that has text gets the n-th text part; once the text parts run out,
            // further text slides get no <text> element.
            if (slide.hasText() && text < texts.size()) {
                smil.append("<text src=\"").append(texts.get(text++)).append("\" region=\"Text\"/>");
            }
            if (slide.hasAudio()) {
                smil.append("<audio src=\"").append(slide.getAudio().getSrc()).append("\"/>");
            }
            smil.append("</par>");
        }
        return smil.append("</body></smil>").toString();
    }
}
