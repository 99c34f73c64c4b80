/*
 * Walks through the settings screens of the real activity and checks what each choice stores in
 * preferences and how it shows afterwards. Several settings rebuild the activity, so back
 * refetches the activity from the controller after each step and later lookups use the new
 * instance. Sliders are driven through their change listener in the order of a real touch, because
 * values are stored when the touch ends. Sounds, ads, the effect view and each screen's back
 * control are checked as well.
 */
package com.selnerio.iapps.imessenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import unnamed.NotificationSounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens, ads and going back. */
public class SettingsTest extends AppTest {

    private void openSetting(int row) {
        click(R.id.imTabSetting);
        click(row);
    }

    private MainActivity back() {
        activity.onBackPressed();
        Host.idle();
        // Going back can recreate the activity, so the current instance is taken from the
        // controller again.
        activity = controller.get();
        return activity;
    }

    private void drag(int seekId, int value) {
        DiscreteSeekBar bar = activity.findViewById(seekId);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The stored value is written when tracking stops, so start, progress and stop must come
        // in this order.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void themeIsStoredAndAppliedAfterTheRebuild() {
        start();
        openSetting(R.id.rlTheme);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTheme).getVisibility());
        GridView grid = activity.findViewById(R.id.gvTheme);
        layout(grid);
        grid.performItemClick(null, 1, 1);
        assertEquals(R.style.AppThemeCafe, prefs().getInt("theme", 0));
        // A built-in background is stored as the drawable's resource id written as a string.
        assertEquals(String.valueOf(R.drawable.bg_cafe), prefs().getString("background", ""));
        assertEquals(R.drawable.bubble_me_cafe, prefs().getInt("bubble_me", 0));
        back();
        // The first back leaves the theme panel and the second leaves settings, which brings back
        // the rebuilt home screen.
        back();
        ImageView background = activity.findViewById(R.id.imBackground);
        assertNotNull(background.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());
    }

    @Test
    public void pickedBackgroundIsStoredAndSlidersSetAlphaAndBlur() throws Exception {
        start();
        openSetting(R.id.rlBackground);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri picture = Host.picture("wallpaper.png");
        // A picked picture is stored as its URI string.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Host.idle();
        activity = controller.get();
        assertEquals(picture.toString(), prefs().getString("background", ""));
        ImageView background = activity.findViewById(R.id.imBackground);
        // Robolectric's RenderScript blurs nothing: the blurred copy is there, blank
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());

        openSetting(R.id.rlBlur);
        drag(R.id.seekAlpha, 30);
        // A slider value of 30 becomes an alpha of 0.3, stored and applied to the background at
        // once.
        assertEquals(0.3f, prefs().getFloat("alpha", 0), 0.001);
        assertEquals(0.3f, activity.findViewById(R.id.imBackground).getAlpha(), 0.001);
        drag(R.id.seekBlur, 5);
        assertEquals(5, prefs().getInt("blur", 0));
    }

    @Test
    public void chosenBubblesArePreviewedStoredAndUsedByTheChat() {
        Host.sms("sent", "+15550001", "mine", now - 1000);
        start();
        openSetting(R.id.rlBubble);
        ListView list = activity.findViewById(R.id.lvBubble);
        layout(list);
        View row = list.getAdapter().getView(3, null, list);
        // Row 3 on the sender's side picks the green bubble for the user's own messages, and row 0
        // on the other side picks red for received ones.
        row.findViewById(R.id.rlItemFontColorMe).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.rlItemFontColorYou).performClick();
        assertEquals(R.drawable.bubble_me_green, prefs().getInt("bubble_me", 0));
        assertEquals(R.drawable.bubble_you_red, prefs().getInt("bubble_you", 0));
        assertEquals(R.drawable.bubble_me_green,
                shadowOf(activity.findViewById(R.id.tvFragmentBubbleMe).getBackground()).getCreatedFromResId());
        back();
        back();
        tapHomeRow(0);
        ListView chat = activity.findViewById(R.id.lvContent);
        // Row 1 is the seeded sent message, which is drawn with the chosen bubble.
        View mine = chat.getAdapter().getView(1, null, chat).findViewById(R.id.tvItemMessageMe);
        assertEquals(R.drawable.bubble_me_green, shadowOf(mine.getBackground()).getCreatedFromResId());
    }

    @Test
    public void chosenFontIsStoredAndUsedAfterTheRebuild() {
        start();
        openSetting(R.id.rlFont);
        ListView fonts = activity.findViewById(R.id.lvFont);
        layout(fonts);
        assertEquals(1, fonts.getCount());
        TextView row = fonts.getAdapter().getView(0, null, fonts).findViewById(R.id.tvItemFont);
        assertFalse(row.getText().toString().isEmpty());
        assertNotEquals(Typeface.DEFAULT, row.getTypeface());
        // A different value is set first, so the click has to store the font name itself.
        prefs().edit().putString("text_font", "none").apply();
        fonts.performItemClick(null, 0, 0);
        assertEquals("helvetica-neue-regular_0.ttf", prefs().getString("text_font", ""));
        back();
        back();
        TextView title = activity.findViewById(R.id.tvTabSettingTitleContent);
        assertNotNull(title.getTypeface());
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
    }

    @Test
    public void textSizeAndColoursArePreviewedAndStored() {
        start();
        openSetting(R.id.rlTextSize);
        drag(R.id.seekSize, 4);
        // Slider position 4 stores a text size of 17.
        assertEquals(17, prefs().getInt("text_size", 0));
        TextView sample = activity.findViewById(R.id.tvTextSize);
        // Dividing by scaledDensity turns the pixel size back into sp.
        assertEquals(17f, sample.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
        back();
        // touched again and let go where it stands, the slider keeps the stored size
        click(R.id.rlTextSize);
        // Reopened, the slider starts from the stored size, so letting go at the same spot keeps
        // 17.
        drag(R.id.seekSize, 4);
        assertEquals(17, prefs().getInt("text_size", 0));
        back();
        click(R.id.rlTextColor);
        ListView colours = activity.findViewById(R.id.lvFontColor);
        layout(colours);
        // Row 2 picks green for received text, and row 7 picks red for the user's own text.
        colours.getAdapter().getView(2, null, colours).findViewById(R.id.rlItemFontColorYou).performClick();
        colours.getAdapter().getView(7, null, colours).findViewById(R.id.rlItemFontColorMe).performClick();
        assertEquals(R.color.text_you_green, prefs().getInt("text_color_you", 0));
        assertEquals(R.color.text_me_red, prefs().getInt("text_color_me", 0));
        assertEquals(activity.getColor(R.color.text_me_red),
                ((TextView) activity.findViewById(R.id.tvTextColorMe)).getCurrentTextColor());
    }

    @Test
    public void soundRowsPlayAndTheChosenOneIsStoredAndPlayedOnTheNextMessage() throws Exception {
        List<ShadowMediaPlayer> players = Host.players();
        start();
        openSetting(R.id.rlSound);
        ListView sounds = activity.findViewById(R.id.lvSound);
        layout(sounds);
        // There are 29 sound rows.
        assertEquals(29, sounds.getCount());
        int position = 0;
        String title = text(sounds.getAdapter().getView(position, null, sounds), R.id.tvItemSound);
        // Each row's title is the name of a constant in NotificationSounds.Sound, so reflection
        // turns it into the sound id.
        int sound = NotificationSounds.Sound.class.getField(title).getInt(null);
        View row = sounds.getAdapter().getView(position, null, sounds);
        row.findViewById(R.id.imPlay).performClick();
        assertEquals(Host.sound(sound), players.get(players.size() - 1).getDataSource());
        sounds.performItemClick(row, position, position);
        assertEquals(sound, prefs().getInt("key_id_sound", 0));

        // a sound that cannot be opened plays nothing, and its row shows play again
        View next = sounds.getAdapter().getView(1, null, sounds);
        int broken = NotificationSounds.Sound.class.getField(text(next, R.id.tvItemSound)).getInt(null);
        // Opening this sound's data source throws, so the play attempt fails.
        ShadowMediaPlayer.addException(Host.sound(broken), new java.io.IOException());
        next.findViewById(R.id.imPlay).performClick();
        ImageView play = sounds.getAdapter().getView(1, null, sounds).findViewById(R.id.imPlay);
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());

        prefs().edit().putBoolean("vibrate", false).apply();
        context.sendBroadcast(new Intent(android.provider.Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{ReceiveTest.deliverPdu("+15550002", "ding")}));
        Host.idle();
        assertEquals(Host.sound(sound), players.get(players.size() - 1).getDataSource());
    }

    @Test
    public void switchesFlipAndDefaultRestoresAndRebuilds() {
        prefs().edit().putInt("text_size", 15).putInt("blur", 3).apply();
        start();
        click(R.id.imTabSetting);
        click(R.id.imEnableSound);
        click(R.id.imEnableVibrate);
        assertFalse(prefs().getBoolean("sound", true));
        assertFalse(prefs().getBoolean("vibrate", true));
        assertEquals(R.drawable.switch_off,
                shadowOf(((ImageView) activity.findViewById(R.id.imEnableSound)).getDrawable()).getCreatedFromResId());
        click(R.id.imEnableEffect);
        assertTrue(prefs().getBoolean("effect", false));
        View snow = activity.findViewById(R.id.myView);
        assertEquals(View.VISIBLE, snow.getVisibility());
        // The first child's top margin is read before and after idling, to show that the effect
        // view moves.
        int before = ((android.widget.RelativeLayout.LayoutParams) ((android.view.ViewGroup) snow).getChildAt(0)
                .getLayoutParams()).topMargin;
        Host.idle();
        int after = ((android.widget.RelativeLayout.LayoutParams) ((android.view.ViewGroup) snow).getChildAt(0)
                .getLayoutParams()).topMargin;
        assertNotEquals(before, after);

        click(R.id.rlDefault);
        // Restoring defaults rebuilds the activity, so the new instance is fetched.
        activity = controller.get();
        assertEquals(13, prefs().getInt("text_size", 0));
        // The defaults set text size 13, blur 15 and alpha 0.5 whatever was stored before.
        assertEquals(15, prefs().getInt("blur", 0));
        assertEquals(0.5f, prefs().getFloat("alpha", 0), 0.001);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myView).getVisibility());
    }

    @Test
    public void adsShowThenLetThePanelOpenOrTheAppFinish() {
        start();
        click(R.id.imTabSetting);
        // The ad view is shown when settings open, and the text size panel still opens after it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        click(R.id.rlTextSize);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTextSize).getVisibility());
        back();
        back();
        assertFalse(activity.isFinishing());
        back();
        // Back from the home screen finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backViewsSlideEachScreenBack() {
        Host.sms("inbox", "+15550001", "hi", now - 1000);
        start();
        click(R.id.imTabNewSms);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNewSms).getVisibility());
        click(R.id.tvTabNewCancel);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutNewSms).getVisibility());

        tapHomeRow(0);
        // The info icon opens the contact screen, and each back control returns one screen.
        click(R.id.imTabContentInfo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutContact).getVisibility());
        click(R.id.llTabContactBack);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutContent).getVisibility());
        click(R.id.llTabContentBack);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());

        click(R.id.imTabSetting);
        click(R.id.rlSound);
        click(R.id.llTabSettingBackContent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSetting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSound).getVisibility());
        click(R.id.llTabSettingBack);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSetting).getVisibility());
    }
}
