/*
 * Drives the composer bar of the main activity by wiring the text box, the attachment preview, the
 * media drawer and the send button. A send tap starts a background send through MessageSender and
 * hands a MessageEntry to the listener. setMedia stores the attachment URI and type and shows the
 * preview, and the send branch of onClick reads that state. mediaType is cleared after every send
 * tap and whenever the preview is closed. Carrier settings come from MmsSettings at construction,
 * and SetupHelper runs when no MMSC URL is stored. sendMessage copies the fields it needs before
 * its worker thread builds SendParams and a MessagePayload from them.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;
import com.squareup.picasso.Picasso;
import com.selnerio.iapps.imessenger.textcustom.EdtIOS;
import com.selnerio.iapps.imessenger.textcustom.TextIOS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * One onClick switch serves every tappable view bound in bindViews, and the same object watches
 * the text box to update the counter and the send colour.
 */
public class ComposerTab implements TextWatcher, View.OnClickListener {
    private LinearLayout mediaTab;
    private EdtIOS textInput;
    private SelectableRoundedImageView tabImage;
    private Context context;
    private MessageListener listener;
    private MainActivity activity;
    private RelativeLayout previewTab;
    private TextView countText;
    private TextView sendButton;
    private MmsSettings account;
    /**
     * Holds the text captured at the latest send tap; sendMessage reads it, so the send branch
     * must set it before calling.
     */
    private String text;
    /**
     * Set together with mediaUri by setMedia; it decides whether sendMessage decodes a bitmap or
     * reads raw bytes.
     */
    private boolean isImage;
    /**
     * Holds the last URI given to setMedia; a send or a close of the preview leaves it in place,
     * and only the next non-null URI replaces it.
     */
    private Uri mediaUri;
    /**
     * Set only to "image/png", "audio.mp3" or empty here; the send branch compares it to these
     * exact strings, so they must match setMedia.
     */
    private String mediaType = "";
    /**
     * Copied by sendMessage; when true, the worker skips the attachment entirely.
     */
    private boolean textOnly;

    /**
     * The context must be a MainActivity, or the cast throws, and its layout must already contain
     * every id looked up in bindViews.
     */
    public ComposerTab(Context context, MessageListener listener) {
        this.context = context;
        this.listener = listener;
        activity = (MainActivity) context;
        bindViews();
        initAccount();
    }

    /**
     * A null or empty MMSC URL counts as not set up and starts setup; until the callback fires,
     * account keeps the instance without a URL.
     */
    private void initAccount() {
        account = MmsSettings.getInstance(context);
        if (TextUtils.isEmpty(account.getMmscUrl())) {
            requestAccount();
        }
    }

    private void requestAccount() {
        SetupHelper.setup(context, new SetupHelper.SetupCallback() {
            @Override
            public void onSetupComplete() {
                // Replacing the field is enough, because the send worker reads account only when
                // it runs.
                account = MmsSettings.getInstance(context, true);
            }
        });
    }

