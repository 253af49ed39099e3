/*
 * Hosts NewsActivity as an embedded child of a group activity and keeps the child's decor views in
 * a history stack. onCreate applies the chosen language, starts NewsActivity and pushes its view.
 * back closes the menu drawer if it is open; otherwise it pops the stack and calls onResume on the
 * exposed NewsActivity, or finishes the group when one view remains.
 */
package com.quadeto.malproff.activitygroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.NewsActivity;

import java.util.ArrayList;
import java.util.Locale;

import net.simonvt.widget.MenuDrawer;

public class NewsGroup extends GroupBaseActivity {
    private ArrayList<View> history;

    /**
     * Newest instance, set in onCreate; onBackPressed routes through it.
     */
    public static NewsGroup group;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        history = new ArrayList<View>();
        group = this;
        
        // Handle user selected langauage
        int currentLangauge = PreferenceData.getCurrentLanguage(this);
        if (currentLangauge == Global.LAG_CODE_NORWEGIAN) {
            Utils.setLanguageLocale("nb_NO", this);
        } else if (currentLangauge == Global.LAG_CODE_ENGLISH) {
            Utils.setLanguageLocale("en_GB", this);
        } else if (currentLangauge == Global.LAG_CODE_POLISH) {
            Utils.setLanguageLocale("pl_PL", this);
        } else {
            Utils.setLanguageLocale(Locale.getDefault().toString(), this);
        }
        
        
        final Intent i = new Intent(this, NewsActivity.class);
        View view = getLocalActivityManager()
                .startActivity("NewsActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView();
        replaceView(view);
    }

    /**
     * No deduplication here: pushing the same view twice leaves two entries, and back then shows
     * it again.
     */
    public void replaceView(View v) {
        history.add(v);
        setContentView(v);
    }

    public void back() {
        int state = menuDrawer.getDrawerState();
        // Only the left menu drawer is checked in this group.
        if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
            menuDrawer.closeMenu();
        } else {
            if (history.size() > 1) {
                history.remove(history.size() - 1);
                setContentView(history.get(history.size() - 1));
                View v = history.get(history.size() - 1);
                // With [News, X], back pops X and calls onResume directly on the NewsActivity,
                // refreshing it although no lifecycle change took place.
                if (ownerOf(v) instanceof NewsActivity) {
                    NewsActivity act = (NewsActivity) ownerOf(v);
                    act.onResume();
                }
            } else {
                this.finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        group.back();
    }

}
