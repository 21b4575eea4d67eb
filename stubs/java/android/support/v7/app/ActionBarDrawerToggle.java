// Stand-in for appcompat v7's ActionBarDrawerToggle: the toolbar's navigation button opens and
// closes support-v4's DrawerLayout (start drawer), or calls the given listener when the drawer
// indicator is disabled.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private final Drawable homeAsUpIndicator;
    private final Drawable drawerIndicator;
    private boolean drawerIndicatorEnabled = true;
    private View.OnClickListener toolbarNavigationClickListener;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        this.homeAsUpIndicator = toolbar.getNavigationIcon();
        TypedArray a = toolbar.getContext().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
        this.drawerIndicator = new DrawerIndicator(a.getColor(0, Color.WHITE),
                activity.getResources().getDisplayMetrics().density);
        a.recycle();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerIndicatorEnabled) {
                    toggle();
                } else if (toolbarNavigationClickListener != null) {
                    toolbarNavigationClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * appcompat's toggle checks the drawer lock mode, so it neither closes a drawer locked open
     * nor opens one locked closed; this stub ignores the lock mode.
     */
    private void toggle() {
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void syncState() {
        if (drawerIndicatorEnabled) {
            toolbar.setNavigationIcon(drawerIndicator);
            toolbar.setNavigationContentDescription(drawerLayout.isDrawerOpen(GravityCompat.START)
                    ? closeDrawerContentDescRes : openDrawerContentDescRes);
        } else {
            toolbar.setNavigationIcon(homeAsUpIndicator);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        if (enable != drawerIndicatorEnabled) {
            drawerIndicatorEnabled = enable;
            syncState();
        }
    }

    public void setToolbarNavigationClickListener(View.OnClickListener onToolbarNavigationClickListener) {
        toolbarNavigationClickListener = onToolbarNavigationClickListener;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && drawerIndicatorEnabled) {
            toggle();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /**
     * appcompat moves its arrow indicator with the slide offset here; this stub leaves the three
     * bars unchanged while the drawer moves.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerIndicatorEnabled) {
            toolbar.setNavigationContentDescription(closeDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (drawerIndicatorEnabled) {
            toolbar.setNavigationContentDescription(openDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /** The drawer indicator: three bars. */
    private static class DrawerIndicator extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        DrawerIndicator(int color, float density) {
            paint.setColor(color);
            size = Math.round(24 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float bar = b.height() / 12f;
            for (int i = 0; i < 3; i++) {
                float top = b.top + b.height() * (0.25f + 0.25f * i) - bar / 2;
                canvas.drawRect(b.left + b.width() / 8f, top, b.right - b.width() / 8f, top + bar, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
