/*
 * Holds the group-title TextView of a debug list row, looked up once when the holder is created so
 * each bind can reuse it.
 */
package pellevan.saykit.core;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pellevan.saykit.R;

public final class GroupTitleViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;

    public GroupTitleViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.sk_debug_group_title);
    }
}