    private void bindViews() {
        previewTab = (RelativeLayout) activity.findViewById(R.id.rlTabTextMms);
        tabImage = (SelectableRoundedImageView) activity.findViewById(R.id.imTabTextMms);
        textInput = (EdtIOS) activity.findViewById(R.id.edtTabText);
        // Typing updates the counter and the send colour, and tapping the box closes the media
        // drawer.
        textInput.addTextChangedListener(this);
        textInput.setOnClickListener(this);

        mediaTab = (LinearLayout) activity.findViewById(R.id.llTabMedia);

        activity.findViewById(R.id.imTabTextClose).setOnClickListener(this);
        activity.findViewById(R.id.imTabTextAdd).setOnClickListener(this);
        sendButton = (TextIOS) activity.findViewById(R.id.tvTabTextSend);
        sendButton.setOnClickListener(this);

        countText = (TextView) activity.findViewById(R.id.tvCountText);

        activity.findViewById(R.id.llEmoticon).setOnClickListener(this);
        activity.findViewById(R.id.llVoice).setOnClickListener(this);
        activity.findViewById(R.id.llAudio).setOnClickListener(this);
        activity.findViewById(R.id.llCamera).setOnClickListener(this);
        activity.findViewById(R.id.llGallery).setOnClickListener(this);
        activity.findViewById(R.id.llGif).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        byte[] data = null;
        switch (v.getId()) {
            case R.id.imTabTextAdd:
                // Opening the drawer also hides the soft keyboard; closing it plays the hide
                // animation and leaves the keyboard alone.
                if (mediaTab.getVisibility() == View.GONE) {
                    mediaTab.setVisibility(View.VISIBLE);
                    mediaTab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_tab_media_show));
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                } else {
                    mediaTab.setVisibility(View.GONE);
                    mediaTab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_tab_media_hide));
                }
                break;
            case R.id.imTabTextClose:
                // Dropping mediaType makes the next send build its MessageEntry without an
                // attachment; mediaUri is kept.
                previewTab.setVisibility(View.GONE);
                mediaType = "";
                break;
            case R.id.edtTabText:
                mediaTab.setVisibility(View.GONE);
                break;
            case R.id.tvTabTextSend:
                Bitmap bitmap = null;
                text = textInput.getText().toString();
                // A visible preview means an attachment is pending, so the message is sent even
                // with empty text; with no preview, empty text sends nothing.
                if (previewTab.getVisibility() != View.GONE) {
                    textOnly = false;
                    sendMessage();
                } else {
                    if (!text.isEmpty()) {
                        textOnly = true;
                        sendMessage();
                    }

                }



                // The MessageEntry for the listener gets its own copy of the attachment: a bitmap
                // scaled to 500 px wide for images, or raw bytes for audio. A failure here leaves
                // that copy null but does not stop the entry.
                if (mediaType.equals("image/png")) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), mediaUri);
                        bitmap = scaleBitmap(bitmap, 500);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (mediaType.equals("audio.mp3")) {
                    try {
                        data = readBytes(context.getContentResolver().openInputStream(mediaUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The listener hears of the message when there is text or a visible preview; the
                // entry starts as a sent type with pending status and re-reads the text from the
                // box.
                if (!text.isEmpty() || previewTab.getVisibility() == View.VISIBLE) {
                    listener.onMessageChanged(
                            new MessageEntry(textInput.getText().toString(), mediaType, System.currentTimeMillis(), 0, Telephony.Sms.MESSAGE_TYPE_SENT, Telephony.Sms.STATUS_PENDING, 0, bitmap, data));
                }
                // Reset after every send tap, including one that sent nothing; clearing the box
                // also fires onTextChanged, which hides the counter.
                previewTab.setVisibility(View.GONE);
                mediaType = "";
                textInput.setText("");
                break;
            case R.id.llCamera:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Creates the folder under external storage if it is missing and names the file
                // with the current time in milliseconds, as Message<millis>.jpg.
                String dir = Environment.getExternalStorageDirectory().toString() + "/message";
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File newFile = new File(dir, "Message" + System.currentTimeMillis() + ".jpg");
                // The same file URI goes to the camera as its output target and to the activity,
                // which receives the result under request code 2.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
                activity.setPhotoUri(Uri.fromFile(newFile));
                activity.startActivityForResult(cameraIntent, 2);
                break;
            case R.id.llVoice:
                try {
                    // A device with no app for the record-sound action throws
                    // ActivityNotFoundException, which is shown as a toast instead.
                    Intent voiceIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                    activity.startActivityForResult(voiceIntent, 5);
                } catch (ActivityNotFoundException e) {

                    Toast.makeText(context, "Device not support.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llAudio:
                // Each picker passes its own request code (audio 3, gallery 1, GIF 4) so the
                // activity's result handler can tell them apart. Gallery uses ACTION_OPEN_DOCUMENT
                // with the openable category, while audio and GIF use ACTION_GET_CONTENT.
                Intent audioIntent = new Intent();
                audioIntent.setType("audio/*");
                audioIntent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(audioIntent, 3);
                break;
            case R.id.llGallery:
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                galleryIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                activity.startActivityForResult(Intent.createChooser(galleryIntent, "Select image"), 1);
                break;
            case R.id.llGif:
                Intent gifIntent = new Intent();
                gifIntent.setType("image/*");
                gifIntent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(Intent.createChooser(gifIntent, "Select image"), 4);
                break;

        }
    }

    /**
     * Although public, this reads text, textOnly, isImage and mediaUri as the send branch leaves
     * them, so they must be set before a call.
     */
    public void sendMessage() {
        // The worker reads these as they are now, not as a later send or attachment leaves them.
        final String text = this.text;
        final boolean textOnly = this.textOnly, isImage = this.isImage;
        final Uri mediaUri = this.mediaUri;
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SendParams sendParams = new SendParams();
                // account is read when the worker runs, so settings refreshed by setup before then
                // are used.
                sendParams.setMmscUrl(account.getMmscUrl());
                sendParams.setProxy(account.getMmsProxy());
                sendParams.setPort(account.getMmsPort());
                sendParams.setEnabled(true);

                MessageSender sender = new MessageSender(context, sendParams);
                // Needs at least one selected item in the activity; only the first becomes the
                // payload's recipient.
                MessagePayload payload = new MessagePayload(text, activity.getSelectedItems().get(0));

                // A text-only send skips the attachment; otherwise isImage picks between a scaled
                // bitmap and raw bytes read from the URI.
                if (!textOnly) {
                    if (isImage) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), mediaUri);
                            bitmap = scaleBitmap(bitmap, 500);
                            payload.setImage(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        byte[] data = null;
                        try {
                            data = readBytes(context.getContentResolver().openInputStream(mediaUri));
                            payload.setData(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs even when loading the attachment failed, since the catches only print the
                // trace; the payload then carries only its text.
                sender.send(payload, 0);
            }
        });
        thread.start();
    }

    /**
     * Reads the stream to its end in 1 KB chunks, closes it and returns every byte. An empty
     * stream gives an empty array.
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // read returns -1 at the end of the stream, and only the first len bytes of each chunk are
        // valid; a 2500-byte stream gives chunks of 1024, 1024 and 452.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        inputStream.close();

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    /**
     * Scales to the wanted width and keeps the aspect ratio. Width must be nonzero, and the input
     * bitmap is recycled unless it is the one returned, so callers must not use it afterwards.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = wantedWidth;
        // Integer division rounds down: a 1000x750 image at width 500 gives 750*500/1000 = 375.
        int newHeight = height * wantedWidth / width;
        // The two factors can differ because newHeight was rounded; for 1000x751 the height is
        // 375, giving 0.5 across and about 0.49933 down.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing false turns off bilinear filtering when scaling.
        Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        // An image already at the wanted width comes back as the same bitmap.
        if (output != bitmap) {
            bitmap.recycle();
        }
        return output;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter shows from 80 characters on: at 79 it is hidden, and at 80 it reads "80".
        if (s.length() >= 80) {
            countText.setText(s.length() + "");
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
        // The colour follows the text alone, so an attachment with empty text leaves the send
        // button white.
        if (s.length() > 0) {
            sendButton.setTextColor(Color.BLUE);
        } else {
            sendButton.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setMedia(Uri uri, boolean isImage) {
        // A null URI is ignored and keeps any earlier attachment. Picasso loads images into the
        // preview asynchronously; any other media shows a fixed sound icon.
        if (uri != null) {
            mediaUri = uri;
            previewTab.setVisibility(View.VISIBLE);
            if (isImage) {
                mediaType = "image/png";
                Picasso.with(context).load(uri).into(tabImage);
            } else {
                mediaType = "audio.mp3";
                tabImage.setImageResource(R.drawable.ic_sound);
            }
            this.isImage = isImage;
        }
    }

    /**
     * Hides the preview and the drawer and empties the box, but leaves mediaType and mediaUri as
     * they were; the setText also fires onTextChanged.
     */
    public void reset() {
        if (previewTab.getVisibility() == View.VISIBLE) {
            Log.d("Contacttttttt", "yyyyyyyyyy");
            previewTab.setVisibility(View.GONE);
        }
        if (mediaTab.getVisibility() == View.VISIBLE) {
            Log.d("Contacttttttt", "zzzzzzzzzzzzzzzzz");
            mediaTab.setVisibility(View.GONE);
        }
        this.textInput.setText("");
    }
}
