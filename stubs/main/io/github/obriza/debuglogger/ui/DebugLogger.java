/*
 * Stand-in for io.github.obriza.debuglogger.ui.DebugLogger (the debug logger library, which no
 * registry serves): an overlay list of log lines. While it is attached it runs TaskRunnable kind
 * 21 every 2 s, which moves the collected log entries into logAdapter and scrolls
 * binding.logList to the newest one.
 */
package io.github.obriza.debuglogger.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.dispatch.TaskRunnable;

public class DebugLogger extends FrameLayout {
    public final Binding binding;
    public final LogAdapter logAdapter = new LogAdapter();
    private final Runnable flushTask = new TaskRunnable(21, this);

    /** The logger's views. */
    public static final class Binding {
        public final RecyclerView logList;

        Binding(RecyclerView logList) {
            this.logList = logList;
        }
    }

    /** One text row per log entry. */
    public static final class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ArrayList<Object> logs = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setTextColor(Color.WHITE);
            text.setTextSize(10);
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(String.valueOf(logs.get(position)));
        }

        @Override
        public int getItemCount() {
            return logs.size();
        }
    }

    public DebugLogger(Context context) {
        this(context, null);
    }

    public DebugLogger(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        RecyclerView logList = new RecyclerView(context);
        logList.setLayoutManager(new LinearLayoutManager(context));
        logList.setAdapter(logAdapter);
        addView(logList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        binding = new Binding(logList);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(flushTask, 2000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flushTask);
        super.onDetachedFromWindow();
    }
}
