// Stand-in for the Introduction library, which no registry here serves: shows the slides one after
// another in a full-screen dialog, each on its own background colour.
package com.rubengees.introduction;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrefen.screentranslatorplus.R;
import com.rubengees.introduction.entity.Slide;

import java.util.List;

public class IntroductionBuilder {
    private final Activity activity;
    private List<Slide> slides;

    public IntroductionBuilder(Activity activity) {
        this.activity = activity;
    }

    public IntroductionBuilder withSlides(List<Slide> slides) {
        this.slides = slides;
        return this;
    }

    /**
     * Shows the slides in a full-screen dialog over the calling activity and reports nothing back,
     * unlike the Introduction library, which starts its own activity and returns its result
     * through onActivityResult.
     */
    public void introduceMyself() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        final ImageView image = new ImageView(activity);
        final TextView title = new TextView(activity);
        title.setTextSize(24);
        final TextView description = new TextView(activity);
        description.setGravity(Gravity.CENTER);
        final Button next = new Button(activity);
        page.addView(image);
        page.addView(title);
        page.addView(description);
        page.addView(next);
        final int[] position = {0};
        View.OnClickListener show = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position[0] == slides.size()) {
                    dialog.dismiss();
                    return;
                }
                Slide slide = slides.get(position[0]++);
                page.setBackgroundResource(slide.color);
                image.setImageResource(slide.image);
                title.setText(slide.title);
                description.setText(slide.description);
                next.setText(position[0] == slides.size() ? R.string.done : R.string.next);
            }
        };
        next.setOnClickListener(show);
        show.onClick(next);
        dialog.setContentView(page);
        dialog.show();
    }
}
