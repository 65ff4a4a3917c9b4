/*
 * Stand-in for the video player library's track selection view (outside code that can't be had
 * here): decodes nothing. Lists a renderer's track groups (and "None" when it may be switched
 * off) in a dialog; OK stores in the track selector whether the renderer is switched off.
 */
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class TrackSelectionView extends LinearLayout {

    private final DefaultTrackSelector trackSelector;
    private final int rendererIndex;
    private final RadioGroup choices;
    private boolean showDisableOption;
    private boolean allowAdaptiveSelections;

    private TrackSelectionView(Context context, DefaultTrackSelector trackSelector, int rendererIndex) {
        super(context);
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        setOrientation(VERTICAL);
        choices = new RadioGroup(context);
        addView(choices);
        updateViews();
    }

    /** A dialog titled title with the view for one renderer of the selector. */
    public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
                                                                 DefaultTrackSelector trackSelector, int rendererIndex) {
        final TrackSelectionView view = new TrackSelectionView(activity, trackSelector, rendererIndex);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        view.apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return Pair.create(dialog, view);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        this.showDisableOption = showDisableOption;
        updateViews();
    }

    /**
     * This stub stores the flag but never reads it, whereas the library's view then lets several
     * tracks of one group be picked for adaptive playback.
     */
    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        this.allowAdaptiveSelections = allowAdaptiveSelections;
    }

    private void updateViews() {
        choices.removeAllViews();
        boolean disabled = trackSelector.getParameters().isRendererDisabled(rendererIndex);
        if (showDisableOption) {
            RadioButton none = new RadioButton(getContext());
            none.setId(View.generateViewId());
            none.setText("None");
            none.setTag(-1);
            choices.addView(none);
            if (disabled) {
                choices.check(none.getId());
            }
        }
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        int groups = info == null ? 0 : info.getTrackGroups(rendererIndex).length;
        for (int g = 0; g < groups; g++) {
            RadioButton track = new RadioButton(getContext());
            track.setId(View.generateViewId());
            track.setText("Track " + (g + 1));
            track.setTag(g);
            choices.addView(track);
            if (!disabled && g == 0) {
                choices.check(track.getId());
            }
        }
    }

    /**
     * Only the renderer's switched-off flag is stored here and picking a track sets no selection
     * override, unlike the library, which stores an override for the chosen tracks.
     */
    private void apply() {
        int checked = choices.getCheckedRadioButtonId();
        boolean disable = checked != -1 && (Integer) findViewById(checked).getTag() == -1;
        trackSelector.setParameters(trackSelector.getParameters().withRendererDisabled(rendererIndex, disable));
    }
}
