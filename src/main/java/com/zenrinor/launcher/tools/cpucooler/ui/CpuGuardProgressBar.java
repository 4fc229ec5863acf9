/*
 * A five-segment level bar built from an inflated layout of five ImageViews. setProgress picks
 * each segment's image from four parallel id arrays. The array index sets the shape: first, middle
 * or last. The progress value sets the colour: blue below 4 and red from 4 up. Segments whose
 * index is below progress are bright, and the rest are dark.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.themelauncher.pokemon.R;

public class CpuGuardProgressBar extends LinearLayout {

    private ImageView firstBar;
    private ImageView middleBar1;
    private ImageView middleBar2;
    private ImageView middleBar3;
    private ImageView lastBar;
    private ImageView[] bars;

    /**
     * Must equal the length of bars and of each id array, because setProgress indexes all of them
     * up to this count.
     */
    private final int segmentCount = 5;

    private Integer[] blueIds = {R.drawable.cpu_guard_progress_bar_first_blue,
            R.drawable.cpu_guard_progress_bar_middle_blue,
            R.drawable.cpu_guard_progress_bar_middle_blue,
            R.drawable.cpu_guard_progress_bar_middle_blue,
            R.drawable.cpu_guard_progress_bar_last_blue};
    private Integer[] redIds = {R.drawable.cpu_guard_progress_bar_first_red,
            R.drawable.cpu_guard_progress_bar_middle_red,
            R.drawable.cpu_guard_progress_bar_middle_red,
            R.drawable.cpu_guard_progress_bar_middle_red,
            R.drawable.cpu_guard_progress_bar_last_red};
    private Integer[] darkBlueIds = {R.drawable.cpu_guard_progress_bar_first_dark_blue,
            R.drawable.cpu_guard_progress_bar_middle_dark_blue,
            R.drawable.cpu_guard_progress_bar_middle_dark_blue,
            R.drawable.cpu_guard_progress_bar_middle_dark_blue,
            R.drawable.cpu_guard_progress_bar_last_dark_blue
    };
    private Integer[] darkRedIds = {R.drawable.cpu_guard_progress_bar_first_dark_red,
            R.drawable.cpu_guard_progress_bar_middle_dark_red,
            R.drawable.cpu_guard_progress_bar_middle_dark_red,
            R.drawable.cpu_guard_progress_bar_middle_dark_red,
            R.drawable.cpu_guard_progress_bar_last_dark_red};

    /**
     * Created in code, so the view calls onFinishInflate itself to fill bars. The attribute
     * constructor relies on the framework calling it after XML inflation.
     */
    public CpuGuardProgressBar(Context context) {
        super(context);
        inflateLayout();
        onFinishInflate();
    }

    public CpuGuardProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.cpu_guard_progress_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstBar = (ImageView) findViewById(R.id.cpu_guard_progress_bar_first);
        middleBar1 = (ImageView) findViewById(R.id.cpu_guard_progress_bar_middle1);
        middleBar2 = (ImageView) findViewById(R.id.cpu_guard_progress_bar_middle2);
        middleBar3 = (ImageView) findViewById(R.id.cpu_guard_progress_bar_middle3);
        lastBar = (ImageView) findViewById(R.id.cpu_guard_progress_bar_last);
        bars = new ImageView[]{firstBar, middleBar1, middleBar2, middleBar3, lastBar};

    }

    /**
     * With progress 3, segments 0 to 2 are blue and 3 to 4 are dark blue. With 4, segments 0 to 3
     * are red and the last is dark red. With 5 or more, all are red. With 0 or less, all are dark
     * blue.
     */
    public void setProgress(int progress) {

        for (int i = 0; i < segmentCount; i++) {
            if (progress >= 5)
                bars[i].setImageResource(redIds[i]);
            if (i < progress) {
                if (progress >= 4)
                    bars[i].setImageResource(redIds[i]);
                else
                    bars[i].setImageResource(blueIds[i]);

            } else {
                if (progress >= 4)
                    bars[i].setImageResource(darkRedIds[i]);
                else
                    bars[i].setImageResource(darkBlueIds[i]);
            }


        }
    }
}
