/*
 * Binds conversation messages to rows of a single layout that holds both a received-side and a
 * sent-side bubble, and hides whichever side does not apply. For each row, getView loads any image
 * or audio attachment through MessagePageLoader and keeps it on the message. It shifts the row by
 * the message's date offset, adds a day header when the day changes from the previous row, and
 * applies text colors, size and bubble backgrounds from the "preferences" store. Tapping an audio
 * thumbnail writes its bytes to the cache and plays them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.provider.Telephony;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerio.iapps.imessenger.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ChatAdapter extends ArrayAdapter<MessageEntry> {
    /**
     * Opened once in the constructor but read on every bind, so saved changes to colors, size or
     * bubbles show the next time a row is bound.
     */
    private SharedPreferences preferences;
    private Context context;
    private final int viewTypeCount = 1;

    public ChatAdapter(Context context, int resource, ArrayList<MessageEntry> messages
    ) {
        super(context, resource, messages);
        this.context = context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemViewType(int position) {
        // Inbox messages are type 1 and take the received ("you") side. Every other SMS type,
        // including sent and failed, is type 0 and takes the sent ("me") side. Both types inflate
        // the same layout, so a recycled view can hold either kind.
        return getItem(position).getType() == Telephony.Sms.MESSAGE_TYPE_INBOX ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageEntry message = getItem(position);
        int type = getItemViewType(position);

        ChatViewHolder holder;
        // Views are looked up only when a row is first inflated. Recycled rows reuse the holder
        // kept in the tag, so every branch below sets each view's visibility again instead of
        // relying on layout defaults.
        if (convertView == null) {
            holder = new ChatViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_list_content, parent, false);
            holder.meText = (TextView) convertView.findViewById(R.id.tvItemMessageMe);
            holder.meImageLayout = (RelativeLayout) convertView.findViewById(R.id.rlImageMe);
            holder.meImage = (ImageView) convertView.findViewById(R.id.imItemMessageMe);
            holder.youImage = (ImageView) convertView.findViewById(R.id.imItemMessageYou);
            holder.youText = (TextView) convertView.findViewById(R.id.tvItemMessageYou);
            holder.youImageLayout = (RelativeLayout) convertView.findViewById(R.id.rlImageYou);
            holder.dateText = (TextView) convertView.findViewById(R.id.tvItemMessageDate);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvItemMessageTime);
            holder.changeLayout = (RelativeLayout) convertView.findViewById(R.id.rlItemMessageChange);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.imContentStatus);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }

        // Lazily load the attachment content the first time the message is shown
        if (!message.getMimeType().isEmpty()) {
            // The first five characters pick the kind, e.g. "image/jpeg" gives "image". A loaded
            // result is stored on the message, so later binds of that message skip the load. A
            // null result is loaded again on the next bind.
            if (message.getMimeType().substring(0, 5).equals("image") && message.getImage() == null) {
                message.setImage(MessagePageLoader.loadImage(context, message.getId()));
            } else {
                if (message.getMimeType().substring(0, 5).equals("audio") && message.getData() == null) {
                    message.setData(MessagePageLoader.loadAudio(context, message.getId()));
                }
            }
        }

        // The content container gets margins (-offset, 0, offset, 0), so it moves left by the
        // offset in pixels. The time's right margin is the offset plus margin_text_date. With an
        // offset of 0 nothing moves, and an offset of 60 moves the bubbles 60 px left.
        RelativeLayout.LayoutParams changeParam = (RelativeLayout.LayoutParams) holder.changeLayout.getLayoutParams();
        changeParam.setMargins(-message.getDateOffset(), 0, message.getDateOffset(), 0);
        holder.changeLayout.setLayoutParams(changeParam);

        RelativeLayout.LayoutParams timeParam = (RelativeLayout.LayoutParams) holder.timeText.getLayoutParams();
        timeParam.setMargins(0, 0, (int) (message.getDateOffset() + context.getResources().getDimension(R.dimen.margin_text_date)), 0);
        holder.timeText.setLayoutParams(timeParam);

        holder.timeText.setText(formatTime(message.getDate()));

        // A day header shows above the first row and above any row whose calendar day differs from
        // the row before. Otherwise it is set to GONE, so a recycled row doesn't keep an old
        // header.
        if (position == 0) {
            holder.dateText.setText(formatDate(message.getDate()));
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            MessageEntry before = getItem(position - 1);
            if (this.isDifferentDay(message.getDate(), before.getDate())) {
                holder.dateText.setText(formatDate(message.getDate()));
                holder.dateText.setVisibility(View.VISIBLE);
            } else {
                holder.dateText.setVisibility(View.GONE);
            }
        }

        // The stored ints are color resource ids resolved through getColor, and the defaults apply
        // until a value is saved. Text size is in sp and defaults to 13.
        holder.meText.setTextColor(context.getResources().getColor(preferences.getInt("text_color_me", R.color.text_me_while)));
        holder.youText.setTextColor(context.getResources().getColor(preferences.getInt("text_color_you", R.color.text_you_black)));
        int size = preferences.getInt("text_size", 13);
        holder.youText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        holder.meText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        // Received message: every sent-side view, including the status icon, is hidden before the
        // received bubble is filled.
        if (type == 1) {
            holder.meText.setVisibility(View.GONE);
            holder.meImageLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            if (!message.getMimeType().isEmpty()) {
                if (message.getMimeType().substring(0, 5).equals("image") || message.getMimeType().substring(0, 5).equals("audio")) {
                    Bitmap image;
                    // Audio attachments show the sound icon in place of a picture. Tapping it
                    // plays the audio through the click listener set further down.
                    if (message.getMimeType().substring(0, 5).equals("image")) {
                        image = message.getImage();
                    } else {
                        image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sound);
                    }
                    if (image != null) {
                        int imHeight = image.getHeight();
                        int imWidth = (int) context.getResources().getDimension(R.dimen.width_mms);
                        // The thumbnail has a fixed width, and its height scales by the bitmap's
                        // aspect ratio in integer math. For example, a 200 px width and a 400×300
                        // bitmap give 200*300/400 = 150 px.
                        RelativeLayout.LayoutParams imParam = new RelativeLayout.LayoutParams(imWidth, imWidth * imHeight / image.getWidth());
                        holder.youImageLayout.setVisibility(View.VISIBLE);
                        holder.youImageLayout.setLayoutParams(imParam);
                        holder.youImage.setImageBitmap(image);
                    } else {
                        holder.youImageLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.youImageLayout.setVisibility(View.GONE);
                }
                // When an attachment has an empty body, the text bubble is hidden and only the
                // picture shows. When there is a body, its background is applied again from the
                // preference on every bind.
                if (message.getBody().isEmpty()) {
                    holder.youText.setVisibility(View.GONE);
                } else {
                    holder.youText.setVisibility(View.VISIBLE);
                    holder.youText.setText(message.getBody());
                    holder.youText.setBackgroundResource(preferences.getInt("bubble_you", R.drawable.bubble_you_default));
                }
            } else {
                // With no MIME type, only the text bubble can show. If the body is empty too, the
                // row keeps just its time and any day header.
                if (message.getBody().isEmpty()) {
                    holder.youImageLayout.setVisibility(View.GONE);
                    holder.youText.setVisibility(View.GONE);
                } else {
                    holder.youImageLayout.setVisibility(View.GONE);
                    holder.youText.setVisibility(View.VISIBLE);
                    holder.youText.setText(message.getBody());
                    holder.youText.setBackgroundResource(preferences.getInt("bubble_you", R.drawable.bubble_you_default));
                }
            }
        } else {
            holder.youText.setVisibility(View.GONE);
            holder.youImageLayout.setVisibility(View.GONE);
            // Sent-side status icon. A failed message type shows the error icon. Otherwise, status
            // complete or none hides the icon, pending shows a spinning loading icon, and any
            // other status shows the error icon. clearAnimation runs in each non-pending case
            // because a recycled view may still be spinning from a pending row.
            if (message.getType() == Telephony.Sms.MESSAGE_TYPE_FAILED) {
                holder.statusIcon.clearAnimation();
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ic_error);
            } else {
                if (message.getStatus() == Telephony.Sms.STATUS_COMPLETE || message.getStatus() == Telephony.Sms.STATUS_NONE) {
                    holder.statusIcon.clearAnimation();
                    holder.statusIcon.setVisibility(View.GONE);
                } else {
                    if (message.getStatus() == Telephony.Sms.STATUS_PENDING) {
                        holder.statusIcon.setImageResource(R.drawable.ic_loading);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.anim_loading_message);
                        holder.statusIcon.startAnimation(rotateAnim);
                    } else {
                        holder.statusIcon.clearAnimation();
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(R.drawable.ic_error);
                    }
                }
            }
            if (!message.getMimeType().isEmpty()) {
                if (message.getMimeType().substring(0, 5).equals("image") || message.getMimeType().substring(0, 5).equals("audio")) {
                    Bitmap image;
                    if (message.getMimeType().substring(0, 5).equals("image")) {
                        image = message.getImage();
                    } else {
                        image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sound);
                    }
                    if (image != null) {
                        int imHeight = image.getHeight();
                        int imWidth = (int) context.getResources().getDimension(R.dimen.width_mms);
                        RelativeLayout.LayoutParams imParam = new RelativeLayout.LayoutParams(imWidth, imWidth * imHeight / image.getWidth());
                        holder.meImageLayout.setVisibility(View.VISIBLE);
                        // Sent thumbnails align to the end of their parent. The new LayoutParams
                        // carry no rules of their own, so the rule is added here.
                        imParam.addRule(RelativeLayout.ALIGN_PARENT_END);
                        holder.meImageLayout.setLayoutParams(imParam);
                        holder.meImage.setImageBitmap(image);
                    } else {
                        holder.meImageLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.meImageLayout.setVisibility(View.GONE);
                }
                if (message.getBody().isEmpty()) {
                    holder.meText.setVisibility(View.GONE);
                } else {
                    holder.meText.setVisibility(View.VISIBLE);
                    holder.meText.setText(message.getBody());
                    holder.meText.setBackgroundResource(preferences.getInt("bubble_me", R.drawable.bubble_me_default));
                }
            } else {
                if (message.getBody().isEmpty()) {
                    holder.meImageLayout.setVisibility(View.GONE);
                    holder.meText.setVisibility(View.GONE);
                } else {
                    holder.meImageLayout.setVisibility(View.GONE);
                    holder.meText.setVisibility(View.VISIBLE);
                    holder.meText.setText(message.getBody());
                    holder.meText.setBackgroundResource(preferences.getInt("bubble_me", R.drawable.bubble_me_default));
                }
            }
        }
        // Both listeners are replaced on every bind and capture this row's message, so a recycled
        // view plays the message it now shows. Taps on image attachments do nothing.
        holder.meImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!message.getMimeType().isEmpty()) {
                    if (message.getMimeType().substring(0, 5).equals("audio")) {
                        playAudio(message.getData());
                    }
                }
            }
        });
        holder.youImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!message.getMimeType().isEmpty()) {
                    if (message.getMimeType().substring(0, 5).equals("audio")) {
                        playAudio(message.getData());
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * hh is the 12-hour clock (01–12) with no AM/PM marker, so 14:05 prints as "02:05". The
     * default time zone and locale apply.
     */
    private String formatTime(long time) {
        DateFormat dateFormat = new SimpleDateFormat("hh:mm");
        String result = dateFormat.format(time);
        return result;
    }

    // Shows "Today" or "Yesterday" for dates in the current month and year
    private String formatDate(long date) {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String day = dateFormat.format(date);
        String today = dateFormat.format(System.currentTimeMillis());
        // substring(2) is "/MM/yyyy", so the labels apply only within the same month and year. The
        // day numbers are then subtracted: today 15 and a message on 14 give 1, shown as
        // "Yesterday", while 13 gives 2 and keeps the full date string.
        if (today.substring(2).equals(day.substring(2))) {
            int dayDistance = Integer.parseInt(today.substring(0, 2)) - Integer.parseInt(day.substring(0, 2));
            switch (dayDistance) {
                case 0:
                    day = "Today";
                    break;
                case 1:
                    day = "Yesterday";
                    break;
            }
        }
        return day;
    }

    /**
     * Two timestamps count as different days when their dd/MM/yyyy strings in the default time
     * zone differ. So 23:59 and 00:01 the next day are different days even though they are minutes
     * apart.
     */
    private boolean isDifferentDay(long today, long before) {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dayToday = dateFormat.format(today);
        String dayBefore = dateFormat.format(before);
        return !dayToday.equals(dayBefore);
    }

    /**
     * Holds the views found at inflate time. Every row carries both sides, the day header, the
     * time, the offset container and the status icon.
     */
    class ChatViewHolder {
        TextView meText;
        RelativeLayout meImageLayout;
        ImageView meImage;
        TextView youText;
        RelativeLayout youImageLayout;
        ImageView youImage;
        TextView dateText;
        TextView timeText;
        RelativeLayout changeLayout;
        ImageView statusIcon;
    }

    // Writes the audio data to a file in the app's own cache and plays it from there
    private void playAudio(byte[] data) {
        try {
            // The file name is fixed, so each playback overwrites the previous audio. A failed
            // write or prepare is only printed. Null data fails at write with a
            // NullPointerException, which this catch does not handle.
            File dir = new File(context.getCacheDir(), "temp.mp3");
            FileOutputStream fos = new FileOutputStream(dir);
            fos.write(data);
            fos.close();
            // prepare() runs synchronously, so start() can follow right away. The player is kept
            // in no field, so only its completion listener releases it.
            MediaPlayer mp = new MediaPlayer();
            mp.setVolume(1.0f, 1.0f);
            FileInputStream fis = new FileInputStream(dir);
            mp.setDataSource(fis.getFD());
            mp.prepare();
            fis.close();
            // The player lets its native resources go once the audio has played.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
