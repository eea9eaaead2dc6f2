/*
 * Stand-in for the game's entry activity, which the Adobe AIR runtime (an engine, not rebuilt
 * here) runs. A plain Activity, so that the start screen has somewhere to lead.
 */
package air.air.HellTheDungeon;

import android.app.Activity;

public class AppEntry extends Activity {
}
