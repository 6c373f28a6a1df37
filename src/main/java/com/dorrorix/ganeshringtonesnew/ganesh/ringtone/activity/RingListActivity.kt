/*
 * Shows a list of ringtones: either the favourites stored on the device, or ring data read from
 * the local database and refreshed from a server when the saved call date differs from today's
 * date. onCreate builds the toolbar, a blocking progress dialog, the RecyclerView and the search
 * view. onResume then loads songs in an IO coroutine through generateArr, which may post
 * uploadDatabaseData; that Retrofit callback saves and shows fresh rows later. arr_songlist (the
 * full list) and tmparr_songlist (what is shown) are shared between coroutines, the UI thread and
 * callbacks. Every load path ends in setAdapterData, which rebuilds the adapter with reference
 * items mixed into the songs.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter.RingtoneListAdapter
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.api.APIClient
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.api.APIInterface
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.database.DBOperation
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.Datum
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RData
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RingDataVo
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.SendDataVo
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.SP
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.util

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RingListActivity : AppCompatActivity() {
    var recyclerView: RecyclerView? = null
    private var mainvos: List<Datum>? = null
    private var adapter: RingtoneListAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var progressBar: ProgressBar? = null
    private var pd: ProgressDialog? = null
    private var isSearch: Boolean = false
    private var page = 0
    private val mRecyclerViewItems: MutableList<Any> = ArrayList()
    var isLoading = false
    /**
     * Full list from the last load; search filters from it, and it is the list handed to
     * RingToneActivity.
     */
    var arr_songlist: ArrayList<Datum>? = ArrayList()
    /**
     * The songs that calladapter actually displays; search and each load replace its contents.
     */
    var tmparr_songlist: ArrayList<Datum> = ArrayList()
    private lateinit var mContext: Context
    private lateinit var searchview: SearchView
    private lateinit var tvnorecords: TextView
    /**
     * Read from the "isFav" extra; when true, favourites from the database are shown and no upload
     * is made.
     */
    private var isfav = false

    /**
     * All setup shares one try block, so if an earlier step throws, the later steps are skipped
     * and the exception is only printed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_ring_list)
            isfav = intent.getBooleanExtra("isFav", false)
            mContext = this
            setToolbar()
            setRecycleview()
            setSearchView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setSearchView() {
        searchview = findViewById(R.id.searchview)
        // Expanding the view keeps the query field open, and clearing focus keeps it from grabbing
        // input as soon as the screen opens.
        searchview.onActionViewExpanded()
        searchview.clearFocus()
        if (searchview != null) {
            util.setHintTextColor(
                searchview,
                resources.getColor(R.color.colorAccent)
            )
        }
        if (searchview != null) {
            util.setTextColor(searchview, resources.getColor(R.color.colorAccent))
        }
        searchview.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Returning false leaves submit handling to SearchView, because filtering already
            // happens on every text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Matching is a case-insensitive substring test on name in the default locale, so
            // "ganesh" matches "Shri Ganesh Aarti". Empty text copies every song back, and nothing
            // changes while arr_songlist is empty.
            override fun onQueryTextChange(newText: String): Boolean {
                try {
                    if (arr_songlist != null) {
                        if (arr_songlist!!.size > 0) {
                            tmparr_songlist.clear()
                            if (newText.isEmpty()) {
                                tmparr_songlist.addAll(arr_songlist!!)
                            } else {
                                for (s in arr_songlist!!) {
                                    if (s.name!!
                                            .lowercase(Locale.getDefault())
                                            .contains(newText.lowercase(Locale.getDefault()))
                                    ) {
                                        tmparr_songlist.add(s)
                                    }
                                }
                            }
                            // Each keystroke rebuilds the whole adapter through calladapter,
                            // including a fresh database read of the reference items.
                            setAdapterData()

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
               
                // Returning false leaves SearchView's default text-change handling in place.
                return false
            }
        })
        // tmparr_songlist is not reset here, so the adapter is rebuilt from the songs that were
        // last filtered. Returning false lets SearchView clear and collapse itself.
        searchview.setOnCloseListener {
            isSearch = false
            resetAdapter()
            false
        }

    }

    /**
     * Exceptions here are swallowed without logging.
     */
    private fun resetAdapter() {

        try {
            mRecyclerViewItems.clear()
            setAdapterData()

        } catch (e: Exception) {
        }

    }

    /**
     * Sets the app name as the title and shows the up arrow; taps on that arrow reach
     * onSupportNavigateUp.
     */
    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.app_name)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // This dialog cannot be cancelled by the user; it stays up until calladapter has set an
        // adapter, favourites are loaded or onResume finds no connection.
        pd = ProgressDialog.show(this, "", "Please wait...", false, false)
    }

    private fun setRecycleview() {
        recyclerView = findViewById(R.id.recyclerview)
        tvnorecords = findViewById(R.id.tv_norecords)
        progressBar = findViewById(R.id.progressbar)
        // The custom layout manager logs an IndexOutOfBoundsException during layout instead of
        // letting it crash the list.
        mLayoutManager = WrapContentLinearLayoutManager(this)
        recyclerView!!.layoutManager = mLayoutManager
    }

    /**
     * Callers include IO coroutines and Retrofit callbacks, so the work is posted to the UI
     * thread. calladapter then reads on IO and posts back again.
     */
    fun setAdapterData() {
        try {
            runOnUiThread(Runnable {
                calladapter()
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs on every return to the foreground, for example after coming back from RingToneActivity,
     * so the list is reloaded each time.
     */
    override fun onResume() {
        super.onResume()

        if (util.isConnected(this)) {
            // generateArr does database reads, so it runs on the IO dispatcher.
            lifecycleScope.launch(Dispatchers.IO) {
                arr_songlist = generateArr()
                // A new list is assigned on every resume, so it starts empty. The songs are set
                // only if the load returned rows and the device is still connected.
                tmparr_songlist = ArrayList()
                if (arr_songlist != null) {
                    if (arr_songlist!!.size > 0) {
                        mainvos = ArrayList(arr_songlist!!)
                        if (util.isConnected(mContext)) {
                            tmparr_songlist = ArrayList(arr_songlist!!)
                        } else {
                            util.showNetworkDialog(mContext)
                        }
                    }
                }
                // Runs even when nothing loaded. With no songs and at least one reference item,
                // the range 0..0 yields a list holding only ref0, and the dialog is still
                // dismissed.
                setAdapterData()
            }
        } else {
            pd?.dismiss()
            util.showNetworkDialog(this)
        }
    }

    /**
     * Returns the rows to show and also stores them in arr_songlist. When an upload is posted, the
     * value returned is whatever arr_songlist held before, and fresh rows arrive later through the
     * upload callback. With no connection or after an exception, arr_songlist is returned
     * unchanged.
     */
    private suspend fun generateArr(): ArrayList<Datum>? {

        try {
            if (util.isConnected(this)) {


                if (!isfav) {
                    val lastdate = SP.get(this)?.getlastApicallDate(this)
                    // A match means the server was already called today, so the rows come from the
                    // database.
                    if (lastdate == util.getcurrentDate()) {
                        arr_songlist = DBOperation.getRings()
                        // Stored rings are used as they are; only an empty store triggers an upload and refresh
                        if (arr_songlist == null || arr_songlist!!.isEmpty()) {
                            val dataVos = DBOperation.getSendData()
                            // uploadDatabaseData changes progressBar, so it is posted to the UI
                            // thread. Retrofit's enqueue then runs the request off that thread.
                            runOnUiThread(Runnable {
                                if (dataVos != null) {
                                    uploadDatabaseData(dataVos)
                                }
                            })
                        }

                    } else {
                        // No saved date, or a different one: pending send data is uploaded, and
                        // the server's reply supplies the new rings.
                        val dataVos = DBOperation.getSendData()
                        runOnUiThread(Runnable {
                            if (dataVos != null) {
                                uploadDatabaseData(dataVos)
                            }
                        })
                    }
                } else {
                    // Favourites need no server call, so the dialog is dismissed here rather than
                    // waiting for an upload.
                    pd?.dismiss()
                    arr_songlist = DBOperation.getFavourites()
                }
                return arr_songlist
            } else {


                // This code runs on an IO thread, so the Toast is posted to the UI thread.
                runOnUiThread(Runnable {
                    Toast.makeText(
                        mContext,
                        "Please check your internet connection",
                        Toast.LENGTH_SHORT
                    ).show()
                })

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return arr_songlist
    }

    /**
     * Must run on the UI thread because it changes progressBar. Each row becomes nine indexed
     * keys, so two rows give data[0][id] through data[1][share], which is 18 entries.
     */
    private fun uploadDatabaseData(sendDataList: List<SendDataVo>) {
        try {
            progressBar!!.visibility = View.VISIBLE
            val body = HashMap<String, Any>()
            var i = 0
            for (sendData in sendDataList) {
                body["data[" + i + "][id]"] = sendData.id
                body["data[" + i + "][download]"] = sendData.a_download.toString()
                body["data[" + i + "][favourite]"] = sendData.a_favourite.toString()
                body["data[" + i + "][view]"] = sendData.a_view.toString()
                body["data[" + i + "][fullview]"] = sendData.a_fullview.toString()
                body["data[" + i + "][settone]"] = sendData.a_settone.toString()
                body["data[" + i + "][notification]"] = sendData.a_notification.toString()
                body["data[" + i + "][alarm]"] = sendData.a_alarm.toString()
                body["data[" + i + "][share]"] = sendData.a_share.toString()
                i++
            }
            // Two more entries take their keys and values from App.mInstance string methods; the
            // second entry's value is the number -1.
            body.put(App.mInstance?.stringFromJNIeobj3().toString(), App.mInstance?.stringFromJNIeobj11().toString())
            body.put(App.mInstance?.stringFromJNIeobj5().toString(), -1)
            val apiService = APIClient.client?.create(
                APIInterface::class.java
            )
            // Headers come from two trimmed App.mInstance strings passed through util.setHeaders
            // and util.AddAppHeader. A third trimmed string is the second argument.
            val call = apiService?.getSongData(
                util.AddAppHeader(
                    util.setHeaders(
                        App.mInstance?.stringFromJNIeobj8().toString().trim(),
                        App.mInstance?.stringFromJNIeobj9().toString().trim()
                    )
                ), App.mInstance?.stringFromJNIeobj2().toString().trim(), body
            )
            // Retrofit on Android delivers these callbacks on the main thread, so the Toast and
            // progressBar changes here need no posting.
            call?.enqueue(object : Callback<RingDataVo> {
                override fun onResponse(call: Call<RingDataVo>, response: Response<RingDataVo>) {
                    if (response.isSuccessful && response.body() != null) {
                        // A 202 status means no new songs: the list and the saved call date stay
                        // as they were.
                        if (response.body()!!.statuscode == 202) {
                            Toast.makeText(
                                this@RingListActivity,
                                "No more songs",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            if (response.body()!!.data != null) {
                                // The response rows replace whatever arr_songlist held, and that
                                // list is what gets stored and shown.
                                arr_songlist = ArrayList(response.body()!!.data!!)
                                // The rows are saved before they are shown. The call date is saved
                                // last, so the next resume on the same day reads them from the
                                // database.
                                lifecycleScope.launch(Dispatchers.IO) {
                                    DBOperation.saveRings(arr_songlist)
                                    tmparr_songlist = ArrayList(arr_songlist!!)
                                    if (arr_songlist != null) {
                                        setAdapterData()
                                    }
                                    isLoading = false
                                    SP.get(this@RingListActivity)!!.saveApiCallDate(
                                        this@RingListActivity,
                                        util.getcurrentDate()
                                    )
                                }
                            }
                        }
                    }
                    // Runs for every response, including unsuccessful ones, so the progress bar is
                    // hidden in each case.
                    progressBar!!.visibility = View.GONE
                }

                override fun onFailure(call: Call<RingDataVo>, t: Throwable) {
                    call.cancel()
                    // When the upload fails, the list falls back to the stored rings, which
                    // replace tmparr_songlist.
                    progressBar!!.visibility = View.GONE
                    // The database read runs on IO; setAdapterData moves the rebuild back to the
                    // UI thread.
                    lifecycleScope.launch(Dispatchers.IO) {
                        arr_songlist = DBOperation.getRings()
                        if (arr_songlist != null) {
                            tmparr_songlist = ArrayList(arr_songlist!!)
                            setAdapterData()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the full arr_songlist rather than the filtered one, along with listPosition and the
     * favourites flag. An ArrayList is Serializable, so it fits in the extra.
     */
    fun onClick(song: Datum, listPosition: Int) {
        try {
            if (util.isConnected(this)) {
                val intent = Intent(mContext, RingToneActivity::class.java)
                intent.putExtra("ringid", song.id)
                intent.putExtra("pos", listPosition)
                intent.putExtra("list", arr_songlist as Serializable?)
                intent.putExtra("isFav", isfav)
                startActivity(intent)
            } else {
                util.showNetworkDialog(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returning true marks the up navigation as handled after the back action.
     */
    override fun onSupportNavigateUp(): Boolean {
        try {
            onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Catching IndexOutOfBoundsException from layout skips that layout pass and logs it, instead
     * of crashing when the adapter data changes underneath.
     */
    inner class WrapContentLinearLayoutManager(context: Context?) :
        LinearLayoutManager(context) {
        override fun onLayoutChildren(
            recycler: RecyclerView.Recycler,
            state: RecyclerView.State
        ) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Log.e("TAG", "meet a IOOBE in RecyclerView")
            }
        }
    }

    /**
     * Reference items are read on the IO dispatcher; the mixed list is built and the adapter is
     * set on the UI thread.
     */
    private fun calladapter() {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val refDatumArrayList = DBOperation.getRefData()
                    runOnUiThread(Runnable {
                        val tmpArrayList = ArrayList<Any>()
                        // With no reference items, the songs are shown alone, in order.
                        if (refDatumArrayList.isEmpty()) {
                            tmpArrayList.addAll(tmparr_songlist)
                        } else {
                            // Every fourth position holds a reference item, the rest cycle through the songs
                            var songposition = 0
                            var refposition = 0
                            // With 6 songs and 2 reference items, positions 0 to 8 are filled as
                            // ref0, s0, s1, s2, ref1, s3, s4, s5, ref0: the range gives one slot
                            // to each song and one to each fourth position.
                            for (i in 0..tmparr_songlist.size + tmparr_songlist.size / 3) {
                                if (i % 4 == 0) {
                                    // refposition wraps to 0, so the reference items repeat in a
                                    // cycle when there are more fourth positions than references.
                                    if (refposition > refDatumArrayList.size - 1
                                    ) {
                                        refposition = 0
                                    }
                                    if (!refDatumArrayList.isEmpty())
                                        // Exactly one item is added for each i, so inserting at
                                        // index i always appends to the end.
                                        tmpArrayList.add(i, refDatumArrayList[refposition])
                                    refposition++
                                } else {
                                    if (songposition > tmparr_songlist.size - 1) {
                                        songposition = 0
                                    }
                                    if (!tmparr_songlist.isEmpty())
                                        tmpArrayList.add(i, tmparr_songlist[songposition])
                                    songposition++
                                }
                            }
                        }
                        adapter = RingtoneListAdapter(tmpArrayList, mContext)
                        recyclerView!!.adapter = adapter
                        // The dialog is dismissed only after an adapter is in place, so the first
                        // build of the list is what releases the blocking dialog.
                        if (pd != null) {

                            pd!!.dismiss()
                        }
                    })
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records a count for the item through DBOperation.addRefCount before opening appurl with
     * ACTION_VIEW. If no app can handle the Uri, startActivity throws, and the exception is caught
     * and printed.
     */
    fun onAdsItemclick(data: RData) {
        try {
            DBOperation.addRefCount(this, data)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(data.appurl)
            startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
