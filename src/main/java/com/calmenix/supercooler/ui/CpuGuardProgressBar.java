/*
 * Shows a five-segment bar whose lit segments and colour follow a single level value. The
 * constructors inflate the segment layout into this view. onFinishInflate then collects the five
 * ImageViews into segmentImages in left-to-right order. setProgress picks a drawable for each
 * segment from four parallel id arrays indexed by segment position, so it depends on
 * segmentImages, which only onFinishInflate fills.
 */
package com.calmenix.supercooler.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmenix.supercooler.R;

public class CpuGuardProgressBar extends LinearLayout {

	/**
	 * Length shared by segmentImages and every drawable array; setProgress loops over exactly this
	 * many entries.
	 */
	private final int segmentCount = 5;
	/**
	 * Filled only in onFinishInflate and stays null until then, so setProgress must not run
	 * earlier.
	 */
	private ImageView [] segmentImages;
	
	private ImageView firstImage;
	private ImageView middleImage1;
	private ImageView middleImage2;
	private ImageView middleImage3;
	private ImageView lastImage;
		
	/**
	 * Each palette lists a first, three middle and a last drawable, so index i lines up with
	 * segmentImages[i].
	 */
	private Integer[] blueImageIds = {R.drawable.cpu_guard_progress_bar_first_blue, R.drawable.cpu_guard_progress_bar_middle_blue, 
										R.drawable.cpu_guard_progress_bar_middle_blue, R.drawable.cpu_guard_progress_bar_middle_blue,
										R.drawable.cpu_guard_progress_bar_last_blue
										};

	private Integer[] redImageIds = {R.drawable.cpu_guard_progress_bar_first_red, R.drawable.cpu_guard_progress_bar_middle_red, 
										R.drawable.cpu_guard_progress_bar_middle_red, R.drawable.cpu_guard_progress_bar_middle_red,
										R.drawable.cpu_guard_progress_bar_last_red
									};
	
	private Integer[] darkBlueImageIds = {R.drawable.cpu_guard_progress_bar_first_dark_blue, R.drawable.cpu_guard_progress_bar_middle_dark_blue, 
										R.drawable.cpu_guard_progress_bar_middle_dark_blue, R.drawable.cpu_guard_progress_bar_middle_dark_blue,
										R.drawable.cpu_guard_progress_bar_first_dark_blue
										};

	private Integer[] darkRedImageIds = {R.drawable.cpu_guard_progress_bar_first_dark_red, R.drawable.cpu_guard_progress_bar_middle_dark_red, 
										R.drawable.cpu_guard_progress_bar_middle_dark_red, R.drawable.cpu_guard_progress_bar_middle_dark_red,
										R.drawable.cpu_guard_progress_bar_last_dark_red
									};
	
	public CpuGuardProgressBar(Context context) {
		super(context);
		initView();
	}
	public CpuGuardProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		inflate(getContext(), R.layout.cpu_guard_progress_bar, this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		firstImage = (ImageView)findViewById(R.id.cpu_guard_progress_bar_first);
		middleImage1 = (ImageView)findViewById(R.id.cpu_guard_progress_bar_middle1);
		middleImage2 = (ImageView)findViewById(R.id.cpu_guard_progress_bar_middle2);
		middleImage3 = (ImageView)findViewById(R.id.cpu_guard_progress_bar_middle3);
		lastImage = (ImageView)findViewById(R.id.cpu_guard_progress_bar_last);
		
		segmentImages = new ImageView [] {
				firstImage,
				middleImage1,
				middleImage2,
				middleImage3,
				lastImage
		};
	}
	
	/**
	 * Segments with index below segmentNumber get the bright drawable and the rest get the dark
	 * one, and a value of 4 or more switches the whole bar to red. For 2, segments 0–1 are blue
	 * and 2–4 dark blue. For 4, segments 0–3 are red and 4 is dark red. For 5 or more, every
	 * segment is red. Zero or a negative value leaves all segments dark blue.
	 */
	public void setProgress(int segmentNumber) {

		for(int i = 0; i < segmentCount; i++) {
			if (segmentNumber >= segmentCount) {
				segmentImages[i].setImageResource(redImageIds[i]);
			}
			if (i < segmentNumber) {
				if (segmentNumber >= 4) {
					segmentImages[i].setImageResource(redImageIds[i]);
				} else {
					segmentImages[i].setImageResource(blueImageIds[i]);
				}
			} else {
				if (segmentNumber >= 4) {
					segmentImages[i].setImageResource(darkRedImageIds[i]);
				} else {
					segmentImages[i].setImageResource(darkBlueImageIds[i]);
				}
			}
		}
	}
	
}
