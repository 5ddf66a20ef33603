/*
 * Shows the favourite messages loaded from FavouriteDb, with an empty view in place of the list
 * when none are returned. Touches on each row arrive here, and the row's content description
 * identifies its list position. A press highlights the row and posts a delayed message to
 * ItemMenuHandler, which opens the item menu after 500 ms unless a release not classed as a long
 * press, or a cancel, has set moved. The adapter and both handlers read favourites and listView
 * directly, and refresh reloads the list after a removal.
 */
package com.dorverix.favourite;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.ui.MessageListItem;
import com.dorverix.util.AppLockManager;
import com.dorverix.util.MessageUtils;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class FavouriteActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Created lazily by FavouriteAdapter.getView the first time a row is built.
     */
    LayoutInflater inflater;
    private LinearLayout emptyView;

    ListView listView;
    private FavouriteAdapter adapter;

    /**
     * Shared with FavouriteAdapter, ItemMenuHandler and MenuItemHandler, which index into it by
     * row position; it is replaced on every refresh.
     */
    ArrayList favourites;

    private Toolbar toolbar;
    private Handler handler;
    /**
     * The same what code is used to cancel and to post the long-press message, so a new press
     * drops any message still pending.
     */
    private int messageWhat = 0;
    private float downX;
    private float downY;
    private long downTime;
    /**
     * Cleared on each press and set on a cancel or on a release not classed as a long press;
     * ItemMenuHandler opens the menu only while it is false.
     */
    boolean moved;
    private int highlightColor;
    int normalColor;
    /**
     * Delay in milliseconds before the long-press message fires; it is also passed to
     * classifyTouch as the long-press threshold.
     */
    private final int longPressDelay = 500;

    private SparseArray viewTags = new SparseArray();

    private final int menuCopyId = 1;
    private final int menuForwardId = 2;
    private final int menuReplyId = 3;
    private final int menuRemoveId = 4;

    /**
     * ItemMenuHandler is created with no Looper argument, so it binds to the thread that
     * constructs the activity.
     */
    public FavouriteActivity() {
        handler = new ItemMenuHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewCompat.setElevation(toolbar, 10.0f);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_arrow);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new CloseClickListener(this));
        MessageUtils.applyThemeBackground(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        listView = (ListView) findViewById(R.id.favouriteList);
        listView.setDivider(null);

        adapter = new FavouriteAdapter(this);
        listView.setAdapter(adapter);
        refresh();

        AppLockManager.onActivityResumed(this);
    }

    /**
     * A null result from getAllFavourites shows the empty view, while any non-null list, even one
     * with no items, shows the list.
     */
    final void refresh() {

        favourites = FavouriteDb.getAllFavourites();
        if (favourites == null) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        // Colors are read again on every refresh; onTouch uses them as the pressed and released
        // row backgrounds.
        highlightColor = this.getResources().getColor(R.color.msms_highlight_color);
        normalColor = this.getResources().getColor(R.color.word_report_actionbar_bg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLockManager.onAppResumed((Context) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLockManager.onActivityPaused(this);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FavouriteActivity.class));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only views with a numeric content description are handled; a non-numeric one prints a
        // stack trace, and an empty one gets no action, but both still consume the event.
        String tagString = (String) v.getContentDescription();
        if (!TextUtils.isEmpty(tagString)) {
            Integer tag = -1;
            try {
                tag = Integer.valueOf(tagString);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }

            float rawX = 0;
            float rawY = 0;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downTime = System.currentTimeMillis();
                    moved = false;

                    // Cancels any pending long-press message before posting one for this row, with
                    // the row position carried in arg1.
                    handler.removeMessages(messageWhat);
                    Message message = handler.obtainMessage();
                    message.what = messageWhat;
                    message.arg1 = tag;
                    handler.sendMessageDelayed(message, longPressDelay);
                    v.setBackgroundColor(highlightColor);

                    break;

                case MotionEvent.ACTION_UP:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    long currentTime = System.currentTimeMillis();
                    // classifyTouch receives the press and release positions and times plus
                    // longPressDelay; any result other than TOUCH_LONG_PRESS sets moved, so the
                    // pending message will not open the menu.
                    int state = MessageListItem.classifyTouch(rawX, rawY, downX, downY, downTime, currentTime, longPressDelay);
                    if (state != MessageListItem.TOUCH_LONG_PRESS) {
                        moved = true;
                    }

                    if (state == MessageListItem.TOUCH_TAP) {
                        if (tag >= 0 && favourites != null && favourites.size() > 0) {
                            if (favourites.size() > tag) {
                                favourites.get(tag);
                            }
                        }
                    }
                    v.setBackgroundColor(normalColor);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    moved = true;
                    v.setBackgroundColor(normalColor);
                    break;

                default:
                    break;
            }
        }
        // Returns true on every path, so the row consumes each touch event it receives.
        return true;
    }
}
