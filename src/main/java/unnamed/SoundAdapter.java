/*
 * Lists sounds with a chosen mark, a title and a play/pause button, and plays a tapped sound
 * through one SoundPlayer shared by every row. The adapter is that player's listener. Tapping play
 * marks just that row as playing and starts the sound, and when the player calls stopAll, every
 * row goes back to the play icon. The items list is the same one given to ArrayAdapter, so flag
 * changes show after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnerio.iapps.imessenger.R;

import java.util.ArrayList;

public class SoundAdapter extends ArrayAdapter<ToggleItem> implements SoundPlaybackListener {
    private Context context;
    /**
     * Kept so the playing flags can be read and changed directly, and rows read from it by
     * position.
     */
    private ArrayList<ToggleItem> items;
    /**
     * Created with this adapter as its listener, so a finished or failed playback calls stopAll.
     */
    private SoundPlayer player = new SoundPlayer(this);

    public SoundAdapter(Context context, int resource, ArrayList<ToggleItem> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SoundViewHolder holder;
        if (convertView == null) {
            holder = new SoundViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_list_sound, parent, false);
            holder.chooseIcon = (ImageView) convertView.findViewById(R.id.imChooseSound);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.imPlay);
            holder.titleText = (TextView) convertView.findViewById(R.id.tvItemSound);
            convertView.setTag(holder);
        } else {
            holder = (SoundViewHolder) convertView.getTag();
        }
        if (items.get(position).isChosen()) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIcon.setVisibility(View.GONE);
        }
        holder.titleText.setText(items.get(position).getTitle());

        // The icon follows the playing flag, so rebinding after a flag change is what swaps play
        // and pause.
        if (items.get(position).isPlaying()) {
            holder.playIcon.setImageResource(R.drawable.pause);
        } else {
            holder.playIcon.setImageResource(R.drawable.play);
        }
        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag on every item before setting the tapped one, so only one row
                // shows pause. The sound resource id goes to the player, and 0 plays the
                // default notification sound.
                for (ToggleItem item : items) {
                    item.setPlaying(false);
                }
                items.get(position).setPlaying(true);
                notifyDataSetChanged();
                player.play(context, items.get(position).getSoundId());
            }
        });
        return convertView;
    }

    class SoundViewHolder {
        ImageView chooseIcon;
        ImageView playIcon;
        TextView titleText;
    }

    /**
     * Called by the player. It clears every playing flag and rebinds, so all rows show play.
     */
    @Override
    public void stopAll() {
        for (ToggleItem item : items) {
            item.setPlaying(false);
        }
        notifyDataSetChanged();
    }
}
