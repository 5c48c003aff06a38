/*
 * Builds the reward video screen in code: a black RelativeLayout holding a video, a hidden cover
 * image, a spinner, a countdown text, a sound button and a hidden close button, each with a fixed
 * numeric id.
 */
package com.talmetec.api2.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talmetec.sdk.common.runtime.ResourceHelper;

public class LayoutFactory {

    public static View createRewardVideoLayout(Context context) {
        // A button is 40dp converted to pixels, e.g. density 2.0 gives 80.
        int button = (int) (40 * context.getResources().getDisplayMetrics().density);
        RelativeLayout root = new RelativeLayout(context);
        root.setId(2131492892);
        root.setBackgroundColor(Color.BLACK);

        VideoView video = new VideoView(context);
        video.setId(2131492908);
        // Children stack in the order they are added, so later views such as the buttons draw
        // above the video.
        root.addView(video, params(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.CENTER_IN_PARENT));

        ImageView cover = new ImageView(context);
        cover.setId(2131492899);
        cover.setVisibility(View.INVISIBLE);
        root.addView(cover, params(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.CENTER_IN_PARENT));

        ProgressBar progress = new ProgressBar(context);
        progress.setId(2131492910);
        root.addView(progress, params(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT));

        TextView countdown = new TextView(context);
        countdown.setId(2131492907);
        countdown.setTextColor(Color.WHITE);
        // Padding of half a button, 20dp, moves the text in from the top-left corner.
        countdown.setPadding(button / 2, button / 2, 0, 0);
        root.addView(countdown, params(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_LEFT));

        ImageView sound = new ImageView(context);
        sound.setId(2131492901);
        // Sound and close both align to the right edge at the same square size, so they share the
        // top-right spot; close starts invisible.
        root.addView(sound, params(button, RelativeLayout.ALIGN_PARENT_RIGHT));

        ImageView close = new ImageView(context);
        close.setId(2131492898);
        close.setImageResource(ResourceHelper.getDrawableId(context, "jhsdk_rwv_close"));
        close.setVisibility(View.INVISIBLE);
        root.addView(close, params(button, RelativeLayout.ALIGN_PARENT_RIGHT));
        return root;
    }

    private static RelativeLayout.LayoutParams params(int size, int rule) {
        // Uses size for both width and height and adds one rule, so MATCH_PARENT makes the view
        // fill its parent both ways.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(rule);
        return params;
    }
}
