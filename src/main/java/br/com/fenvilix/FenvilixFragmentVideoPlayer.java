/*
 * Builds its view in code, without a layout: a VideoView centred in a FrameLayout, with a
 * MediaController anchored to it, starting playback at once when the arguments hold a video
 * address.
 */
package br.com.fenvilix;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video of the push's "video" argument, with the system's play controls.
 */
public class FenvilixFragmentVideoPlayer extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        VideoView videoView = new VideoView(getActivity());
        // Width fills the frame while height follows the video, and the gravity centres it.
        frame.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MediaController controller = new MediaController(getActivity());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // The address comes from the fragment arguments under the same key as the push field;
        // without arguments or without that key, nothing plays and the view stays empty.
        String video = getArguments() != null ? getArguments().getString(ActionPushManager.EXTRA_VIDEO) : null;
        if (video != null) {
            videoView.setVideoURI(Uri.parse(video));
            videoView.start();
        }
        return frame;
    }
}
