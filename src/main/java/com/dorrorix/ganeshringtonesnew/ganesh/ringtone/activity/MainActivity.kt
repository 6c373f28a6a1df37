/*
 * Runs the home screen: a navigation drawer, a two-column dashboard grid and a panel of promoted
 * apps read from the local database. On each resume it uploads any locally pending counts, or, if
 * none are pending and the last sync date is not today, sends a request carrying only the fixed
 * keys. A successful reply replaces the stored promoted-app list and reloads the panel, while a
 * failure clears the stored list. Drawer items launch other activities through onItemclick. Back
 * first closes an open drawer, otherwise it shows a rating dialog whose LATER button finishes the
 * activity.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter.AdsAppsAdapter
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter.DashBoardAdapter
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.api.APIClient
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.api.APIInterface
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.database.DBOperation
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RData
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RefData
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.SendRefData
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.SP
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

  /**
   * Set to this in onCreate and later dereferenced with !! in the rating dialog, so that dialog
   * relies on onCreate having run.
   */
  private var mContext: Context? = null
  private lateinit var menuNames: ArrayList<String>
  private lateinit var dashBoardAdapter: DashBoardAdapter
  private lateinit var recyclerView: RecyclerView
  private lateinit var adsrecyclerView: RecyclerView
  /**
   * Promoted-app rows from the last setAdsAdapter read; each read replaces the whole list, and it
   * starts empty.
   */
  private var arr_reflist:ArrayList<RData> = ArrayList()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    mContext = this

    val toolbar: Toolbar = findViewById(R.id.toolbar)
    toolbar.title = getString(R.string.app_name)
    setSupportActionBar(toolbar)

    val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)

    val toggle = ActionBarDrawerToggle(
        this,
        drawerLayout,
        toolbar,
        R.string.navigation_drawer_open,
        R.string.navigation_drawer_close
    )
    drawerLayout.addDrawerListener(toggle)
    toggle.syncState()

    val navView: NavigationView = findViewById(R.id.nav_view)
    navView.setNavigationItemSelectedListener(this)


    menuNames = resources.getStringArray(R.array.menu_name).toCollection(ArrayList())

    recyclerView = findViewById(R.id.recyclerview_dashboard)
    // These four images are handed to the adapter together with menuNames, so their order should
    // match the order of the menu_name array.
    val arr_image =ArrayList<Int>()
    arr_image.add(R.drawable.ringtones)
    arr_image.add(R.drawable.photoedit)
    arr_image.add(R.drawable.wallpaper)
    arr_image.add(R.drawable.moreapp)
    dashBoardAdapter = DashBoardAdapter(mContext, menuNames,arr_image)
    // Two columns, so the four dashboard entries fill two rows.
    recyclerView.layoutManager = GridLayoutManager(this, 2)
    recyclerView.adapter = dashBoardAdapter

    adsrecyclerView = findViewById(R.id.ads_app_rcview)
    setAdsAdapter()
  }

  /**
   * Reads the stored promoted apps on the IO dispatcher and then shows or hides adslayout
   * depending on whether any rows came back. Any exception from the read is swallowed, which
   * leaves the panel as it was. It is called from onCreate, from onResume when already synced
   * today, and after a successful sync has saved new rows.
   */
  fun setAdsAdapter(){
    lifecycleScope.launch(Dispatchers.IO) {
      try {
        arr_reflist =  DBOperation.getRefData()
        // Views may only be changed on the main thread, but this coroutine runs on IO.
        runOnUiThread {
          if (arr_reflist.isNotEmpty()) {
            findViewById<View>(R.id.adslayout).visibility = View.VISIBLE
            adsrecyclerView.adapter = AdsAppsAdapter(mContext, arr_reflist)
          }else{
            findViewById<View>(R.id.adslayout).visibility = View.GONE
          }
        }
      } catch (e:Exception){}
    }
  }



  override fun onDestroy() {
    super.onDestroy()
  }

  override fun onBackPressed() {
    val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START)
    } else {
      rateApp(true)
    }
  }

  /**
   * When isbackpressed is true, LATER finishes the activity; RATE & REVIEW opens the store page
   * through a market URI. Dismissing the dialog any other way does nothing.
   */
  private fun rateApp(isbackpressed: Boolean) {
    try {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.app_name))
            .setMessage("Please, Rate and Review " + getString(R.string.app_name) + " app at PlayStore")
            .setPositiveButton("RATE & REVIEW") { _, _ ->
                mContext!!.startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)
                    )
                )
            }
            .setNegativeButton("LATER") { _, _ ->
                if (isbackpressed) {
                    finish()
                }

            }.setIcon(R.mipmap.ic_launcher).create().show()

    } catch (e: Exception) {
        e.printStackTrace()
    }

}


  /**
   * Drawer ids map to onItemclick positions that differ from their menu order: nav_camera gives 0,
   * nav_editor gives 1 and nav_gallery gives 2. Whatever the item, the drawer is closed and true
   * is returned, so the item is shown as selected.
   */
  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    // Handle navigation view item clicks here.
    when (item.itemId) {
      R.id.nav_camera->{
        onItemclick(0)
      }
      R.id.nav_gallery-> {
        onItemclick(2)
      }
      R.id.nav_editor-> {
        onItemclick(1)
      }
      R.id.nav_download-> startActivity(Intent(this, DownloadListActivity::class.java))
      R.id.nav_more-> {
        moreapps()
      }
      R.id.nav_share-> shareApp()
      R.id.nav_send-> {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/policy/privacy_policy_gr.html")))
      }
    }

    val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
    drawerLayout.closeDrawer(GravityCompat.START)
    return true
  }

  private fun shareApp() {
    try {
      val shareIntent = Intent(Intent.ACTION_SEND)
      shareIntent.type = "text/plain"
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
      var shareMessage = "\n                "
      shareMessage += "\nLet me recommend you this application\n\n"
      shareMessage += "https://play.google.com/store/apps/details?id=com.dorrorix.ganeshringtonesnew.ganesh.ringtone" +
                      "\n                \n                \n                "

      // trim removes the padding around it, so the shared text begins with "Let me recommend"
      // and ends with the store link.
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trim())
      startActivity(Intent.createChooser(shareIntent, "choose one"))
    } catch (e: Exception) {
    }
  }

  /**
   * From API 22 the platform value is returned. On older versions it uses EXTRA_REFERRER first,
   * then EXTRA_REFERRER_NAME parsed as a Uri, and otherwise null.
   */
  override fun getReferrer(): Uri? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
      super.getReferrer()
    else {
      val referrer :Uri? = intent.extras!!.get(Intent.EXTRA_REFERRER) as Uri?
      if (referrer != null)
        referrer
      else {
        val referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME)
        if (referrerName != null) {
          try {
            Uri.parse(referrerName)
          } catch (e: Exception ) {
            null
          }
        } else
          null
      }
    }
  }

  /**
   * Only positions 0 to 3 start anything; any other value does nothing. Position 3 opens the
   * ringtone list with isFav set to true, and no drawer item here routes to it.
   */
  fun onItemclick(position: Int){

    when(position){
      0->{
        startActivity(Intent(this, RingListActivity::class.java).putExtra("fromactivity","main"))
      }
      1->{
        startActivity(Intent(this, SelectImageActivity::class.java))
      }
      2->{
        startActivity(Intent(this, GalleryActivity::class.java).putExtra("fromactivity","gallery"))
      }
      3->{
        startActivity(Intent(this, RingListActivity::class.java).putExtra("isFav",true))
      }
    }
  }

  private fun moreapps() {
    try {
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")))
    } catch (e: Exception) {
    }
  }

  /**
   * Builds a form map with indexed keys; for example, two rows give data[0][id], data[0][vcount],
   * data[1][id] and data[1][vcount]. A null or empty list adds no indexed keys, so only the fixed
   * entries are sent.
   */
  private fun uploadRefAppData(refData: List<SendRefData>?){
    try {

      val requestBody: MutableMap<String, String?> = HashMap()

      refData?.forEachIndexed { index, data ->
        requestBody["data[$index][id]"] = data.id
        requestBody["data[$index][vcount]"] = data.vcount.toString()
      }

      // Request keys, values and headers come from the native library
      requestBody[App.mInstance?.stringFromJNIeobj3().toString()] = App.mInstance?.stringFromJNIeobj11().toString()
      requestBody[App.mInstance?.stringFromJNIeobj5().toString()] = App.mInstance?.stringFromJNIeobj12().toString()

      val apiService: APIInterface? = APIClient.getClient()?.create(APIInterface::class.java)
      val call =
          apiService?.getreflistData(
              util.AddAppHeader(util.setHeaders(App.mInstance?.stringFromJNIeobj8().toString().trim(), App.mInstance?.stringFromJNIeobj9().toString().trim())),
              App.mInstance?.stringFromJNIeobj15().toString().trim(),
              requestBody
          )
      // enqueue returns at once, and the reply arrives later through these callbacks.
      call?.enqueue(object : Callback<RefData?> {
        override fun onResponse(call: Call<RefData?>, response: Response<RefData?>) {
          // The sync date is saved for any successful response, even one with a null body. After
          // that, a resume with no pending counts only reloads the panel until the date changes.
          if (response.isSuccessful) {

            if (response.body() != null) {
              val data: RefData?  = response.body()

              data?.data?.let { refdata ->
                lifecycleScope.launch(Dispatchers.IO) {
                  // Deleting before saving leaves only the server's latest list in the database,
                  // and setAdsAdapter runs after the save so the panel reads the new rows.
                  DBOperation.deleteRefData()
                  DBOperation.saveRefData(refdata)
                  setAdsAdapter()
                }
              }
            }
            SP[this@MainActivity]!!
                .saveRefApiCallDate(this@MainActivity, util.getcurrentDate())

          }

        }

        // Clears the stored promoted apps but does not reload the panel, so the old list stays on
        // screen until setAdsAdapter runs again.
        override fun onFailure(call: Call<RefData?>, t: Throwable) {
          lifecycleScope.launch(Dispatchers.IO) {
            DBOperation.deleteRefData()
          }
          call.cancel()
        }
      })
    }catch (e:Exception){
      e.printStackTrace()
    }
  }

  override fun onResume() {
    super.onResume()
    try {
      // Upload pending counts, or only refresh the ads if already synced today
      lifecycleScope.launch(Dispatchers.IO) {
        // The database read runs on IO. Pending counts are uploaded whatever the last sync date,
        // and a missing saved date never equals today's, so a first run also sends a request.
        val refdata = DBOperation.getSendRefData()
        if (refdata==null || refdata.isEmpty() ) {

          val lastRefApicall= SP[this@MainActivity]
            ?.getlastRefApicallDate(this@MainActivity)
          if (lastRefApicall.equals(util.getcurrentDate())) {
            setAdsAdapter()
          } else {
            // refdata is null or empty here, so the request carries only the fixed keys added in
            // uploadRefAppData.
            uploadRefAppData(refdata)
          }


        } else {
          uploadRefAppData(refdata)
        }
      }
    }catch (e:Exception){}
  }

  /**
   * addRefCount runs before the link is opened, so this click is recorded in the database even if
   * opening data.appurl throws.
   */
  fun onAdsItemclick(data: RData){
    try {
      DBOperation.addRefCount(this,data)
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.appurl)))
    } catch (e:Exception)
    {
      e.printStackTrace()
    }
  }
}
