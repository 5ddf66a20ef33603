/*
 * Shows settings for one contact, described by the "data" intent extra: a colored header with the
 * contact's photo, call, message and shortcut buttons, and a list of four rows. onCreate reads the
 * current wallpaper, block and mute states into a SparseBooleanArray. onItemClick switches those
 * states, saves each change and asks the adapter to redraw. Picking a wallpaper image leaves
 * through request code 104 and comes back through onActivityResult. The app-lock manager is told
 * when the activity is created, resumed and destroyed.
 */
package com.dorverix.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.blocker.BlockerDatabase;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.BlacklistEntryList;
import com.dorverix.data.IndividualData;
import com.dorverix.smspopup.provider.RemindersProvider;
import com.dorverix.smspopup.ui.ConfigContactsActivity;
import com.dorverix.theme.ThemeManager;
import com.dorverix.util.AppLockManager;
import com.dorverix.util.MessageUtils;
import com.dorverix.util.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IndividualSettingActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    QuickContactBadge contactBadge;
    private IndividualData data;
    private Drawable defaultDrawable;
    private LinearLayout header;
    private ListView list;
    /**
     * Keys 1, 2 and 3 hold the wallpaper, block and mute states and match the list positions that
     * onItemClick switches on; key 0 is never stored, so reading it gives false.
     */
    SparseBooleanArray states;
    private ThemeManager themeManager;
    /**
     * Row count and row positions are fixed in the constructor, while onCreate and onItemClick use
     * the same values as literals.
     */
    private final int itemCount;
    private final int contactItem;
    private final int pictureItem;
    private final int blockItem;
    private final int filterItem;
    private ImageView callButton;
    ImageView messageButton;
    private ImageView shortcutButton;
    private BaseAdapter adapter;

    public IndividualSettingActivity() {
        this.itemCount = 4;
        this.contactItem = 0;
        this.pictureItem = 1;
        this.blockItem = 2;
        this.filterItem = 3;
        this.adapter = new IndividualSettingsAdapter(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        BitmapDrawable bitmapDrawable = null;
        super.onCreate(savedInstanceState);
        this.data = (IndividualData) getIntent().getParcelableExtra("data");
        this.themeManager = ThemeManager.getInstance(this);
        // Finishing here leaves states, contactBadge and the views unset, which is why onDestroy
        // checks each field for null.
        if (this.data == null || TextUtils.isEmpty(this.data.getPhoneNumber())) {
            finish();
            return;
        }
        this.states = new SparseBooleanArray();
        String phoneNumber = this.data.getPhoneNumber();
        // For a number "12345" the file is "12345_conversation_ui.png" in the wallpaper directory;
        // onItemClick rebuilds the same path to delete it.
        String fileName = new StringBuilder(String.valueOf(phoneNumber)).append("_conversation_ui.png").toString();
        String imagePath = StoragePaths.getWallpaperDirectory() + "/" + fileName;
        File file = new File(imagePath);
        // The wallpaper row starts as on when that file already exists on disk.
        this.states.put(1, file.exists());
        this.states.put(2, BlockerDatabase.isBlocked(this.data.getPhoneNumber(), null));
        String muteNumbers = MessageUtils.getMuteList(this);
        // Mute is on when the number's colon-wrapped entry appears in the stored mute list; an
        // empty list means off.
        if (TextUtils.isEmpty(muteNumbers) || !muteNumbers.contains(":" + this.data.getPhoneNumber().replace("-", "").replace(" ", "") + ":")) {
            this.states.put(3, false);
        } else {
            this.states.put(3, true);
        }
        setContentView(R.layout.activity_individual_settings);
        this.contactBadge = (QuickContactBadge) findViewById(R.id.contact_picture);

        this.header = (LinearLayout) findViewById(R.id.header);
        this.list = (ListView) findViewById(R.id.notificationListView);
        this.list.setAdapter(this.adapter);
        this.list.setDivider(null);
        this.list.setOnItemClickListener(this);
        this.shortcutButton = (ImageView) findViewById(R.id.shortcut);
        // The click listener is attached only when the shortcut is shown.
        if (this.data.isShortcutHidden()) {
            this.shortcutButton.setVisibility(View.GONE);
        } else {
            this.shortcutButton.setVisibility(View.VISIBLE);
            this.shortcutButton.setOnClickListener(new IndividualSettingClickListener(this));
        }
        // setScrollBarFadeDuration is only called from API 16 up, and any exception from it is
        // ignored.
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                this.list.setScrollBarFadeDuration(0);
            } catch (Exception ignored) {
            }
        }
        this.callButton = (ImageView) findViewById(R.id.callBtn);
        this.messageButton = (ImageView) findViewById(R.id.messageBtn);
        this.callButton.setOnClickListener(this);
        this.messageButton.setOnClickListener(this);
        if (this.defaultDrawable == null) {
            this.defaultDrawable = getResources().getDrawable(R.drawable.kitkat_jb_default_contact_img_96);
        }
        String phone = this.data.getPhoneNumber();
        if (phone != null) {
            // The first entry returned for the number supplies the photo, the contact link and the
            // decision between URI and number lookup below.
            BlacklistEntry entry = (BlacklistEntry) BlacklistEntryList.getEntries(phone, false, false).get(0);
            if (entry != null) {
                byte[] data = loadContactPhoto(this, entry);
                if (data != null) {
                    Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // A decode that fails gives null, which leaves bitmapDrawable null so the
                    // default picture is used.
                    if (image != null) {
                        bitmapDrawable = new BitmapDrawable(image);
                    }
                }
                // Locked entries are linked to the badge by their contact URI, and other entries
                // by their number.
                if (entry.isLocked()) {
                    this.contactBadge.assignContactUri(entry.getUri());
                } else {
                    this.contactBadge.assignContactFromPhone(entry.getNumber(), true);
                }
                int color = this.data.getColor();
                // A decoded photo becomes the badge background. Otherwise the default picture is
                // shown, and the contact color, when set, fills the badge background. A color of
                // -1 is treated here as no color.
                if (bitmapDrawable != null) {
                    this.contactBadge.setBackgroundDrawable(bitmapDrawable);
                } else {
                    this.contactBadge.setImageDrawable(this.defaultDrawable);
                    if (color != -1) {
                        this.contactBadge.setBackgroundColor(color);
                    }
                }
                if (color != -1) {
                    this.header.setBackgroundColor(color);
                }
            }
        }
        int titleColor = this.data.getColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.kitkat_jb_ic_action_arrow_white));
        // The title falls back to the phone number when there is no display name.
        String title = this.data.getDisplayName() != null ? this.data.getDisplayName() : this.data.getPhoneNumber();
        getSupportActionBar().setTitle(title);
        ColorDrawable colorDrawable = new ColorDrawable(titleColor);
        // Alpha 60 of 255 makes the toolbar about a quarter opaque over the contact color.
        colorDrawable.setAlpha(60);
        toolbar.setBackgroundDrawable(colorDrawable);
        int themeIndex = MessageUtils.getStyleIndex(this);
        boolean isColorThemeInUse = MessageUtils.isColorThemeEnabled(this);
        // With a theme index above zero, the status bar takes that index's color from arrayColors,
        // unless the theme manager is active or a color theme is on; in that case it takes the
        // contact color when one is set. Index 0 uses the contact color alone. Nothing changes
        // below API 21.
        if (themeIndex > 0) {
            int statusColors[] = getResources().getIntArray(R.array.arrayColors);
            if (Build.VERSION.SDK_INT >= 21) {
                if (!themeManager.isActive() && !isColorThemeInUse) {
                    getWindow().setStatusBarColor(statusColors[themeIndex]);
                } else if (titleColor != -1) {
                    getWindow().setStatusBarColor(titleColor);
                }
            }
        } else if (titleColor != -1 && Build.VERSION.SDK_INT >= 21) {
            MessageUtils.setStatusBarColor(this, titleColor);
        }
        AppLockManager.onActivityResumed(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 104 is the request code that onItemClick passes to pickImage for the wallpaper row.
            case 104:
                if (data != null && data.getData() != null && this.data.getPhoneNumber() != null) {
                    MessageUtils.cropWallpaper(this, data.getData(), 101, this.data.getPhoneNumber());
                    // The row is marked on as soon as cropping starts, with request 101. A
                    // cancelled pick, with no data, turns it off.
                    this.states.put(1, true);
                } else {
                    this.states.put(1, false);
                }
                notifyAdapterChanged();
                break;
        }
    }

    private void notifyAdapterChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the full photo bytes for a profile entry or for an entry with a non-zero contact id.
     * It returns null when neither applies, when there is no photo stream, or when reading fails
     * with an IOException.
     */
    private static byte[] loadContactPhoto(Context context, BlacklistEntry entry) {
        Uri photoUri;
        byte[] data = null;
        if (entry.isProfile || entry.contactId != 0) {
            if (entry.isProfile) {
                photoUri = ContactsContract.Profile.CONTENT_URI;
            } else {
                photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, entry.contactId);
            }
            // The true argument asks the contacts provider for the high-resolution photo when
            // there is one.
            InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), photoUri, true);
            if (is != null) {
                try {
                    // The whole photo is read until the end of the stream.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Reading works in 4096-byte chunks, so a 10000-byte photo arrives as 4096,
                    // 4096 and 1808 bytes.
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    data = out.toByteArray();
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                } catch (IOException e) {
                    // data is only assigned after the loop ends, so a read failure closes the
                    // stream and returns null.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                } catch (Throwable th) {
                    // Errors and unchecked exceptions still close the stream, then propagate to
                    // the caller.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    throw th;
                }
            }
        }
        return data;
    }

    public void onItemClick(AdapterView<?> adapterView, View arg1, int i, long arg3) {
        switch (i) {
            case 0:
                // The reminder settings screen opens only when both the name and the number are
                // known.
                if (!(this.data.getDisplayName() == null || this.data.getPhoneNumber() == null)) {
                    String name, number;
                    name = this.data.getDisplayName();
                    number = this.data.getPhoneNumber();
                    Intent i1 = ConfigContactsActivity.createIntent(this, RemindersProvider.CONTENT_URI);
                    i1.putExtra("com.dorverix.smspopuppro.EXTRA_PHONE_NUMBER", number);
                    i1.putExtra("com.dorverix.smspopuppro.EXTRA_PHONE_NAME", name);
                    startActivity(i1);
                    MmsApp.setActive(true);
                }
                break;
            case 1:
                if (this.states.get(1)) {
                    String fileName = new StringBuilder(String.valueOf(this.data.getPhoneNumber())).append("_conversation_ui.png").toString();
                    String imagePath = StoragePaths.getWallpaperDirectory() + "/" + fileName;

                    // delete returns true on success, which turns the row off; if the delete
                    // fails, the row stays on.
                    boolean isAdd = new File(imagePath).delete();
                    this.states.put(1, !isAdd);
                    notifyAdapterChanged();
                } else {
                    MessageUtils.pickImage(this, 104);
                }
                break;
            case 2:
                boolean isBlock = this.states.get(2);
                if (this.data.getPhoneNumber() != null) {
                    // Unblocking removes the number from the blacklist. Blocking needs a non-zero
                    // thread id; without one, the state is left as it was, though the list is
                    // still redrawn.
                    if (isBlock) {
                        BlockerDatabase.deleteBlacklistNumber(this.data.getPhoneNumber());
                        this.states.put(2, false);
                    } else if (this.data.getThreadId() != 0) {
                        MessageUtils.blockThread(this, this.data.getThreadId(), true, this.data.getSubId());
                        this.states.put(2, true);
                    }
                    notifyAdapterChanged();
                }
                break;
            case 3:
                boolean isMute = this.states.get(3);
                // Entries are the number without dashes or spaces, wrapped in colons: "12-34 5"
                // becomes ":12345:", and appending it to ":111:" gives ":111::12345:".
                String phoneNumber = ":" + this.data.getPhoneNumber().replace("-", "").replace(" ", "") + ":";
                String listResult = MessageUtils.getMuteList(this);
                String muteList = null;
                if (isMute) {
                    // replace removes every occurrence of the wrapped number, so duplicates are
                    // cleared in one step.
                    muteList = listResult.replace(phoneNumber, "");
                    this.states.put(3, false);
                } else {
                    muteList = listResult + phoneNumber;
                    this.states.put(3, true);
                }
                notifyAdapterChanged();
                // The state and the redraw come first, and the new list is saved after them.
                MessageUtils.setMuteList(this, muteList);
                MmsApp.setActive(true);
                break;
            default:
                break;
        }
    }

    public void onClick(View mView) {
        String phone;
        if (mView == this.callButton) {
            phone = this.data.getPhoneNumber();
            // ACTION_CALL dials the tel: URI directly instead of opening the dialer.
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
            try {
                startActivity(intent);
            } catch (Exception e) {
            } finally {
                // The screen closes whether the call starts or startActivity throws, because the
                // exception is swallowed and finish runs in finally.
                finish();
            }
        } else if (mView == this.messageButton) {
            // The compose screen opens on the same thread and subscription, and this screen then
            // closes.
            startActivity(ComposeMessageActivity.createComposeIntent(this, this.data.getThreadId(), this.data.getSubId()));
            finish();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only this item id closes the screen, and every selection is still passed to the
            // superclass.
            case 16908332:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onResume() {
        super.onResume();
        AppLockManager.onAppResumed(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callback, the badge drawables and the states drops references held after
        // destruction. Each field is null-checked because onCreate may have returned early.
        if (this.defaultDrawable != null) {
            this.defaultDrawable.setCallback(null);
            this.defaultDrawable = null;
        }
        if (this.contactBadge != null) {
            this.contactBadge.setImageDrawable(null);
            this.contactBadge.setBackgroundDrawable(null);
        }
        if (this.states != null) {
            this.states.clear();
        }
        if (this.data != null) {
            this.data.release();
        }
        // This pairs with the onActivityResumed call made at the end of onCreate.
        AppLockManager.onActivityPaused(this);
    }

    public void finish() {
        super.finish();
    }
}
