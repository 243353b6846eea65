/*
 * Maps an integer mode to a pair of enter and exit animation resources and applies them to the
 * activity's pending transition. It must run right after startActivity or finish for the override
 * to take effect. Modes 0 to 9 and 16 to 21 are recognised; any other value leaves the transition
 * unchanged.
 */
package app;

import android.app.Activity;

import com.belnofen.tais.R;

public final class TransitionHelper {
    /**
     * The defaults set before the switch only matter through mode 9, which assigns the same pair
     * again. Modes 10 to 15 reach the default branch and return without overriding anything.
     */
    public static void overrideTransition(Activity context, int mode) {
        int openEnter = R.anim.right_push_in;
        int openExit = R.anim.left_push_out;
        switch (mode) {
            case 0:
                openEnter = R.anim.top_push_in;
                openExit = R.anim.bottom_push_out;
                break;
            // Pairs that include no_animation animate only one screen: mode 1 animates only the
            // entering activity, mode 2 only the leaving one, and the later odd-even pairs follow
            // the same split.
            case 1:
                openEnter = R.anim.top_push_in;
                openExit = R.anim.no_animation;
                break;
            case 2:
                openEnter = R.anim.no_animation;
                openExit = R.anim.top_push_out;
                break;
            case 3:
                openEnter = R.anim.bottom_push_in;
                openExit = R.anim.top_push_out;
                break;
            case 4:
                openEnter = R.anim.bottom_push_in;
                openExit = R.anim.no_animation;
                break;
            case 5:
                openEnter = R.anim.no_animation;
                openExit = R.anim.bottom_push_out;
                break;
            case 6:
                openEnter = R.anim.left_push_in;
                openExit = R.anim.right_push_out;
                break;
            case 7:
                openEnter = R.anim.left_push_in;
                openExit = R.anim.no_animation;
                break;
            case 8:
                openEnter = R.anim.no_animation;
                openExit = R.anim.left_push_out;
                break;
            case 9:
                openEnter = R.anim.right_push_in;
                openExit = R.anim.left_push_out;
                break;
            case 16:
                openEnter = R.anim.right_push_in;
                openExit = R.anim.no_animation;
                break;
            case 17:
                openEnter = R.anim.no_animation;
                openExit = R.anim.right_push_out;
                break;
            case 18:
                openEnter = R.anim.center_push_in;
                openExit = R.anim.no_animation;
                break;
            case 19:
                openEnter = R.anim.no_animation;
                openExit = R.anim.center_push_out;
                break;
            case 20:
                openEnter = R.anim.fade_in;
                openExit = R.anim.no_animation;
                break;
            case 21:
                openEnter = R.anim.no_animation;
                openExit = R.anim.fade_out;
                break;
            default:
                // unknown mode: leave the transition unchanged
                return;
        }
        // The first argument animates the incoming activity and the second the outgoing one.
        context.overridePendingTransition(openEnter, openExit);
    }
}
