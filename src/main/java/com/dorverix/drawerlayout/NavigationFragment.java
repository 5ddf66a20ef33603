/*
 * Fragment that shows the drawer's navigation list and reports taps to its host activity. onAttach
 * requires the activity to be a NavigationHost and registers with it. onCreateView takes the mode
 * from the host, picks a row layout, builds the adapter over the shared items list and wires item
 * clicks to host.onItemSelected. onResume clears and refills that same list from string arrays and
 * icons for the mode, then notifies the adapter, so onCreateView must have run first. When a theme
 * is active, the text colour and a themed or blurred-wallpaper background are applied as well.
 */
package com.dorverix.drawerlayout;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.dorverix.R;
import com.dorverix.theme.ThemeManager;
import com.dorverix.util.AppearancePrefs;
import com.dorverix.util.FastBlur;

import java.util.ArrayList;

public class NavigationFragment extends Fragment {
    private int selectedIndex;
    /**
     * The same list object is handed to the adapter and also read directly by
     * NavigationItemAdapter.getView, so it is refilled in place rather than replaced.
     */
    ArrayList<NavigationItem> items;
    private final int firstIndex;
    private final int secondIndex;
    private Resources resources;
    private String title;
    private NavigationFragmentListView listView;
    /**
     * Null after onDetach; the click handler checks for this before forwarding a tap.
     */
    NavigationHost host;
    private final int mainSpanCount;
    private final int gifSpanCount;
    private final int highlightColor;
    private final int animationDuration;
    private final float scaleFactor;
    private final float minScale;
    private NavigationItemAdapter adapter;
    private NavigationMode mode;
    /**
     * Set in onCreateView; the adapter reads isActive on every row it binds.
     */
    ThemeManager theme;
    View rootView;
    /**
     * Read by the adapter and applied to row text only when the theme is active.
     */
    int textColor;
    private Handler handler;

    public NavigationFragment() {
        this.items = new ArrayList<>();
        this.mainSpanCount = 4;
        this.gifSpanCount = 5;
        this.selectedIndex = 0;
        this.firstIndex = 0;
        this.secondIndex = 1;
        this.resources = null;
        this.title = null;
        this.highlightColor = -687777;

        this.animationDuration = 800;
        this.scaleFactor = 1.2f;
        this.minScale = 1.0f;
        this.mode = NavigationMode.MAIN_ACTIVITY;
        this.handler = new SimHandlerProvider(this);
    }

    public static void initStatics() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // A non-NavigationHost activity fails the cast and is rethrown as a ClassCastException
            // carrying the activity's description.
            this.host = (NavigationHost)activity;
            if(this.host != null){
                host.registerFragment(this);
            }
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the fragment to be attached, because host is read without a null check.
        this.mode = this.host.currentMode();
        theme = ThemeManager.getInstance(getActivity().getApplicationContext());
        android.view.View inflate = inflater.inflate(R.layout.fragment_item_list, container, false);
        listView = (NavigationFragmentListView)inflate.findViewById(R.id.list_view);

