package pellevan.saykit.core;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pellevan.saykit.R;

/**
 * RecyclerView row holder for a debug option that caches the title text and radio button and
 * forwards a tap anywhere on the row to adapter.click, reading the binding position at click time
 * so it matches the row's current place.
 */
public final class DebugViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final RadioButton radio;

    public DebugViewHolder(View view, DebugOptionAdapter adapter) {
        super(view);
        title = view.findViewById(R.id.sk_debug_title);
        radio = view.findViewById(R.id.sk_debug_radio);
        view.setOnClickListener(v -> adapter.click(getBindingAdapterPosition()));
    }
}
