/*
 * Binds favorite speech entries into list rows, each showing a language flag, a title and a menu
 * button. Binding reads the shared items list; a row tap reads the record at the same position in
 * SpeechList.records and, depending on FavoritesFragment.widgetMode and that record's "file_play"
 * value, either only logs an event or plays the saved audio file. The host activity is used to
 * stop current sound before a tap is handled and to refresh its menu after playback starts.
 */
package com.jaldalia.speakit.favorites;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.EventLogger;
import app.util.SoundUtils;
import app.util.TextUtils;
import app.util.ThemeManager;
import app.util.TimeUtils;
import app.util.TtsManager;
import app.util.ViewUtils;

import com.jaldalia.lib_lang.language.LanguageFlags;
import com.jaldalia.speakit.R;
import com.jaldalia.speakit.acti_alpha;
import com.jaldalia.speakit.audio.AppSettings;

import java.util.HashMap;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ItemViewHolder> {

    private acti_alpha activity;
    private FavoritesFragment.DialogBuilderCallback listener;

    public List<SpeechList.HistoryEntry> items;

    public FavoritesAdapter(Activity activity, List<SpeechList.HistoryEntry> items, FavoritesFragment.DialogBuilderCallback listener) {

        this.items = items;
        this.listener = listener;

        // The cast means the activity passed in must be an acti_alpha, or construction throws
        // ClassCastException.
        this.activity = (acti_alpha) activity;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Holders are recycled, so the entry is reassigned on every bind and the click listeners
        // below read this current value.
        holder.item = items.get(position);

        final String lang = holder.item.lang;

        // single flag for one language
        if (position == 0 || !items.get(position - 1).lang.equals(lang)) {
            // flag
            Drawable flagDraw = LanguageFlags.flagDrawableOr(lang, R.drawable.ic_mic);
            // An empty language has no flag of its own, so the fallback icon is tinted white on
            // the dark theme and black otherwise to stay visible.
            if (lang.isEmpty()) flagDraw = tintDrawable(flagDraw, ThemeManager.darkTheme ? 0xFFFFFFFF : 0xFF000000);
            ViewUtils.setBackgroundCompat(holder.flagView, flagDraw);
            ViewUtils.setSquareSize(holder.flagView, 30);
            holder.flagView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE removes the space; it must be set explicitly because a
            // recycled holder may still be visible from an earlier bind.
            holder.flagView.setVisibility(View.GONE);
        }

        String prefix = "";
        // mark entries added within the last five minutes
        long durationMs = TimeUtils.currentTime() - items.get(position).time;
        if (durationMs < 300000L) prefix = TextUtils.charFromCode(9788) + " ";

        holder.titleView.setText(prefix + holder.item.display);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) listener.onEntry(holder.item);

                SoundUtils.adjustVolumeStep(0.5f, 3, 15, 5);

                ViewUtils.playAnimationRes(v, R.anim.bubble_big);

                // Any sound already playing is stopped before a new file can start.
                activity.stopSound();

                HashMap<Object, Object> rec = SpeechList.records.get(position);

                if (FavoritesFragment.widgetMode.equals("widget_select_one")) {
                    EventLogger.sendEvent("fg_favo - sel_for_widget", true, "position", position);
                } else {
                    String playFile = (String) rec.get("file_play");
                    // An empty file name only logs the click; a non-empty one is played from the
                    // favorites audio directory at normal rate and pitch.
                    if (playFile.isEmpty()) {
                        EventLogger.sendEvent("fg_favo - clicked", true, "position", position, "command", "play_wav");
                    } else {
                        TtsManager.speakFromFile("app_files:", AppSettings.AudioConstants.favoriteAudioDir, playFile, 1.0f, 1.0f, null);
                        activity.updateMenu();    // update menu
                    }
                }
            }
        });
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EventLogger.sendEvent("fg_favo - clicked", true, "position", position, "command", "menu-btn");
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached here because the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_favo_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView flagView;
        public final TextView titleView;
        public final ImageButton menuButton;
        public SpeechList.HistoryEntry item;

        public ItemViewHolder(View view) {
            super(view);

            this.root = view;
            flagView = (TextView) view.findViewById(R.id.flag);
            titleView = (TextView) view.findViewById(R.id.title);
            menuButton = (ImageButton) view.findViewById(R.id.menu_btn);

            // Every inflated row gets the same 8 margin before it is ever bound.
            ViewUtils.setMargins(view, 8);
        }

        @Override public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    /**
     * The drawable is wrapped before tinting, and the wrapped result is what carries the tint, so
     * callers must use the returned drawable rather than the argument.
     */
    public static Drawable tintDrawable(Drawable unwrapDrawable, int color) {
        Drawable drawable = DrawableCompat.wrap(unwrapDrawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