        // Main mode uses row_layout and GIF mode row_layout_withoutbg; any other mode leaves 0.
        int tempRes = 0x00;
        if(this.mode == NavigationMode.MAIN_ACTIVITY)
            tempRes = R.layout.row_layout;
        else if(this.mode == NavigationMode.GIF_ACTIVITY)
            tempRes = R.layout.row_layout_withoutbg;
        this.adapter = new NavigationItemAdapter(this, this.getActivity(), tempRes, this.items);
        listView.attachAdapter(this.adapter);
        if(this.mode == NavigationMode.MAIN_ACTIVITY)
            listView.setDivider(null);
        // The index is the list position, which follows the add order in onResume. With hide-icon
        // enabled the private box row is absent, so every later row shifts up by one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, android.view.View view, int index, long id) {
                if (NavigationFragment.this.host != null) {
                    NavigationFragment.this.host.onItemSelected(index);
                }
            }
        });

        this.rootView = inflate;
        if(theme.isActive()){
            textColor = ThemeManager.getInstance(getActivity())
                    .getThemeColor("Color","navigation_fragment_item_text_color",0x00);
            // apply the themed background once the view has been measured
            this.rootView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            applyNavigatorBackground();
                            return true;
                        }

                    });
        }
        return this.rootView;
    }

    /**
     * A themed navigator_bg drawable wins. Otherwise the wallpaper, if any, is drawn small and
     * blurred. For example, a 1080 by 1920 view gives a 216 by 384 bitmap. If blurring throws, the
     * unblurred bitmap is used instead, with a navigation_background_tint SRC_IN filter that
     * paints its opaque pixels in the tint colour.
     */
    private void applyNavigatorBackground() {
        Drawable background = theme.getThemeDrawable("Drawable", "navigator_bg", 0x00, getActivity());
        if (background != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                this.rootView.setBackground(background);
            } else {
                this.rootView.setBackgroundDrawable(background);
            }
        } else {
            Drawable wallpaper = theme.getWallpaperDrawable(getActivity());
            if (wallpaper != null) {
                // draw the wallpaper at a fifth of the view size, then blur it
                int width = (int) (this.rootView.getMeasuredWidth() / 5.0f);
                int height = (int) (this.rootView.getMeasuredHeight() / 5.0f);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                wallpaper.setBounds(0, 0, width, height);
                wallpaper.draw(canvas);
                if (bitmap != null) {
                    try {
                        bitmap = FastBlur.blur(bitmap, 10, true);
                        this.rootView.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
                    } catch (Exception e) {
                        e.printStackTrace();
                        BitmapDrawable tinted = new BitmapDrawable(bitmap);
                        tinted.setColorFilter(getResources().getColor(R.color.navigation_background_tint), PorterDuff.Mode.SRC_IN);
                        this.rootView.setBackgroundDrawable(tinted);
                    }
                }
            }
        }
    }

    /**
     * The list is rebuilt on every resume, so preference changes such as hide-icon take effect
     * when the fragment comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            this.resources = activity.getResources();

            if(this.items == null){
                this.items = new ArrayList<>();
            }else{
                this.items.clear();
            }
            // index walks the title array in add order, so the array needs one title per row
            // consumed. That is 8 titles normally, or 7 from the without_pb array when hide-icon
            // is on, since the private box row is skipped.
            String[] items = null;
            int index = 0x00;
            if(this.mode == NavigationMode.MAIN_ACTIVITY){
                boolean isHidden = AppearancePrefs.isHideIconEnabled(getActivity());
                if(isHidden){
                    items = getResources().getStringArray(R.array.navigation_items_titles_without_pb);
                }else {
                    items = getResources().getStringArray(R.array.navigation_items_titles);
                }
                // Setting, store, private box and blocker take the themed drawable even if it is
                // null, leaving a blank icon. Messages, lock and rate fall back to the bundled
                // icon when the theme returns null, and image quality always uses the bundled
                // icon.
                boolean isTheme = theme.isActive();
                NavigationItem setting = new NavigationItem(this);
                if (isTheme) {
                    setting.icon = theme.getThemeDrawable("Drawable", "setting", 0x00, activity);
                }else{
                    setting.icon = this.resources.getDrawable(R.drawable.ic_nav_setting);
                }
                setting.title = items[index++];
                NavigationItem store = new NavigationItem(this);
                if (isTheme) {
                    store.icon = theme.getThemeDrawable("Drawable", "store", 0x00, activity);
                }else{
                    store.icon = this.resources.getDrawable(R.drawable.ic_nav_store);
                }
                store.title = items[index++];
                NavigationItem privatebox = new NavigationItem(this);
                // When hidden, the private box item is created but gets no icon or title and is
                // never added, and index is not advanced, so the next title goes to messages.
                if(!isHidden) {
                    if (isTheme) {
                        privatebox.icon = theme.getThemeDrawable("Drawable", "privatebox", 0x00, activity);
                    } else {
                        privatebox.icon = this.resources.getDrawable(R.drawable.ic_nav_private_box);
                    }
                    privatebox.title = items[index++];
                }
                NavigationItem messages = new NavigationItem(this);
                if (isTheme) {
                    messages.icon = theme.getThemeDrawable("Drawable", "snap_message", 0x00, activity);
                }
                if(messages.icon == null)
                    messages.icon = this.resources.getDrawable(R.drawable.ic_nav_snap_message);
                messages.title = items[index++];
                NavigationItem lock = new NavigationItem(this);
                if (isTheme) {
                    lock.icon = theme.getThemeDrawable("Drawable", "app_lock", 0x00, activity);
                }
                if(lock.icon == null)
                    lock.icon = this.resources.getDrawable(R.drawable.ic_nav_lock);
                lock.title = items[index++];
                NavigationItem imageQuality = new NavigationItem(this);
                imageQuality.icon = this.resources.getDrawable(R.drawable.ic_nav_image_quality);
                imageQuality.title = items[index++];
                NavigationItem blocker = new NavigationItem(this);
                if (isTheme) {
                    blocker.icon = theme.getThemeDrawable("Drawable", "blocker", 0x00, activity);
                }else{
                    blocker.icon = this.resources.getDrawable(R.drawable.ic_nav_blocker);
                }
                blocker.title = items[index++];
                NavigationItem rate = new NavigationItem(this);
                if (isTheme) {
                    rate.icon = theme.getThemeDrawable("Drawable", "rate", 0x00, activity);
                }
                if(rate.icon == null)
                    rate.icon = this.resources.getDrawable(R.drawable.ic_nav_rate);
                rate.title = items[index++];

                // This add order defines the positions sent to onItemSelected: setting is 0, store
                // is 1, private box is 2, and messages is 3, or 2 when hidden.
                this.items.add(setting);
                this.items.add(store);
                if(!isHidden)
                    this.items.add(privatebox);
                this.items.add(messages);
                this.items.add(lock);
                this.items.add(imageQuality);
                this.items.add(blocker);
                this.items.add(rate);
            }else if(this.mode == NavigationMode.GIF_ACTIVITY){
                String[] navigationItems = getResources().getStringArray(R.array.gif_navigation_items);
                for(int i=0;i<navigationItems.length;i++) {
                    NavigationItem item = new NavigationItem(this);
                    item.title = navigationItems[i];
                    this.items.add(item);
                }
            }
        }
        // Runs even when no activity was available, relying on the adapter created in
        // onCreateView.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
