/*
 * Shows the activity_convert layout on a screen built on BaseActivity. Its initData,
 * setupListeners and loadData hooks are left empty.
 */
package prireza.hooked.convertdata;

import android.os.Bundle;

import prireza.hooked.R;
import prireza.hooked.activities.BaseActivity;

public class ConvertActivity extends BaseActivity {
    public static final String TAG = "ConvertActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert);

    }

    @Override
    public void initData() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void loadData() {

    }
}
