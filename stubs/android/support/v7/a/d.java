// Stand-in for the support library's activity base class, which MainActivity extends under this
// shrunk name and which no served package holds. MainActivity calls nothing of it beyond Activity's own.
package android.support.v7.a;

import android.app.Activity;

public class d extends Activity {
}
