/*
 * Leaves every base-class hook empty, so this screen loads no layout, builds no views and reacts
 * to no clicks.
 */
package com.cylelin;

import android.view.View;

public class ProductPicsActivity extends  BaseActivity {

    @Override
    protected boolean hasNoToolBar() {
        return false;
    }

    @Override
    protected void loadXML() {

    }

    @Override
    protected void initSelfView() {

    }

    @Override
    protected void doSelf() {

    }

    @Override
    protected void onClickClient(View view) {

    }


}
