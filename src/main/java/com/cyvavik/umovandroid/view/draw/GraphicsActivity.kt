/*
 * A TTActivity with an empty onCreateBusiness that makes setContentView public so other code can
 * set its view.
 */
package com.cyvavik.umovandroid.view.draw

import android.os.Bundle
import android.view.View

import com.cyvavik.umovandroid.view.lib.TTActivity

class GraphicsActivity : TTActivity() {

    override fun onCreateBusiness(savedInstanceState: Bundle) {}

    public override fun setContentView(view: View) {
        super.setContentView(view)
    }
}
