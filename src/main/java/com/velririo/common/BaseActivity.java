/*
 * Base activity that hosts one root fragment, built by the subclass from the launching intent, in
 * the R.id.root container of its layout. The intent extras are copied into the fragment's
 * arguments. A toolbar, if present, becomes the action bar with an up button that acts as back,
 * and each new intent replaces the root fragment.
 */
package com.velririo.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.velririo.clickmoney.R;

/**
 * BaseActivity will be responsible for inflating Fragment and other general functions.
 */

public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Add the root Fragment
        if (savedInstanceState == null) {
            // Only on a first start: after recreation the fragment manager restores the old
            // fragment, and adding another would stack a second copy. mFragment then stays null.
            mFragment = onCreateFragment(getIntent());
            mFragment.setArguments(intentToFragmentArguments(getIntent()));
            getSupportFragmentManager().beginTransaction().add(com.velririo.clickmoney.R.id.root, mFragment).commit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        mFragment = onCreateFragment(intent);
        mFragment.setArguments(intentToFragmentArguments(intent));
        // commitAllowingStateLoss lets the replace go through even after state has been saved,
        // though that change may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(com.velririo.clickmoney.R.id.root, mFragment).commitAllowingStateLoss();
    }

    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        // A null intent, or one without extras, yields an empty Bundle, never null.
        if (intent == null) {
            return arguments;
        }

        if (intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button behaves exactly like back.
                onBackPressed();
                return true;
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
        }
    }

    protected abstract Fragment onCreateFragment(Intent intent);

    private void vibrate(long duration) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] pattern = new long[]{0, duration};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * The layout must contain R.id.root for the fragment; the toolbar is optional.
     */
    protected abstract int getLayoutResId();
}
