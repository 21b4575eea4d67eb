// Stand-in for appcompat v7's ActionBarActivity: hands on to the framework's action bar
// (Activity.setActionBar with the toolbar) on top of support-v4's FragmentActivity.
package android.support.v7.app;

import android.app.ActionBar;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

public class ActionBarActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Framework ActionBar here; appcompat returns its own support ActionBar class.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    // support-v4 19.1 builds <fragment> tags only in the three-argument onCreateView; the
    // framework's four-argument one would hand them to the framework's fragment manager.
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
