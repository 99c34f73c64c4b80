/*
 * Holds integer identifiers for notification sounds, grouped under a nested Sound class, so code
 * can refer to a sound by field name.
 */
package unnamed;

/**
 * Declared final and holding only static members, so it is never subclassed and needs no instance.
 */
public final class NotificationSounds {
    /**
     * Every field is a compile-time constant, so Java copies its value into each class that reads
     * it; changing a value here requires those classes to be recompiled before they see it.
     */
    public static final class Sound {
        public static final int bang_bang = 2131230720;
        public static final int bird = 2131230721;
        public static final int blut_blut = 2131230722;
        public static final int chic_chic_chic = 2131230723;
        public static final int consumer_onesignal_keep = 2131230724;
        public static final int crank = 2131230725;
        public static final int discreet_tone = 2131230726;
        public static final int excelet_tone = 2131230727;
        public static final int fiyya = 2131230728;
        public static final int fly_fly = 2131230729;
        public static final int gtm_analytics = 2131230730;
        public static final int ice_cream = 2131230731;
        public static final int imessage = 2131230732;
        public static final int iphone_new = 2131230733;
        public static final int ken = 2131230734;
        public static final int message = 2131230735;
        public static final int messenger = 2131230736;
        public static final int number_one = 2131230737;
        public static final int old_nokia = 2131230738;
        public static final int one_piece = 2131230739;
        public static final int ping_ping = 2131230740;
        public static final int pop_pop = 2131230741;
        public static final int ring = 2131230742;
        public static final int samsung_tone = 2131230743;
        public static final int sound = 2131230744;
        public static final int spectrum_iphone = 2131230745;
        public static final int text_message = 2131230746;
        public static final int windows = 2131230747;
    }
}
