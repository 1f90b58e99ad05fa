/*
 * Builds one pager page from its arguments: the title and caption text, a caption that can be
 * shown or hidden with a fade, and a photo that is filled from the decoding cache at once or later
 * through a tag-checked listener. Create pages with newInstance, because the views read every
 * value from the arguments bundle. setCaptionVisible writes its state back into the bundle, so a
 * rebuilt view keeps it.
 */
package com.mivorio.dev623844.app879763;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the detail pager: a photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private SettingsStore settingsStore;
    private TextView captionView;

    static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsEnabled, SettingsStore settingsStore) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionsEnabled", captionsEnabled);
        fragment.setArguments(args);
        // The store is a plain field and not an argument, so a fragment the framework recreates
        // has none; onCreateView then falls back to the shared instance.
        fragment.settingsStore = settingsStore;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString("caption"));
        setCaptionVisible(args.getBoolean("captionsEnabled"), false);

        if (settingsStore == null) {
            settingsStore = SettingsStore.getInstance(getActivity());
        }
        final String path = args.getString("path");
        final ImageView photo = view.findViewById(R.id.photo);
        // Tagging the view with the path lets a late decode fill it only while the view still
        // stands for this photo.
        photo.setTag(path);
        final BitmapDrawable cached = settingsStore.loadBitmap(path, new ThumbnailLoadListener(photo, path));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // Clearing the tag marks the view as filled.
            photo.setTag(null);
        }
        // Long-pressing the photo opens the activity's wallpaper and share menu.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the caption, fading it when transition is true. A page without its view yet
     * takes the state when the view is made.
     */
    void setCaptionVisible(boolean visible, boolean transition) {
        // Kept in the arguments so that the next onCreateView starts with the caption in this
        // state.
        getArguments().putBoolean("captionsEnabled", visible);
        if (captionView != null) {
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (transition) {
                captionView.startAnimation(AnimationUtils.loadAnimation(getActivity(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
        }
    }
}
