/*
 * Moves the main activity between its screens: home, new message, conversation, contact, settings
 * and one settings detail. Each move animates two body layouts and swaps the matching header tabs.
 * Each show method goes forward one step and records an index from 1 to 5 on the activity.
 * switchToPage takes that index and plays the same step backwards, with reversed animations and
 * isAdd false. The only state kept here is selectedView, which showSettingDetail sets and case 5
 * restores.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;
import com.selnerio.iapps.imessenger.textcustom.TextIOS;

public class TabNavigator {

    private Context context;
    private MainActivity activity;
    private RelativeLayout homeTab, newSmsTab, contentTab, contactTab, settingTab, settingContentTab;
    private LinearLayout mediaTab;
    private RelativeLayout homeLayout, newSmsLayout, contentLayout, settingLayout;
    private LinearLayout contactLayout;
    private TextIOS settingTitleText;
    /**
     * Set only by showSettingDetail; switchToPage(5) passes it as the view to hide, so that method
     * must have run first.
     */
    private View selectedView;

    public TabNavigator(Context context) {
        this.context = context;
        activity = (MainActivity) context;

        initTabs();
        initLayouts();
    }

    private void initTabs() {
        homeTab = (RelativeLayout) activity.findViewById(R.id.tabHome);
        newSmsTab = (RelativeLayout) activity.findViewById(R.id.tabNewSms);
        contentTab = (RelativeLayout) activity.findViewById(R.id.tabContent);
        contactTab = (RelativeLayout) activity.findViewById(R.id.tabContact);
        settingTab = (RelativeLayout) activity.findViewById(R.id.tabSetting);
        mediaTab = (LinearLayout) activity.findViewById(R.id.tabMedia);
        settingContentTab = (RelativeLayout) activity.findViewById(R.id.tabSettingContent);
        settingTitleText = (TextIOS) activity.findViewById(R.id.tvTabSettingTitleContent);
    }

    private void initLayouts() {
        homeLayout = (RelativeLayout) activity.findViewById(R.id.layoutHome);
        newSmsLayout = (RelativeLayout) activity.findViewById(R.id.layoutNewSms);
        contentLayout = (RelativeLayout) activity.findViewById(R.id.layoutContent);
        contactLayout = (LinearLayout) activity.findViewById(R.id.layoutContact);
        settingLayout = (RelativeLayout) activity.findViewById(R.id.layoutSetting);
    }

    public void showNewSms() {
        // Sets mediaTab visible with a fade-in, because isHideTabAddState is false.
        animateTransition(newSmsLayout, homeLayout, R.anim.up_bottom_to_top, R.anim.down_bottom_to_top,
                newSmsTab, homeTab, mediaTab, true, false);
        activity.setTabIndex(1);
    }

    public void showContent() {
        animateTransition(contentLayout, homeLayout, R.anim.up_right_to_left, R.anim.down_right_to_left,
                contentTab, homeTab, mediaTab, true, false);
        activity.setTabIndex(2);
    }

    public void showContact() {
        // Moves on from the conversation rather than from home, and hides mediaTab, because
        // isHideTabAddState is true.
        animateTransition(contactLayout, contentLayout, R.anim.up_right_to_left, R.anim.down_right_to_left,
                contactTab, contentTab, mediaTab, true, true);
        activity.setTabIndex(3);
    }

    public void showSetting() {
        // Passes null for tabHideTab, so settings leaves mediaTab's visibility as it is.
        animateTransition(settingLayout, homeLayout, R.anim.up_top_to_bottom_setting, R.anim.down_top_to_bottom_setting,
                settingTab, homeTab, null, true, false);
        activity.setTabIndex(4);
    }

    /**
     * view is the detail layout to reveal over the settings list, and name becomes the header
     * title.
     */
    public void showSettingDetail(View view, String name) {
        settingTitleText.setText(name);
        selectedView = view;
        animateTransition(view, settingLayout, R.anim.up_top_to_bottom_setting, R.anim.down_top_to_bottom_setting,
                settingContentTab, settingTab, null, true, false);
        activity.setTabIndex(5);
    }

    // Swaps two layouts and their tab headers; isAdd shows upView, otherwise goes back to downView
    private void animateTransition(final View upView, final View downView, int upAnim, int downAnim,
                                   final View switchTabFocus, final View switchTabDefault,
                                   final View tabHideTab, boolean isAdd, boolean isHideTabAddState) {
        // Both animations start whatever the direction, so each caller picks the animation pair
        // that fits the way it moves.
        upView.startAnimation(AnimationUtils.loadAnimation(context, upAnim));
        downView.startAnimation(AnimationUtils.loadAnimation(context, downAnim));

        if (isAdd) {
            switchTabFocus.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
            switchTabDefault.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));

            // Visibility of tabHideTab follows both flags. When adding, isHideTabAddState true
            // hides it and false shows it. Going back flips this, so showContact hides mediaTab
            // and switchToPage(3) shows it again.
            if (tabHideTab != null) {
                if (isHideTabAddState) {
                    tabHideTab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
                    tabHideTab.setVisibility(View.GONE);
                } else {
                    tabHideTab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
                    tabHideTab.setVisibility(View.VISIBLE);
                }
            }

            // Visibility is set right after the animations start; the views are not hidden or
            // shown only once the animation ends.
            switchTabFocus.setVisibility(View.VISIBLE);
            switchTabDefault.setVisibility(View.GONE);
            upView.setVisibility(View.VISIBLE);
            downView.setVisibility(View.GONE);
        } else {
            // Mirrors the add branch, so a forward step followed by a back step with the same
            // flags restores the earlier state.
            if (tabHideTab != null) {
                if (isHideTabAddState) {
                    tabHideTab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
                    tabHideTab.setVisibility(View.VISIBLE);
                } else {
                    tabHideTab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
                    tabHideTab.setVisibility(View.GONE);
                }
            }

            // Fades the earlier tab back in and the focused one out, the reverse of the add
            // branch.
            switchTabDefault.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
            switchTabFocus.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
            switchTabFocus.setVisibility(View.GONE);
            switchTabDefault.setVisibility(View.VISIBLE);
            upView.setVisibility(View.GONE);
            downView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * index is the screen being left; any value outside 1 to 5 does nothing. For example, after
     * showContent set 2, switchToPage(2) hides contentLayout and shows homeLayout again.
     */
    public void switchToPage(int index) {
        switch (index) {
            case 1:
                Log.d("Contacttttttt","1");
                animateTransition(newSmsLayout, homeLayout, R.anim.up_top_to_bottom, R.anim.down_top_to_bottom,
                        newSmsTab, homeTab, mediaTab, false, false);
                break;
            case 2:
                Log.d("Contacttttttt","2");
                animateTransition(contentLayout, homeLayout, R.anim.up_left_to_right, R.anim.down_left_to_right,
                        contentTab, homeTab, mediaTab, false, false);
                break;
            case 3:
                Log.d("Contacttttttt","3");
                // Goes back to the conversation, not home, and brings mediaTab back, because
                // isHideTabAddState is true.
                animateTransition(contactLayout, contentLayout, R.anim.up_left_to_right, R.anim.down_left_to_right,
                        contactTab, contentTab, mediaTab, false, true);
                break;
            case 4:
                Log.d("Contacttttttt","4");
                animateTransition(settingLayout, homeLayout, R.anim.up_bottom_to_top_setting, R.anim.down_bottom_to_top_setting,
                        settingTab, homeTab, null, false, false);
                break;
            case 5:
                Log.d("Contacttttttt","5");
                // Hides whichever detail view showSettingDetail last opened and shows the settings
                // list again.
                animateTransition(selectedView, settingLayout, R.anim.up_bottom_to_top_setting, R.anim.down_bottom_to_top_setting,
                        settingContentTab, settingTab, null, false, false);
                break;
        }
    }
}
