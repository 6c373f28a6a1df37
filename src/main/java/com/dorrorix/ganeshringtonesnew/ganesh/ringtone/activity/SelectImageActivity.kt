/*
 * Lets the user pick an image through the system content picker and shows the result in the
 * screen's image view. onCreate sets up the toolbar with an up arrow, finds the image view, and
 * wires the pick button to an ACTION_GET_CONTENT request for any image type, tagged with
 * PICK_IMAGE. The chosen Uri comes back through onActivityResult. Up navigation behaves like the
 * back button.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R

// Picks an image from the device and shows it.
class SelectImageActivity : AppCompatActivity() {
    /**
     * Set in onCreate, which runs before any result can be delivered to onActivityResult.
     */
    private lateinit var img: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_image)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = getString(R.string.photo)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        img = findViewById(R.id.img)
        findViewById<View>(R.id.btn_pick).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or a result without a Uri leaves the current
        // image unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data?.data != null) {
            img.setImageURI(data.data)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        private const val PICK_IMAGE = 1
    }
}
