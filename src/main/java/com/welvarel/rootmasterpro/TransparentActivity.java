/*
 * Shows a confirmation dialog for one mode and, if the user confirms, starts MovieScreen with that
 * mode in a fresh task. The mode is an integer index into the navigation drawer title array. It
 * arrives as the string extra "mode" and is restored from the saved state when the activity is
 * recreated, so the same dialog appears again.
 */
package com.welvarel.rootmasterpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

public class TransparentActivity extends BaseActivity {

    private MaterialDialog mMaterialDialog;
    private String[] titles;
    /**
     * mode must be a valid index into the drawer title array; the same value is passed on to
     * MovieScreen as a decimal string.
     */
    private void showModeDialog(final Integer mode) {
        titles = getResources().getStringArray(R.array.navigation_drawer_items_array);
		mMaterialDialog = new MaterialDialog(this)
				.setTitle(titles[mode])
				.setMessage(getResources().getString(R.string.setting))
				.setPositiveButton(
						getResources().getString(R.string.activate),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(TransparentActivity.this, MovieScreen.class);
								intent.putExtra("mode", mode+"");
								// NEW_TASK with CLEAR_TASK discards the current task, so
								// MovieScreen becomes its root and this activity is not returned
								// to.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								mMaterialDialog.dismiss();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                // Cancel closes the activity as well, because the activity shows
                                // nothing but this dialog.
                                finish();
							}
						});

		mMaterialDialog.show();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String mode = null;
        // On first launch the extra is read; on recreation the value written by
        // onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                mode = null;
            } else {
                mode = extras.getString("mode");
            }
        } else {
            mode = (String) savedInstanceState.getSerializable("mode");
        }

        // The mode arrives as text, for example "3", and is parsed into the title index 3.
        showModeDialog(Integer.parseInt(mode));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the launching intent's string extra, stored as a Serializable to match the
        // getSerializable read in onCreate.
        outState.putSerializable("mode", getIntent().getStringExtra("mode"));
    }
}
